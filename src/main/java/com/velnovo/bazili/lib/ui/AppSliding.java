/*
 * Sets up a sliding-up panel pinned to the bottom that starts collapsed with zero panel height, so
 * it stays hidden until opened, and dims the content behind it with a translucent black fade.
 * Tapping the faded area collapses it again. The layout listens to its own panel and forwards each
 * slide offset and state change to the CallBack.
 */
package com.velnovo.bazili.lib.ui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

import com.velnovo.bazili.lib.activity.ViewManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public class AppSliding extends SlidingUpPanelLayout implements SlidingUpPanelLayout.PanelSlideListener {

    private CallBack callBack;

    public CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public AppSliding(ViewManager context) {
        super(context);

        setGravity(Gravity.BOTTOM);
        setEnabled(true);
        setPanelHeight(0);
        setShadowHeight(context.line);
        setTouchEnabled(true);
        setPanelState(PanelState.COLLAPSED);
        setCoveredFadeColor(Color.argb(50, 0, 0, 0));
        setFadeOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setPanelState(PanelState.COLLAPSED);
            }
        });
        addPanelSlideListener(this);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Events are dropped while no CallBack is set.
        if(callBack != null)
            callBack.onScroll(slideOffset);
    }

    @Override
    public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
        if(callBack != null)
            callBack.onStateChanged(newState);
    }

    public interface CallBack {
        void onStateChanged(PanelState state);
        void onScroll(float scroll);
    }
}
