/*
 * Builds a toolbar whose content lives in a full-size FrameLayout, to which titles and icon
 * buttons are added at a given gravity. Every constructor runs init, which clears the content
 * insets, gives the toolbar the header id and adds the container. setLayoutParams stores the real
 * height, and setButton sizes its buttons from it. The background setters apply to both the
 * toolbar and the container.
 */
package com.velnovo.bazili.lib.ui.bar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.ViewInterface;
import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.ui.button.AppButton;
import com.velnovo.bazili.lib.ui.params.FrameParams;
import com.velnovo.bazili.lib.ui.params.ToolbarParams;
import com.velnovo.bazili.lib.ui.text.AppText;

public class AppToolbar extends Toolbar {
    private FrameLayout container;
    private ViewManager context;
    /**
     * Last height passed through setLayoutParams; it stays 0 until that method runs, and at 0
     * setButton makes zero-size buttons.
     */
    private int height;

    public AppToolbar(ViewManager context) {
        super(context);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AppToolbar(ViewManager context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(ViewManager context) {
        this.context = context;
        if (context.isMaterial) setElevation(8);
        setId(ViewInterface.HEADER);
        // Zero insets let the container reach both edges of the toolbar.
        setContentInsetsAbsolute(0, 0);
        setContentInsetsRelative(0, 0);
        // Runs before container exists, so the override below changes only the toolbar here;
        // container then gets its own gradient.
        setBackgroundResource(R.color.colorPrimary);
        addView(container());
    }

    private View container() {
        container = new FrameLayout(context);
        container.setLayoutParams(ToolbarParams.get(MATCH_PARENT, MATCH_PARENT));
        container.setBackgroundResource(R.drawable.theme_gradient);
        return container;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Negative heights (MATCH_PARENT or WRAP_CONTENT) are replaced by toolbar_size, so height
        // always holds a pixel value.
        height = params.height;
        if (height < 0) height = context.toolbar_size;
        params.height = height;
        super.setLayoutParams(params);
    }

    /**
     * The back button closes the screen through onBackPressed, and its icon is drawn at half
     * scale.
     */
    public final AppButton setBackButton(int gravity) {
        AppButton button = setButton(R.drawable.ic_arrow_back_white, gravity, new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.onBackPressed();
            }
        });
        button.setScale(.5f);
        return button;
    }

    public final AppText setText(CharSequence txt, int gravity) {
        return setText(txt, gravity, true);
    }

    public final AppText setText(CharSequence txt, int gravity, boolean bold) {
        AppText text = new AppText(context);
        text.setTextColor(context.parseColor(R.color.black));
        // Text gets toolbar_size as its height so a gravity such as CENTER_VERTICAL lines it up
        // with buttons of that size.
        text.setLayoutParams(FrameParams.get(WRAP_CONTENT, context.toolbar_size, gravity));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        if (bold) text.bold();
        text.setMaxLines(2);
        text.setText(txt);
        container.addView(text);
        return text;
    }

    public final AppButton setButton(int icon, int gravity, OnClickListener onClick) {
        return setButton(View.NO_ID, icon, gravity, onClick);
    }

    public AppButton setButton(int id, int icon, int gravity, OnClickListener onClick) {
        // Buttons are square, with a side equal to the smaller of the stored height and
        // toolbar_size.
        int h = height > context.toolbar_size ? context.toolbar_size : height;
        AppButton button = new AppButton(context);
        button.setId(id);
        button.setImageResource(icon);
        button.setLayoutParams(FrameParams.get(h, h, gravity));
        button.setOnClickListener(onClick);
        container.addView(button);
        return button;
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        // The null check covers calls made before init has built the container.
        if (container != null) container.setBackgroundColor(color);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        if (container != null) container.setBackgroundResource(resid);
    }

    public ViewGroup getContainer() {
        return container;
    }
}
