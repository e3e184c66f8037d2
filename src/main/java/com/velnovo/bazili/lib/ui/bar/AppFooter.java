/*
 * Builds a bottom navigation bar with one equal-width tab per entry in LIST, each tab holding a
 * centered icon and a hidden red badge. The constructor builds every tab once and records each
 * tab's icon container in map and its badge in alerts, both keyed by FooterItem. A tap calls
 * select, which swaps the icons, animates the chosen tab to full opacity and size, dims the
 * others, then reports the choice through CallBack. The current field blocks repeat selections, so
 * the callback fires only when the selection changes.
 */
package com.velnovo.bazili.lib.ui.bar;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;

import java.util.HashMap;

public class AppFooter extends FrameLayout {

    /**
     * Pixel width of one tab, derived in the constructor and reused for the tab layout, the icon
     * size and the badge offset.
     */
    private int width;
    private ViewManager context;
    private CallBack callback;
    /**
     * Keyed by FooterItem; select reads the icon from each of these vertical containers as child
     * 0.
     */
    private HashMap<FooterItem, LinearLayout> map = new HashMap<>();
    /**
     * Badges returned by getCounter, one per item in LIST.
     */
    private HashMap<FooterItem, AppText> alerts = new HashMap<>();
    private static final boolean WITH_TITLE = false;

    /**
     * Tab order from left to right; its length also divides the bar width.
     */
    public static final FooterItem[] LIST = new FooterItem[] {
            FooterItem.PROFILE,
            FooterItem.HOME,
            FooterItem.LIST,
            FooterItem.GAMES
    };

    public enum FooterItem {
        PROFILE("", R.mipmap.footer_profile, R.mipmap.footer_profile),
        HOME("", R.mipmap.footer_home, R.mipmap.footer_home),
        LIST("", R.drawable.footer_list, R.drawable.footer_list),
        GAMES("", R.mipmap.footer_installedgames, R.mipmap.footer_installedgames);

        private String name;
        private int off, on;

        /**
         * The first resource argument is stored as on and the second as off.
         */
        FooterItem(String name, int on, int off) {
            this.name = name;
            this.off = off;
            this.on = on;
        }
    }

    /**
     * Stays null until the first select, so the first call with any item passes the equality
     * check.
     */
    public FooterItem current;

    public AppFooter(ViewManager context, CallBack callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        // Splits the first entry of context.dimen evenly across the tabs, e.g. 1080 over four
        // items gives 270 per tab.
        this.width = (int) (context.dimen[0] / LIST.length);
        setBackgroundResource(R.drawable.footer_background);
        // Elevation is applied only in material mode.
        if (context.isMaterial) setElevation(context.margin);
        addView(container());
    }

    private View container() {
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setLayoutParams(new LayoutParams(MATCH_PARENT, MATCH_PARENT));
        for (FooterItem item : LIST) container.addView(footerItem(item));
        return container;
    }

    /**
     * Each tab is a RelativeLayout so the badge can be pinned to its top-left corner while the
     * icon column stays centered.
     */
    private View footerItem(final FooterItem item) {
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(width, MATCH_PARENT));
        final View view = icon(item);
        final LinearLayout linearContainer = new LinearLayout(context);
        linearContainer.setOrientation(LinearLayout.VERTICAL);
        linearContainer.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new long[]{RelativeLayout.CENTER_IN_PARENT}));
        linearContainer.addView(view);
        container.addView(linearContainer);
        if (context.isMaterial) {
            container.setBackground(context.rippleWideBackground(context.parseColor(R.color.white)));
        } else {
            container.setBackgroundResource(context.selectableBackground());
        }
        // Taps go through select, so the same early return and callback apply as for calls made
        // from code.
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                select(item);
            }
        });
        // Added after the icon column so the badge is drawn above it.
        container.addView(alert(item));
        map.put(item, linearContainer);
        return container;
    }

    private View text(FooterItem item) {
        AppText text = new AppText(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = context.tiny;
        text.setLayoutParams(params);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        text.setGravity(Gravity.CENTER);
        text.setMaxLines(2);
        text.setTextColor(Color.LTGRAY);
        text.setText(item.name);
        text.setScaleY(.8f);
        text.setScaleX(.8f);
        return text;
    }

    /**
     * The icon side is 12/30 of the smaller of the tab width and toolbar_size, e.g. min(270, 168)
     * = 168 gives 67 pixels after truncation.
     */
    private View icon(FooterItem item) {
        int size = width > context.toolbar_size ? context.toolbar_size : width;
        size = (int) (12f * size / 30f);
        ImageView icon = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        icon.setLayoutParams(params);
        // Every icon starts in the unselected look (off image, 0.8 scale, half alpha), matching
        // what select gives the tabs that are not chosen.
        icon.setImageResource(item.off);
        icon.setScaleY(.8f);
        icon.setScaleX(.8f);
        icon.setAlpha(.5f);
        return icon;
    }

    /**
     * Builds a margin-by-margin red oval that starts hidden, left-offset by half the tab width
     * plus small so it sits just right of the tab's center.
     */
    private View alert(FooterItem item) {
        AppText alert = new AppText(context);
        if (context.isMaterial) alert.setElevation(5);
        alert.setGravity(Gravity.CENTER);
        alert.setTextColor(0xffffffff);
        alert.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        alert.setMaxLines(1);
        alert.setLayoutParams(RelativeParams.get(context.margin, context.margin,
                new int[]{(width/2) + context.small, context.medium, 0, 0},
                new long[]{RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT}));
        ShapeDrawable drawable = new ShapeDrawable();
        OvalShape shape = new OvalShape();
        drawable.getPaint().setColor(0xffff0000);
        drawable.setShape(shape);
        alert.setBackgroundDrawable(drawable);
        alert.setVisibility(GONE);
        alerts.put(item, alert);
        return alert;
    }

    public interface CallBack {
        void onSelect(FooterItem item);
    }

    /**
     * Returns without animating or calling back when item is already current, so each change of
     * selection triggers exactly one onSelect.
     */
    public void select(FooterItem item) {
        if (item == current) return; else current = item;
        for (FooterItem key : map.keySet()) {
            LinearLayout container = map.get(key);
            ImageView view = (ImageView) container.getChildAt(0);
            AppText alert = (AppText) container.getChildAt(1);
            if (key == item) {
                view.setImageResource(key.on);
                // The chosen tab is brought to full alpha and scale over 300 ms, undoing the 0.8
                // scale and half alpha it was created with.
                view.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).alpha(1);
                view.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleY(1);
                view.animate().setDuration(300).setInterpolator(new AccelerateInterpolator()).scaleX(1);
            } else {
                view.setImageResource(key.off);
                view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).alpha(.5f);
                view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleY(.8f);
                view.animate().setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator()).scaleX(.8f);
            }
        }
        // The callback runs after the new images are set; the animations are still playing at this
        // point.
        callback.onSelect(item);
    }

    /**
     * Returns null for an item that has no tab, i.e. one not in LIST.
     */
    public AppText getCounter(FooterItem item) {
        return alerts != null && alerts.containsKey(item) ? alerts.get(item) : null;
    }

}
