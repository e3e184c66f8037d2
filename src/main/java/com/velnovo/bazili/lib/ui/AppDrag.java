/*
 * A full-width, wrap-content panel on a light background. It marks itself clickable and
 * long-clickable, so it handles its own taps. It offers builders for parts a subclass can add: a
 * coloured header whose close button calls the activity's back handling, a fixed spacer, a hint
 * text, and a keyboard spacer. onOpen and onClose resize that keyboard spacer. They act only when
 * isMovable returns true and space() has been called. The base isMovable returns false, so the
 * keyboard handling stays off unless a subclass overrides it.
 */
package com.velnovo.bazili.lib.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Space;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.text.AppText;

public class AppDrag extends BaseView<BaseActivity>
{
    /**
     * Records whether onOpen has already expanded the spacer, so repeated open or close calls are
     * ignored.
     */
    public boolean keyboardShow;
    /**
     * Holds the spacer made by the latest space() call; while it is null, onOpen and onClose do
     * nothing.
     */
    private Space space;

    public AppDrag(BaseActivity context)
    {
        super(context);
        setBackgroundResource(R.color.lite);
        
        setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setLongClickable(true);
        setClickable(true);
    }

    /**
     * Always false here, which turns off keyboard handling; a subclass returns true to enable it.
     */
    public boolean isMovable()
    {
        return false;
    }

    public View header(String title)
    {
        // One size sets the header height, the close button's square size and the title's left
        // padding. For example, with big 32 and medium 16, the button is 48 square and the text
        // starts 48 in, just past it.
        int button = big + medium;

        FrameLayout frameHeader = new FrameLayout(context);
        frameHeader.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AppText tvHeader = new AppText(context);
        tvHeader.setLayoutParams(FrameParams.get(ViewGroup.LayoutParams.MATCH_PARENT, button, new int[]{0, 0, 0, 0}, Gravity.CENTER_VERTICAL));
        tvHeader.setBackgroundResource(R.color.colorPrimary);
        tvHeader.setTextColor(Color.WHITE);
        tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tvHeader.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        tvHeader.setMaxLines(1);
        tvHeader.setText(title);
        tvHeader.setPadding(button, 0, 0, 0);

        AppButton button1 = new AppButton(context);
        button1.setLayoutParams(FrameParams.get(button, button, Gravity.LEFT | Gravity.CENTER_VERTICAL));
        button1.setImageResource(R.drawable.ic_close);
        button1.setScale(0.5F);

        button1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                context.onBackPressed();
            }
        });

        frameHeader.addView(tvHeader);
        frameHeader.addView(button1);

        return frameHeader;
    }

    public View spaceMargin()
    {
        // A new local Space that is not stored in the field, so it never follows the keyboard.
        Space space = new Space(context);

        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, big));

        return space;
    }


    public View space()
    {
        // Each call replaces the field, so only the most recently built spacer is resized by
        // onOpen and onClose.
        space = new Space(context);
        space.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        space.setVisibility(GONE);

        return space;
    }

    public View hint(String hint1)
    {
        AppText hint = new AppText(context);
        hint.setLayoutParams(LinearParams.get(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, new int[]{margin, 0, margin, 0}));
        hint.setTextColor(Color.GRAY);
        // Allows up to 1000 lines, so long hints wrap instead of being cut after the first line.
        hint.setMaxLines(1000);
        hint.setEllipsize(TextUtils.TruncateAt.END);
        hint.setGravity(Gravity.LEFT);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        hint.setText(hint1);

        return  hint;
    }

    /**
     * keyboard is used directly as the spacer height; for example, 600 gives a 600-pixel spacer
     * under the content.
     */
    public final void onOpen(int keyboard)
    {
        if(isMovable() && space != null)
        {
            if(keyboardShow)
                return;
            else
                keyboardShow = true;

            // The height is set and layout requested before the spacer is shown, so it appears at
            // its new size.
            space.getLayoutParams().height = keyboard;
            space.requestLayout();
            space.setVisibility(VISIBLE);
        }
    }

    public final void onClose()
    {
        if(isMovable() && space != null)
        {
            if(!keyboardShow)
                return;
            else
                keyboardShow = false;

            // Only hides the spacer and leaves the old height; the next onOpen sets a fresh height
            // anyway.
            space.setVisibility(GONE);
        }
    }
}
