package com.velnovo.bazili.lib.ui.date;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.velnovo.bazili.lib.BaseApplication;
import com.velnovo.bazili.lib.activity.ViewManager;

import java.util.Calendar;

/**
 * Gregorian date picker dialog. It opens on the given date when that reads as year, month and day
 * ("y/m/d" or "y-m-dT00:00:00"), otherwise on the date it showed last (today at first).
 */
public class AppDatePicker extends DatePickerDialog implements DatePickerDialog.OnDateSetListener {

    private DateCallBack callBack;

    public AppDatePicker(ViewManager context) {
        super(context);
        setOnDateSetListener(this);
    }

    /**
     * No caller asks for simpleMode; the picker has a single look.
     */
    public void show(DateCallBack callBack, String date, boolean simpleMode) {
        this.callBack = callBack;
        if (date != null) {
            // "1990/5/12" and "1990-05-12T00:00:00" both start with year, month and day.
            String[] parts = date.trim().split("[^0-9]+");
            if (parts.length >= 3 && !parts[0].isEmpty())
                updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        }
        show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        int[] today = {now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)};
        callBack.onResult(today, new int[]{year, month + 1, dayOfMonth}, BaseApplication.getLanguage());
    }
}
