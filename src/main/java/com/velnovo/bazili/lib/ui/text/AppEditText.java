package com.velnovo.bazili.lib.ui.text;

import android.graphics.Typeface;
import android.widget.EditText;

import com.velnovo.bazili.lib.BaseActivity;

/**
 * EditText in the activity's typeface that can be locked against editing and unlocked again.
 */
public class AppEditText extends EditText {

    private BaseActivity context;

    public AppEditText(BaseActivity context) {
        super(context);
        this.context = context;
        setTypeface(context.getTypeface());
    }

    public void bold() {
        // Keeps the activity's typeface family and only switches its style.
        setTypeface(context.getTypeface(), Typeface.BOLD);
    }

    public void regular() {
        setTypeface(context.getTypeface());
    }

    /**
     * The text can no longer be focused or typed into; setText still changes it.
     */
    public void disable() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
    }

    public void enable() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        setCursorVisible(true);
    }
}
