/*
 * The dialog holds only a CalendarView and listens to its date changes itself. show(...) must run
 * before a day is tapped, because it sets the callback that onSelectedDayChange calls. Calling
 * onSelectedDayChange with no callback set would throw a NullPointerException.
 */
package com.velnovo.bazili.lib.ui.date;

import android.app.Dialog;
import android.widget.CalendarView;

import com.velnovo.bazili.lib.BaseApplication;
import com.velnovo.bazili.lib.activity.ViewManager;
import com.velnovo.bazili.lib.model.Date;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Calendar dialog: tapping a day hands it to the callback and closes the dialog.
 */
public class AppCalendar extends Dialog implements CalendarView.OnDateChangeListener {

    public enum CalenderViewType {
        DIALOG
    }

    public enum CalendarSelectType {
        SELECTED
    }

    private DateCallBack callBack;

    /**
     * viewType is not read, so every calendar opens as a plain dialog.
     */
    public AppCalendar(ViewManager context, CalenderViewType viewType) {
        super(context);
        CalendarView calendarView = new CalendarView(context);
        calendarView.setOnDateChangeListener(this);
        setContentView(calendarView);
    }

    /**
     * One select type exists; lib.model.Date carries no fields, so startDateRange sets nothing.
     */
    public void show(DateCallBack callBack, CalendarSelectType selectType, HashMap<CalendarSelectType, Date> startDateRange) {
        this.callBack = callBack;
        show();
    }

    @Override
    public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        // The dialog is dismissed before the callback runs, so the calendar is already closing
        // when the caller reacts.
        dismiss();
        // CalendarView counts months from 0, so one is added to each month, turning month 2 into
        // 3. The first array is today's date, read at the moment of the tap.
        callBack.onResult(new int[]{now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH)},
                new int[]{year, month + 1, dayOfMonth}, BaseApplication.getLanguage());
    }
}
