package com.velnovo.bazili.lib.ui.date;

import com.velnovo.bazili.lib.BaseApplication;

/**
 * Receives a picked date. Each array is {year, month (1-12), day}.
 */
public interface DateCallBack {

    /**
     * @param date       today's date
     * @param selectDate the picked date
     * @param language   the app's language
     */
    void onResult(int[] date, int[] selectDate, BaseApplication.Language language);
}
