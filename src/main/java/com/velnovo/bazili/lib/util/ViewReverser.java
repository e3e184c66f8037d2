/*
 * Mirrors a view tree left to right in place, for right-to-left display. reverseParent walks the
 * tree depth first and hands each descendant to reverseChild. reverseChild swaps left and right
 * margins, flips left and right gravity and relative anchors in the child's layout parameters,
 * mirrors text gravity, and reverses the child order of horizontal LinearLayouts. It changes live
 * views, so it belongs on the thread that owns them.
 */
package com.velnovo.bazili.lib.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.velnovo.bazili.lib.ui.button.AppButton;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Holds no state; every member is static.
 */
public class ViewReverser {

    public static void check(Context context, final View parent) {
    }

    /**
     * Recurses into each child before mirroring it, so a horizontal LinearLayout has its own
     * children mirrored before reverseChild reorders them. The view passed in is only traversed,
     * never mirrored itself, and a null or non-group view does nothing. The loop reads
     * getChildCount on every pass. reverseChild changes only the child's own children, not this
     * group's, so the index stays valid.
     */
    public static void reverseParent(View view) {
        if (view != null && view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child != null) {
                    reverseParent(child);
                    reverseChild(child);
                }
            }
        }
    }


    /**
     * Mirrors one view in two steps: first its layout parameters, by whichever of the four handled
     * parameter types it carries, then the view itself by its class. A view without layout
     * parameters, such as one with no parent yet, is skipped entirely, including the view-class
     * step. Any other parameter type goes through the view-class step only.
     */
    public static void reverseChild(View child) {
        if (child != null && child.getLayoutParams() != null) {

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (layoutParams instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
                // Example: left 16 and right 0 become left 0 and right 16; start and end margins
                // are not touched.
                int tmpLeft = lp.leftMargin;
                lp.leftMargin = lp.rightMargin;
                lp.rightMargin = tmpLeft;

                // Only one side flips per call, so a view aligned to both edges keeps only the
                // right one afterwards.
                if (lp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] == RelativeLayout.TRUE) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                } else if (lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] == RelativeLayout.TRUE) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                }

                // Rule slots hold an anchor view id, or 0 when the rule is unset. Both anchors are
                // read before either is swapped.
                int prevId = lp.getRules()[RelativeLayout.LEFT_OF];
                int nextId = lp.getRules()[RelativeLayout.RIGHT_OF];
                // Example with view ids a and b: LEFT_OF a and RIGHT_OF b end as RIGHT_OF a and
                // LEFT_OF b. With only RIGHT_OF b set, the next block clears RIGHT_OF and sets
                // LEFT_OF b.
                if (prevId > 0) {
                    lp.addRule(RelativeLayout.LEFT_OF, 0);
                    lp.addRule(RelativeLayout.RIGHT_OF, prevId);
                }

                if (nextId > 0) {
                    // Kept when it was just set from the left-of anchor.
                    if (prevId <= 0)
                        lp.addRule(RelativeLayout.RIGHT_OF, 0);
                    lp.addRule(RelativeLayout.LEFT_OF, nextId);
                }

                // Installs a copy through setLayoutParams, which also requests a new layout. It
                // runs after both swaps, so neither is made on a detached object.
                if (prevId > 0)
                    update(child, lp);

            } else if (layoutParams instanceof DrawerLayout.LayoutParams) {
                // Drawer gravity is compared exactly, so only plain LEFT and RIGHT swap while
                // START, END and combined values stay. Margins are not swapped in this branch.
                DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) layoutParams;
                if (lp.gravity == Gravity.LEFT) {
                    lp.gravity = Gravity.RIGHT;
                } else if (lp.gravity == Gravity.RIGHT) {
                    lp.gravity = Gravity.LEFT;
                }
            } else if (layoutParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) layoutParams;
                int tmpLeft = lp.leftMargin;
                lp.leftMargin = lp.rightMargin;
                lp.rightMargin = tmpLeft;

                // One chain, so each gravity is mirrored at most once and not turned back by a
                // later check.
                if (lp.gravity == Gravity.LEFT) {
                    lp.gravity = Gravity.RIGHT;
                } else if (lp.gravity == Gravity.RIGHT) {
                    lp.gravity = Gravity.LEFT;
                } else if (lp.gravity == (Gravity.TOP | Gravity.LEFT)) {
                    lp.gravity = (Gravity.TOP | Gravity.RIGHT);
                } else if (lp.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                    lp.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                } else if (lp.gravity == (Gravity.TOP | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.TOP | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.BOTTOM | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                    lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }

            } else if (layoutParams instanceof Toolbar.LayoutParams) {
                // Toolbar parameters do not extend LinearLayout parameters, so this branch is
                // reached for views placed directly in a Toolbar.
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) layoutParams;
                int tmpLeft = lp.leftMargin;
                lp.leftMargin = lp.rightMargin;
                lp.rightMargin = tmpLeft;
                // Same chain as the LinearLayout branch.
                if (lp.gravity == Gravity.LEFT) {
                    lp.gravity = Gravity.RIGHT;
                } else if (lp.gravity == Gravity.RIGHT) {
                    lp.gravity = Gravity.LEFT;
                } else if (lp.gravity == (Gravity.TOP | Gravity.LEFT)) {
                    lp.gravity = (Gravity.TOP | Gravity.RIGHT);
                } else if (lp.gravity == (Gravity.BOTTOM | Gravity.LEFT)) {
                    lp.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
                } else if (lp.gravity == (Gravity.TOP | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.TOP | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.BOTTOM | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.BOTTOM | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                    lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (lp.gravity == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                    lp.gravity = (Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
            }

            // AppButton is tested before TextView, so an AppButton never reaches the text-gravity
            // mirroring, even if it is a TextView subclass.
            if (child instanceof AppButton) {
                // buttons are left unchanged
            } else if (child instanceof TextView) {
                TextView childText = (TextView) child;

                // Gravity is compared exactly, so values carrying other flags are left as they
                // are. One chain, so each gravity is mirrored at most once.
                if (childText.getGravity() == Gravity.RIGHT) {
                    childText.setGravity(Gravity.LEFT);
                } else if (childText.getGravity() == Gravity.LEFT) {
                    childText.setGravity(Gravity.RIGHT);
                } else if (childText.getGravity() == (Gravity.TOP | Gravity.RIGHT)) {
                    childText.setGravity(Gravity.TOP | Gravity.LEFT);
                } else if (childText.getGravity() == (Gravity.TOP | Gravity.LEFT)) {
                    childText.setGravity(Gravity.TOP | Gravity.RIGHT);
                } else if (childText.getGravity() == (Gravity.BOTTOM | Gravity.RIGHT)) {
                    childText.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                } else if (childText.getGravity() == (Gravity.BOTTOM | Gravity.LEFT)) {
                    childText.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
                } else if (childText.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.RIGHT)) {
                    childText.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                } else if (childText.getGravity() == (Gravity.CENTER_VERTICAL | Gravity.LEFT)) {
                    childText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                }
            } else if (child instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) child;
                // Only horizontal rows are reordered; vertical LinearLayouts keep their order,
                // since their children stack top to bottom.
                if (linearLayout.getOrientation() == LinearLayout.HORIZONTAL) {
                    // Children are copied out before removal because removeAllViews empties the
                    // index being read. Re-adding with addView keeps each child's own layout
                    // parameters, already mirrored by the recursion, and puts the old last child
                    // first, so [A, B, C] becomes [C, B, A].
                    ArrayList<View> views = new ArrayList<>();
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        views.add(linearLayout.getChildAt(i));
                    }

                    Collections.reverse(views);
                    linearLayout.removeAllViews();

                    for (View view : views) {
                        linearLayout.addView(view);
                    }
                }

            }
        }
    }


    /**
     * Builds fresh RelativeLayout parameters from the width, height, four margins and every rule
     * slot. Rules are copied by index because the rule array is indexed by the verb constants, and
     * a slot holding 0 clears that rule in the copy. Setting the copy on the view replaces the
     * object that reverseChild edited.
     */
    private static RelativeLayout.LayoutParams update(View v, RelativeLayout.LayoutParams lp) {
        RelativeLayout.LayoutParams newLp = new RelativeLayout.LayoutParams(lp.width, lp.height);
        newLp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        for (int i = 0; i < lp.getRules().length; i++) {
            newLp.addRule(i, lp.getRules()[i]);
        }
        v.setLayoutParams(newLp);
        return newLp;
    }
}
