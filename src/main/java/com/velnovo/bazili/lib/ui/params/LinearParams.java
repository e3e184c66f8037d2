/*
 * The overloads chain: each one with margins or gravity builds the simpler one first and then sets
 * that value. A call with weight, margins and gravity therefore passes through three other
 * overloads.
 */
package com.velnovo.bazili.lib.ui.params;

import android.widget.LinearLayout;

/**
 * LinearLayout.LayoutParams in one call. Margins are {left, top, right, bottom}.
 */
public class LinearParams {

    public static LinearLayout.LayoutParams get(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /**
     * Here gravity places the view within its own slot of the LinearLayout.
     */
    public static LinearLayout.LayoutParams get(int width, int height, int gravity) {
        LinearLayout.LayoutParams params = get(width, height);
        params.gravity = gravity;
        return params;
    }

    /**
     * weight shares out the space left over. Two views of width 0 and weight 1 in a horizontal
     * layout each take half of it.
     */
    public static LinearLayout.LayoutParams get(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(width, height, weight);
    }

    /**
     * margins needs at least four entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static LinearLayout.LayoutParams get(int width, int height, int[] margins) {
        LinearLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, margins);
        params.gravity = gravity;
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins) {
        LinearLayout.LayoutParams params = get(width, height, weight);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static LinearLayout.LayoutParams get(int width, int height, float weight, int[] margins, int gravity) {
        LinearLayout.LayoutParams params = get(width, height, weight, margins);
        params.gravity = gravity;
        return params;
    }
}
