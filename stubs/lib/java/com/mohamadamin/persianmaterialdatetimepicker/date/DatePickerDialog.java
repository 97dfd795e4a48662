/*
 * The user picks the date on three number wheels in a platform alert dialog. The
 * PersianMaterialDateTimePicker library's dialog instead shows a month grid of days and a
 * scrolling list of years, so this stub offers a narrower and plainer choice than the library
 * does.
 */
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

/**
 * Stand-in for the PersianMaterialDateTimePicker library's DatePickerDialog (no registry serves
 * it here), written from the app's callers only: a platform DialogFragment in which the user picks
 * a Persian year (this one or the next), month and day; OK hands the date to the listener with a
 * 0-based month. The dark theme is the platform's dark alert theme.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private boolean themeDark;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    public void setThemeDark(boolean themeDark) {
        this.themeDark = themeDark;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        final NumberPicker yearPicker = picker(context, year, year + 1, year);
        final NumberPicker monthPicker = picker(context, 0, 11, month);
        final NumberPicker dayPicker = picker(context, 1, 31, day);

        String[] monthNames = new String[12];
        PersianCalendar calendar = new PersianCalendar();
        for (int m = 0; m < 12; m++) {
            calendar.setPersianDate(year, m, 1);
            monthNames[m] = calendar.getPersianMonthName();
        }
        monthPicker.setDisplayedValues(monthNames);

        NumberPicker.OnValueChangeListener monthLength = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                // The last day of the month is the day before the first of the next one.
                PersianCalendar last = new PersianCalendar();
                last.setPersianDate(yearPicker.getValue(), monthPicker.getValue() + 1, 1);
                last.addPersianDate(PersianCalendar.DATE, -1);
                dayPicker.setMaxValue(last.getPersianDay());
            }
        };
        yearPicker.setOnValueChangedListener(monthLength);
        monthPicker.setOnValueChangedListener(monthLength);
        monthLength.onValueChange(monthPicker, month, month);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.HORIZONTAL);
        pickers.addView(yearPicker);
        pickers.addView(monthPicker);
        pickers.addView(dayPicker);

        return new AlertDialog.Builder(context,
                themeDark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setView(pickers)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(DatePickerDialog.this, yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        return picker;
    }
}
