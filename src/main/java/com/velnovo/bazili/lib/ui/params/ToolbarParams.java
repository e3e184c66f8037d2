/*
 * Builds Toolbar.LayoutParams for children of an appcompat Toolbar, with no gravity set.
 */
package com.velnovo.bazili.lib.ui.params;

import androidx.appcompat.widget.Toolbar;

/**
 * Toolbar.LayoutParams in one call.
 */
public class ToolbarParams {

    public static Toolbar.LayoutParams get(int width, int height) {
        return new Toolbar.LayoutParams(width, height);
    }
}
