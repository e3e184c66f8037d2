/*
 * Stand-in for Android-SpinKit's SpinKitView (served by no registry): an indeterminate progress bar
 * whose drawable takes the colour given to setColor.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.ThreeBounce;

public class SpinKitView extends ProgressBar {

    private int color;

    public SpinKitView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    public void setColor(int color) {
        this.color = color;
        Drawable drawable = getIndeterminateDrawable();
        if (drawable instanceof ThreeBounce) ((ThreeBounce) drawable).setColor(color);
    }

    @Override
    public void setIndeterminateDrawable(Drawable d) {
        if (d instanceof ThreeBounce && color != 0) ((ThreeBounce) d).setColor(color);
        super.setIndeterminateDrawable(d);
    }
}
