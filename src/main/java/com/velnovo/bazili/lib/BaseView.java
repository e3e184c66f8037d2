/*
 * RelativeLayout base for screens hosted by a ViewManager. It copies the host's size metrics once
 * in the constructor and starts with a white background. It forwards pixel conversion, colors,
 * ripples, typeface, wait and error dialogs, and snackbars to the host. It also builds status-bar
 * and navigation-bar overlay views and weighted Space fillers. reCheckUser, fetch and
 * setRefreshing are empty hooks for subclasses to override, and onBackPressed returns false.
 */
package com.velnovo.bazili.lib;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.velnovo.bazili.R;
import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.oracle.interfaces.ResultInterface;
import com.velnovo.bazili.lib.ui.params.LinearParams;
import com.velnovo.bazili.lib.ui.params.RelativeParams;

public class BaseView<T extends ViewManager> extends RelativeLayout implements ViewManager.BackPressed, ViewInterface {

    /**
     * Not assigned anywhere in this class.
     */
    public int h, w;
    public T context;
    public boolean isMaterial;
    public float[] dimen;
    /**
     * Copied once from the host in the constructor, so later changes on the host are not seen
     * here. dimen copies only the array reference, so both objects share the same array.
     */
    public int toolbar_size, margin, medium, small, tiny, line, big;

    /**
     * The host supplies every metric, so it must have them set before any view is constructed.
     */
    public BaseView(T context) {
        super(context);
        this.toolbar_size = context.toolbar_size;
        this.isMaterial = context.isMaterial;
        this.margin = context.margin;
        this.medium = context.medium;
        this.dimen = context.dimen;
        this.small = context.small;
        this.tiny = context.tiny;
        this.line = context.line;
        this.big = context.big;
        this.context = context;
        setBackgroundResource(R.color.white);
    }


    public void reCheckUser() {

    }

    public void fetch() {

    }

    public void setRefreshing(boolean refresh) {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    public final int toPx(float dimen) {
        return context.toPx(dimen);
    }

    public final int parseColor(int color) {
        return context.parseColor(color);
    }

    public final String string(int resource) {
        return context.getResources().getString(resource);
    }

    public final Drawable ripple() {
        return context.rippleBackground();
    }

    public final Drawable ripple(int color) {
        return context.rippleBackground(color);
    }

    public final Drawable wideRipple() {
        return context.rippleWideBackground();
    }

    public final Drawable wideRipple(int color) {
        return context.rippleWideBackground(color);
    }

    public final int selectableBackground() {
        return context.selectableBackground();
    }

    public final Typeface typeface() {
        return context.getTypeface();
    }

    public final View fadeOnNavigation() {
        return fadeOnNavigation(0);
    }

    /**
     * The color is a resource id passed to setBackgroundResource, and 0 selects R.color.fade. The
     * view is as tall as the navigation bar and aligned to the parent's bottom. Elevation 2 is
     * added only when isMaterial is set.
     */
    public final View fadeOnNavigation(int color) {
        View view = new View(context);
        view.setId(R.id.nav);
        if (isMaterial)
            view.setElevation(2);
        view.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, context.getNavigationBarSize(), new long[]{RelativeLayout.ALIGN_PARENT_BOTTOM}));
        if (color == 0) view.setBackgroundResource(R.color.fade);
        else view.setBackgroundResource(color);
        return view;
    }

    public final View fadeOnStatus() {
        return fadeOnStatus(0);
    }

    public final View fadeOnStatus(int color) {
        View view = new View(context);
        view.setId(R.id.stat);
        if (isMaterial)
            view.setElevation(2);
        view.setLayoutParams(RelativeParams.get(RelativeLayout.LayoutParams.MATCH_PARENT, context.getStatusBarSize(), new long[]{RelativeLayout.ALIGN_PARENT_TOP}));
        // Below API 23 the overlay always gets a background, R.color.fade when color is 0. From
        // API 23 on, color 0 leaves it with no background. For example, fadeOnStatus() is faded on
        // API 22 but has no background on API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (color == 0) color = R.color.fade;
            view.setBackgroundResource(color);
        } else if (color != 0) view.setBackgroundResource(color);
        return view;
    }

    public final View spaceH() {
        return appSpace(1, false);
    }

    public final View spaceH(float weight) {
        return appSpace(weight, false);
    }

    public final View spaceV() {
        return appSpace(1, true);
    }

    public final View spaceV(float weight) {
        return appSpace(weight, true);
    }

    /**
     * Vertical and horizontal fillers differ only in which of the first two LinearParams values is
     * 0. The spaceH and spaceV overloads without an argument pass weight 1.
     */
    private View appSpace(float weight, boolean vertical) {
        Space view = new Space(context);

        if (vertical)
            view.setLayoutParams(LinearParams.get(1, 0, weight));
        else
            view.setLayoutParams(LinearParams.get(0, 1, weight));
        return view;
    }

    public final void showWait() {
        context.showWait();
    }

    public final void hideDialog() {
        context.hideDialog();
    }

    /**
     * Not final, unlike the other dialog helpers, so subclasses may override how errors and
     * connection failures are shown.
     */
    public void showError(ResultInterface resultInterface, String error) {
        context.showError(resultInterface, error);
    }

    public void showConnection(ResultInterface resultInterface) {
        context.showConnection(resultInterface);
    }

    /**
     * The showButton flag is passed straight to the host, which decides whether to show a retry
     * button for retryInterface.
     */
    public final void showError(ResultInterface retryInterface, String errorMessage, boolean showButton) {
        context.showError(retryInterface, errorMessage, showButton);
    }

    public final void showConnection(ResultInterface retryInterface, boolean showButton) {
        context.showConnection(retryInterface, showButton);
    }

    /**
     * Snackbar variants of the wait and error helpers. They are final and delegate straight to the
     * host.
     */
    public final void showWaitSnack() {
        context.showWaitSnack();
    }

    public final void hideSnack() {
        context.hideSnack();
    }

    public final void showErrorSnack(ResultInterface resultInterface, String error) {
        context.showErrorSnack(resultInterface, error);
    }

    public final void showConnectionSnack(ResultInterface resultInterface) {
        context.showConnectionSnack(resultInterface);
    }
}
