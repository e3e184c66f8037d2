/*
 * Builds the splash: a centred column with the launcher icon in a white circle above the app name,
 * and a white three-dot spinner pinned to the bottom centre. The spinner stays hidden until
 * refreshing starts. fetch replays a fade on the column each time it runs, and setRefreshing ties
 * the spinner's visibility to the refreshing state it passes on to the base view.
 */
package com.velnovo.bazili.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.LaunchActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;
import com.velnovo.bazili.lib.ui.text.AppText;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ybq.android.spinkit.SpinKitView;
import com.github.ybq.android.spinkit.style.ThreeBounce;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * Splash: the app's mark and name on the primary colour, with a spinner while the stored user is
 * reloaded.
 */
public class LaunchView extends BaseView<LaunchActivity> {
    private LinearLayout mark;
    /**
     * Kept in a field so setRefreshing can show or hide it after construction.
     */
    private SpinKitView kitView;

    public LaunchView(LaunchActivity context) {
        super(context);
        setBackgroundResource(R.color.colorPrimary);
        addView(mark());
        addView(spinKit());
    }

    private View mark() {
        mark = new LinearLayout(context);
        mark.setOrientation(LinearLayout.VERTICAL);
        mark.setGravity(Gravity.CENTER_HORIZONTAL);
        mark.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT));

        ImageView icon = new ImageView(context);
        // A 96 dp square; the margin padding on all four sides shrinks the icon inside its white
        // circle background.
        icon.setLayoutParams(LinearParams.get(toPx(96), toPx(96)));
        icon.setBackgroundResource(R.drawable.shape_circle_white);
        icon.setPadding(margin, margin, margin, margin);
        icon.setImageResource(R.mipmap.ic_launcher);

        AppText name = new AppText(context);
        name.setLayoutParams(LinearParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, medium, 0, 0}));
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        name.setTextColor(Color.WHITE);
        name.setText(R.string.app_name);
        name.bold();

        mark.addView(icon);
        mark.addView(name);
        return mark;
    }

    private View spinKit() {
        kitView = new SpinKitView(context);
        kitView.setLayoutParams(RelativeParams.get(WRAP_CONTENT, WRAP_CONTENT, new int[]{0, 0, 0, big},
                new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL}));
        kitView.setColor(Color.WHITE);
        kitView.setIndeterminateDrawable(new ThreeBounce());
        // Hidden but still laid out, so setRefreshing(true) only has to make it visible.
        kitView.setVisibility(INVISIBLE);
        return kitView;
    }

    /**
     * Runs each time the splash is attached (again after a return to it): the mark fades in.
     */
    @Override
    public void fetch() {
        super.fetch();
        // The fade targets the whole column, so the icon and the name fade in together over 500
        // ms.
        YoYo.with(Techniques.FadeIn).duration(500).playOn(mark);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        // The base handles refreshing first; this override only adds the spinner's visibility on
        // top of it.
        super.setRefreshing(refreshing);
        kitView.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }
}
