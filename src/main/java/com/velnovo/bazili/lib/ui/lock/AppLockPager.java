package com.velnovo.bazili.lib.ui.lock;

import android.annotation.SuppressLint;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.velnovo.bazili.lib.BaseActivity;

/**
 * ViewPager that ignores swipes: pages change only through setCurrentItem, and touches go to the
 * page's own views.
 */
public class AppLockPager extends ViewPager {

    public AppLockPager(BaseActivity context) {
        super(context);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
