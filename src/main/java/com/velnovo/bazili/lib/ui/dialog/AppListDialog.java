package com.velnovo.bazili.lib.ui.dialog;

/**
 * Holds the listener type SearchAdaptor keeps; nothing calls it yet, so it declares no method.
 */
public class AppListDialog {

    public interface Listener {
    }
}
