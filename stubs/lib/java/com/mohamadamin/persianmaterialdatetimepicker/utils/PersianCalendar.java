package com.mohamadamin.persianmaterialdatetimepicker.utils;

import android.icu.text.DateFormatSymbols;
import android.icu.util.Calendar;
import android.icu.util.ULocale;

import java.util.Locale;

/**
 * Stand-in for the PersianMaterialDateTimePicker library's PersianCalendar (no registry serves it
 * here), written from the app's callers only: a Solar Hijri date with the members the app calls.
 * The calendar arithmetic and the Persian names are android.icu's Persian calendar. Months are
 * 0-based going in and out; the short date "YYYY/MM/DD" has a 1-based month.
 */
public class PersianCalendar {

    /** The field of addPersianDate that steps whole days. */
    public static final int DATE = Calendar.DATE;

    private static final ULocale PERSIAN = new ULocale("fa_IR@calendar=persian");

    private final Calendar calendar = Calendar.getInstance(PERSIAN);

    /** Now. */
    public PersianCalendar() {
        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    public void setPersianDate(int year, int month, int day) {
        calendar.set(year, month, day);
    }

    public void addPersianDate(int field, int amount) {
        calendar.add(field, amount);
    }

    public int getPersianYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getPersianMonth() {
        return calendar.get(Calendar.MONTH);
    }

    public int getPersianDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public String getPersianShortDate() {
        return String.format(Locale.US, "%04d/%02d/%02d", getPersianYear(), getPersianMonth() + 1, getPersianDay());
    }

    public String getPersianMonthName() {
        return symbols().getMonths(DateFormatSymbols.STANDALONE, DateFormatSymbols.WIDE)[getPersianMonth()];
    }

    public String getPersianWeekDayName() {
        return symbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
    }

    private DateFormatSymbols symbols() {
        return new DateFormatSymbols(calendar, PERSIAN);
    }
}
