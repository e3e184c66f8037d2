/*
 * Builds a single-line text button in the activity's typeface with centered, end-ellipsized,
 * non-capitalized 13dip text and no padding. bold and regular switch the typeface weight, and
 * setRefreshing dims and disables the button while work runs.
 */
package com.velnovo.bazili.lib.ui.button;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

import com.velnovo.bazili.lib.BaseActivity;

public class AppTextButton extends Button {

    /**
     * Kept so that bold and regular can fetch the typeface again.
     */
    private BaseActivity context;

    public AppTextButton(BaseActivity context) {
        super(context);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppTextButton(BaseActivity context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(BaseActivity context) {
        this.context = context;
        setEllipsize(TextUtils.TruncateAt.END);
        setGravity(Gravity.CENTER);
        setMaxLines(1);
        setAllCaps(false);
        setTypeface(context.getTypeface());
        setPadding(0,0,0,0);
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
    }

    public void bold() {
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    public void regular() {
        setTypeface(context.getTypeface());
    }

    public void setRefreshing(boolean refreshing) {
        // A refreshing button is drawn at half alpha and disabled so it cannot be tapped again;
        // false restores full alpha and enables it.
        setAlpha(refreshing ? .5f : 1);
        setEnabled(!refreshing);
    }

}
