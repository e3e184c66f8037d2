package com.velnovo.bazili.lib.ui.date;

import com.velnovo.bazili.lib.BaseApplication;

/**
 * Receives a picked date. Each array is {year, month (1-12), day}.
 */
public interface DateCallBack {

    /**
     * @param date       the picked date
     * @param selectDate the picked date as well (a copy)
     * @param language   the app's language
     */
    void onResult(int[] date, int[] selectDate, BaseApplication.Language language);
}
