package com.velnovo.bazili.lib.model;

/**
 * A calendar date handed to AppCalendar through ViewManager.showCalendar. Nothing reads its
 * fields yet, so it carries none.
 */
public class Date {
}
