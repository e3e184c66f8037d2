package com.velnovo.bazili.lib.ui.dialog;

import android.app.Dialog;

import com.velnovo.bazili.lib.BaseActivity;

/**
 * Shows dialogs only while their activity lives; showing one over a closing activity would leak
 * its window.
 */
public class DialogCompiler {

    public static void show(Dialog dialog, BaseActivity context) {
        // isClosed is set by finish() and onDestroy().
        if (context.isClosed) return;
        dialog.show();
    }
}
