package com.velnovo.bazili.lib.instance;

import com.velnovo.bazili.lib.activity.ViewManager;

/**
 * Holds the on-screen guide that back closes first (ViewManager.onBackPressed). No screen shows a
 * guide, so there is never one to close.
 */
public class GuideInstance {
    private static final GuideInstance ourInstance = new GuideInstance();

    private GuideInstance() {
    }

    public static GuideInstance getInstance() {
        return ourInstance;
    }

    /**
     * Returns true when a guide was showing over the given screen and has been closed, so the back
     * press is used up. With no guide showing it returns false and back goes on as usual.
     */
    public boolean dismiss(ViewManager context) {
        return false;
    }
}
