/*
 * Activity base class that builds its screen in code as a CoordinatorLayout holding an AppSliding
 * panel layout, whose main child is the subclass's view and whose drag panel is a white
 * FrameLayout. setContentView builds this tree. onAttached runs once the screen size is known: at
 * once when getDimen supplied it, or after the first layout that has a non-zero size. showSliding
 * fills the drag panel with dragChild and expands it, and this class's onGlobalLayout then reports
 * keyboard height to dragChild until hideSliding. onBackPressed closes, in order, the open panel,
 * a guide, the date picker, the calendar and the view's own handler before the exit step.
 */
package com.velnovo.bazili.lib.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.velnovo.bazili.R;
import com.velnovo.bazili.activity.MainActivity;
import com.velnovo.bazili.lib.BaseView;
import com.velnovo.bazili.lib.instance.GuideInstance;
import com.velnovo.bazili.lib.model.Date;
import com.velnovo.bazili.lib.ui.AppDrag;
import com.velnovo.bazili.lib.ui.AppSliding;
import com.velnovo.bazili.lib.ui.date.AppCalendar;
import com.velnovo.bazili.lib.ui.date.AppDatePicker;
import com.velnovo.bazili.lib.ui.date.DateCallBack;
import com.velnovo.bazili.lib.ui.params.CoordinatorParams;
import com.google.android.material.snackbar.Snackbar;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.HashMap;

public abstract class ViewManager<T extends View> extends UtilityManager implements
        ViewTreeObserver.OnGlobalLayoutListener, SlidingUpPanelLayout.PanelSlideListener {

    public enum Type {

        ;

    }

    /**
     * Implemented by the created view to take part in back handling: true consumes the press,
     * false lets onBackPressed go on to the exit step.
     */
    public interface BackPressed {

        boolean onBackPressed();

    }

    /**
     * Fixed id given to the created view before it joins the sliding layout, replacing any id it
     * had.
     */
    private final static int VIEW_ID = 400000001;

    /**
     * Container of the drag panel; showSliding clears it and adds dragChild each time.
     */
    private FrameLayout dragView;
    /**
     * Public and not assigned in this class, so it must be set before showSliding adds it to the
     * panel.
     */
    public AppDrag dragChild;
    private AppSliding sliding;
    private View createdView;
    /**
     * True only when getDimen gave exactly two values whose sum is not zero; it decides whether
     * onAttached runs at once or after layout.
     */
    private boolean hasDimen = false;
    /**
     * Index 0 holds width and index 1 height, filled from the measured size of system when
     * getDimen did not supply them.
     */
    public float[] dimen;

    private Snackbar snack;
    private AppCalendar calendar;
    private AppDatePicker datePicker;

    public int toolbar_size;

    public int margin;
    public int medium;
    public int small;
    public int tiny;
    public int line;
    public int big;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dimen = getDimen();
        // Example: null, a one-element array or {0, 0} give false; {1080, 1920} gives true. A pair
        // such as {-5, 5} also sums to zero and counts as missing.
        hasDimen = !(dimen == null || dimen.length != 2 || dimen[0] + dimen[1] == 0);

        toolbar_size = toPx(60);
        margin = toPx(20);
        medium = toPx(10);
        small = toPx(5);
        tiny = toPx(3);
        line = toPx(1);
        big = toPx(30);

    }

    /**
     * 초기 화면 구성
     * 1. 뷰 만들고
     * 2. 보여주기
     * createViewObject -> createViewResource -> createdViewResource
     * success -> attach
     */
    public void setContentView() {
        // The tree passed on here is built by createContentView, so subclasses call this instead
        // of giving a view or layout themselves.
        setContentView(createContentView());
    }

    private View createContentView() {
        // coordinator layout
        system = new CoordinatorLayout(this);
        system.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        /*
         sliding layout 에
         1. 소속 view 넣어주기
         2. drag view 로 넣어주기
         */
        system.addView(createdView());
        // With known dimen onAttached runs before the view is attached to the window; otherwise a
        // one-shot layout listener waits for a real size.
        if (hasDimen) onAttached();
        else {
            system.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Layout passes with a zero width or height are skipped, and the listener
                    // stays registered until a real size arrives.
                    if (system.getMeasuredWidth() == 0 || system.getMeasuredHeight() == 0)
                        return;
                    // Removed first so that later layout passes do not call onAttached again.
                    system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    dimen[0] = system.getMeasuredWidth();
                    dimen[1] = system.getMeasuredHeight();
                    // setDimen receives the measured size before onAttached, so dimen holds width
                    // and height when onAttached runs.
                    setDimen(dimen);
                    onAttached();
                }
            });
        }
        return system;
    }

    /**
     * Errors while removing are printed, not thrown; a null system or child does nothing.
     */
    public final void removeOverlay(View child) {
        try {
            if (system != null && child != null) system.removeView(child);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Unlike removeOverlay there is no null guard, so system must already exist.
     */
    public final void addOverlay(View child, ViewGroup.LayoutParams params) {
        system.addView(child, params);
    }

    /**
     * Child 0 of the sliding layout is the main view and child 1 the drag panel, the two-child
     * order SlidingUpPanelLayout expects.
     */
    private View createdView() {
        sliding = new AppSliding(this);
        sliding.setLayoutParams(CoordinatorParams.get(MATCH_PARENT, MATCH_PARENT));
        sliding.setBackgroundResource(R.color.transparent);

        createdView = createViewObject();
        // createViewObject 가 null 일때 createViewResource 호출
        if (createdView == null) {
            // A layout id of 0, the default from createViewResource, means no layout, so an empty
            // View keeps the main slot filled.
            int layoutID = createViewResource();
            if (layoutID == 0) createdView = new View(this);
            else createdView = getViewFromResource(layoutID);
        }
        createdView.setId(VIEW_ID);
        createdView.setLayoutParams(new SlidingUpPanelLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        sliding.addView(createdView);
        sliding.addView(drag());
        return sliding;
    }

    private View drag() {
        dragView = new FrameLayout(this);
        // The panel wraps its content, so it is as tall as whatever child showSliding puts in it.
        SlidingUpPanelLayout.LayoutParams param = new SlidingUpPanelLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        dragView.setLayoutParams(param);
        dragView.setBackgroundColor(Color.WHITE);

        return dragView;
    }

    /**
     * Ids are looked up only inside the created view; ids not found there are skipped.
     */
    public final void closeSoftKey(int... ids) {
        if (createdView == null) return;
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (keyboard != null) {
            for (int id : ids) {
                View v = createdView.findViewById(id);
                if (v != null) keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * For views already in hand; a null array or null entries are skipped.
     */
    public final void closeSoftKey(View... views) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (views == null || keyboard == null) return;
        for (View view : views) {
            if (view != null) keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT makes this an implicit request for the keyboard; a null view does nothing.
     */
    public final void openSoftKey(View view) {
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && keyboard != null) keyboard.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public final void showCalendar(DateCallBack callBack) {
        showCalendar(callBack, null);
    }

    public final void showCalendar(DateCallBack callBack, HashMap<AppCalendar.CalendarSelectType, Date> startDateRange) {
        // One AppCalendar is made lazily and reused; a call while it is showing is ignored, so the
        // first callback stays in effect.
        if (calendar != null && calendar.isShowing()) return;
        if (calendar == null) calendar = new AppCalendar(this, AppCalendar.CalenderViewType.DIALOG);
        calendar.show(callBack, AppCalendar.CalendarSelectType.SELECTED, startDateRange);
    }

    public final void showDatePicker(DateCallBack callBack, String date) {
        showDatePicker(callBack, date, false);
    }

    public final void showDatePicker(DateCallBack callBack, String date, boolean simpleMode) {
        // Same single-instance rule as the calendar.
        if (datePicker != null && datePicker.isShowing()) return;
        if (datePicker == null) datePicker = new AppDatePicker(this);
        datePicker.show(callBack, date, simpleMode);
    }

    @Override
    public void onBackPressed() {
        // Each step consumes the press and returns, so only the topmost open layer closes. Any
        // panel state other than COLLAPSED counts as open.
        if (sliding.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
            hideSliding();
            return;
        }
        // guide 끄기
        if (GuideInstance.getInstance().dismiss(this)) return;
        // datepicker, calendar 끄기
        if (datePicker != null && datePicker.isShowing()) {
            datePicker.dismiss();
            return;
        }
        if (calendar != null && calendar.isShowing()) {
            calendar.dismiss();
            return;
        }

        // 뷰가 backpressed 를 사용하고 싶을때
        if (createdView != null && createdView instanceof BackPressed) {
            // A false return falls through to the exit snackbar or the default back action.
            if (((BackPressed) createdView).onBackPressed()) return;
        }
        // 메인화면이면 종료 스낵바 보여주기
        if (this instanceof MainActivity) {
            // On the main screen a press while the snackbar is shown does nothing; snack is
            // cleared on dismiss so the next press shows it again.
            if (snack != null && snack.isShown()) return;
            snack = showExitSnack();
            snack.addCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar transientBottomBar, int event) {
                    snack = null;
                }
            });
        } else super.onBackPressed();
    }

    /**
     * 슬라이딩 팝업
     * 1. 팝업을 만든다
     * 2. 뷰를 슬라이딩 팝업에 넣어준다
     * 3. 슬라이딩 팝업을 pop up 시킨다
     */
    public final AppDrag showSliding(Type type) {
        // The keyboard tracking listener stays registered until hideSliding; it is taken off first
        // so that it is registered once.
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        system.getViewTreeObserver().addOnGlobalLayoutListener(this);
        // The panel holds one child at a time.
        dragView.removeAllViews();
        switch (type) {

        }
        // addView does not accept null, so dragChild must be set by the switch or beforehand.
        dragView.addView(dragChild);
        sliding.invalidate();
        sliding.requestLayout();
        // COLLAPSED is set now and EXPANDED in a posted runnable, so the expand happens after the
        // layout request for the new child.
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        post(new Runnable() {
            @Override
            public void run() {
                sliding.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                sliding.removePanelSlideListener(ViewManager.this);
            }
        });
        // Returned so the caller can fill in the panel content.
        return dragChild;
    }

    @Override
    public void onGlobalLayout() {
        // Runs only while showSliding has it registered, and acts only for a movable dragChild.
        if (dragChild == null) return;
        if (!dragChild.isMovable()) return;

        Rect r = new Rect();
        //r will be populated with the coordinates of your view that area still visible.
        system.getWindowVisibleDisplayFrame(r);

        // Example: root height 2000 and visible bottom 1200 give 800, above the 300 threshold, so
        // onOpen(800); a bottom of 1900 gives 100 and onClose.
        int heightDiff = system.getRootView().getHeight() - (r.bottom);
        if (heightDiff > system.getRootView().getHeight() * 0.15f) { // if more than 15% of the screen, its probably a keyboard...
            dragChild.onOpen(heightDiff);
        } else {
            dragChild.onClose();
        }

    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

    }

    /**
     * Also the first step of onBackPressed; taking the listener off stops keyboard reports to
     * dragChild while the panel is closed.
     */
    public final void hideSliding() {
        system.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        sliding.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
    }

    public final void setRefreshing(boolean refreshing) {
        // Only a created view that is a BaseView can show refreshing; any other view ignores the
        // call.
        if (createdView == null || !(createdView instanceof BaseView)) return;
        ((BaseView) createdView).setRefreshing(refreshing);
    }

    /**
     * Returns the screen's main view, or null to fall back to createViewResource.
     */
    public abstract T createViewObject();

    /**
     * Layout id used when createViewObject returns null; 0 gives an empty View.
     */
    public int createViewResource() {
        return 0;
    }

    // 초기 사이즈 계산 후 호출
    public void onAttached() {
    }

}
