/*
 * Each overload starts from the width-and-height version and adds one setting. A behavior lets the
 * layout move or react to the view, while an anchor pins the view to another child by its id.
 */
package com.velnovo.bazili.lib.ui.params;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * CoordinatorLayout.LayoutParams in one call, with a behavior or an anchor.
 */
public class CoordinatorParams {

    public static CoordinatorLayout.LayoutParams get(int width, int height) {
        return new CoordinatorLayout.LayoutParams(width, height);
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, CoordinatorLayout.Behavior<?> behavior) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setBehavior(behavior);
        return params;
    }

    public static CoordinatorLayout.LayoutParams get(int width, int height, int anchorId, int anchorGravity) {
        CoordinatorLayout.LayoutParams params = get(width, height);
        params.setAnchorId(anchorId);
        // anchorGravity is a public field and is assigned directly. It places the view against the
        // anchor.
        params.anchorGravity = anchorGravity;
        return params;
    }
}
