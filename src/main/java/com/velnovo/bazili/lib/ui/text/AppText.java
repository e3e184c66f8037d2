package com.velnovo.bazili.lib.ui.text;

import android.graphics.Typeface;
import android.widget.TextView;

import com.velnovo.bazili.lib.activity.ViewManager;

/**
 * TextView in the activity's typeface; callers set size, colour, gravity and lines.
 */
public class AppText extends TextView {

    private ViewManager context;

    public AppText(ViewManager context) {
        super(context);
        this.context = context;
        setTypeface(context.getTypeface());
    }

    public void bold() {
        // Keeps the activity's typeface family and only switches its style.
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }
}
