/*
 * Mutable holder for one chosen date. It keeps a raw date string beside its parts already split
 * out: Persian weekday, Persian month, day of month and year. Each part is stored on its own, so a
 * setter on one updates neither the others nor the raw date.
 */
package ir.ixrito.banobatpatient.models;

public class SelectedDate {
    private String Date;
    private String PersianDayOfWeek;
    private String PersianMonth;
    /**
     * The day and year are kept as strings, not numbers.
     */
    private String DayOfMonth;
    private String Year;

    public SelectedDate(String date, String persianDayOfWeek, String persianMonth, String dayOfMonth, String year) {
        Date = date;
        PersianDayOfWeek = persianDayOfWeek;
        PersianMonth = persianMonth;
        DayOfMonth = dayOfMonth;
        Year = year;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getPersianDayOfWeek() {
        return PersianDayOfWeek;
    }

    public void setPersianDayOfWeek(String persianDayOfWeek) {
        PersianDayOfWeek = persianDayOfWeek;
    }

    public String getPersianMonth() {
        return PersianMonth;
    }

    public void setPersianMonth(String persianMonth) {
        PersianMonth = persianMonth;
    }

    public String getDayOfMonth() {
        return DayOfMonth;
    }

    public void setDayOfMonth(String dayOfMonth) {
        DayOfMonth = dayOfMonth;
    }

    public String getYear() {
        return Year;
    }

    public void setYear(String year) {
        Year = year;
    }
}
