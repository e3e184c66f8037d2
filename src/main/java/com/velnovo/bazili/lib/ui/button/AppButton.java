/*
 * Builds a clickable square image button with a red counter dot pinned to its top-right corner.
 * init adds the centered image first and the dot second, then picks a ripple or selectable
 * background depending on material mode. setCounter and setDotState control the dot;
 * setImageResource and setScale act on the image.
 */
package com.velnovo.bazili.lib.ui.button;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;

public class AppButton extends BaseView {

    public static final int IMAGE = 158358496;
    /**
     * Copied from the context in init; until then it is false, so setElevation does nothing.
     */
    private boolean isMaterial;
    private ViewManager context;
    private ImageView center;
    private AppText dot;
    /**
     * Side length of the dot, taken from context.margin.
     */
    private int dotSize;

    public AppButton(ViewManager context) {
        super(context);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        isMaterial = context.isMaterial;
        // Must be set before dot() runs, since it sizes the dot's layout params.
        dotSize = context.margin;
        addView(view());
        addView(dot());
        if (isMaterial) {
            setBackground(context.rippleWideBackground(getResources().getColor(R.color.ripple)));
        } else {
            setBackgroundResource(context.selectableBackground());
        }
        setClickable(true);
        setLongClickable(true);
    }

    private View dot() {
        dot = new AppText(context);
        if (isMaterial) dot.setElevation(context.tiny);
        dot.setBackgroundResource(R.drawable.shape_circle_red);
        dot.setLayoutParams(RelativeParams.get(dotSize,dotSize, new int[]{context.small, context.medium, context.small, context.small}, new long[]{RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP}));
        dot.setGravity(Gravity.CENTER);
        dot.setTextColor(0xffffffff);
        dot.setMaxLines(1);
        dot.setTextSize(TypedValue.COMPLEX_UNIT_DIP,11);
        dot.bold();
        // The dot starts hidden until setDotState or setCounter shows it.
        dot.setVisibility(GONE);
        return dot;
    }

    public final void setImageResource(int resId) {
        center.setImageResource(resId);
    }

    private View view() {
        center = new ImageView(context);
        center.setId(IMAGE);
        center.setLayoutParams(RelativeParams.get(MATCH_PARENT, MATCH_PARENT));
        // The image fills the button but is drawn at 40% so the icon has padding around it;
        // setScale can change this.
        center.setScaleX(.4f);
        center.setScaleY(.4f);
        return center;
    }

    @Override
    public void setElevation(float elevation) {
        // Ignored outside material mode and before the image exists, so elevation is applied to
        // the image and the button together or not at all.
        if (!isMaterial) return;
        if (center != null) {
            center.setElevation(elevation);
            super.setElevation(elevation);
        }
    }

    public final void setScale(float scale) {
        if (center != null) {
            center.setScaleY(scale);
            center.setScaleX(scale);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Every call resets the dot to half scale, so setDotState(true) alone shows a small dot with
     * no number.
     */
    public void setDotState(boolean visible) {
        if (dot != null) {
            dot.setScaleX(.5f);
            dot.setScaleY(.5f);
            dot.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setCounter(int value) {
        // Zero hides the dot; any other value, negative included, shows it at full scale with the
        // number formatted by context.formatPrice.
        if (value == 0) {
            setDotState(false);
        } else {
            setDotState(true);
            dot.setScaleX(1);
            dot.setScaleY(1);
            dot.setText(context.formatPrice(value));
        }
    }

}
