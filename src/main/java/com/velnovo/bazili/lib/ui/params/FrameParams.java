/*
 * The overloads build on one another. The margins version reuses the plain one, and the
 * margins-with-gravity version reuses the margins one, adding one setting at each step.
 */
package com.velnovo.bazili.lib.ui.params;

import android.widget.FrameLayout;

/**
 * FrameLayout.LayoutParams in one call. Margins are {left, top, right, bottom}.
 */
public class FrameParams {

    public static FrameLayout.LayoutParams get(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static FrameLayout.LayoutParams get(int width, int height, int gravity) {
        return new FrameLayout.LayoutParams(width, height, gravity);
    }

    /**
     * margins must hold at least four values, or indexing throws ArrayIndexOutOfBoundsException.
     * For example, {8, 0, 8, 0} sets only the side margins.
     */
    public static FrameLayout.LayoutParams get(int width, int height, int[] margins) {
        FrameLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static FrameLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        FrameLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }
}
