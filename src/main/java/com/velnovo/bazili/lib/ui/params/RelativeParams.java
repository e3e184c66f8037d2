package com.velnovo.bazili.lib.ui.params;

import android.widget.RelativeLayout;

/**
 * RelativeLayout.LayoutParams in one call. Margins are {left, top, right, bottom}. A rules array
 * lists verbs in order; a verb that refers to a sibling (BELOW, LEFT_OF, ALIGN_TOP, ...) is followed
 * by that sibling's id, e.g. {BELOW, id}, while parent verbs stand alone, e.g. {ALIGN_PARENT_LEFT,
 * ALIGN_PARENT_TOP} = {9, 10}.
 */
public class RelativeParams {

    public static RelativeLayout.LayoutParams get(int width, int height) {
        return new RelativeLayout.LayoutParams(width, height);
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int verb) {
        RelativeLayout.LayoutParams params = get(width, height);
        params.addRule(verb);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int verb, int anchor) {
        RelativeLayout.LayoutParams params = get(width, height);
        params.addRule(verb, anchor);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins) {
        RelativeLayout.LayoutParams params = get(width, height);
        params.setMargins(margins[0], margins[1], margins[2], margins[3]);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height);
        addRules(params, rules);
        return params;
    }

    public static RelativeLayout.LayoutParams get(int width, int height, int[] margins, long[] rules) {
        RelativeLayout.LayoutParams params = get(width, height, margins);
        addRules(params, rules);
        return params;
    }

    private static void addRules(RelativeLayout.LayoutParams params, long[] rules) {
        for (int i = 0; i < rules.length; i++) {
            int verb = (int) rules[i];
            // A sibling verb with no id after it (last in the array) is added bare, as
            // addRule(verb) does; it then matches no sibling.
            if (hasAnchor(verb) && i + 1 < rules.length)
                params.addRule(verb, (int) rules[++i]);
            else
                params.addRule(verb);
        }
    }

    private static boolean hasAnchor(int verb) {
        switch (verb) {
            case RelativeLayout.LEFT_OF:
            case RelativeLayout.RIGHT_OF:
            case RelativeLayout.ABOVE:
            case RelativeLayout.BELOW:
            case RelativeLayout.ALIGN_BASELINE:
            case RelativeLayout.ALIGN_LEFT:
            case RelativeLayout.ALIGN_TOP:
            case RelativeLayout.ALIGN_RIGHT:
            case RelativeLayout.ALIGN_BOTTOM:
            case RelativeLayout.START_OF:
            case RelativeLayout.END_OF:
            case RelativeLayout.ALIGN_START:
            case RelativeLayout.ALIGN_END:
                return true;
            default:
                return false;
        }
    }
}
