// Stand-in for material-calendarview's CalendarDay: one day as year, month and day of month.
// As in the 1.4.x library the app was written against, the month is 0-based like
// java.util.Calendar (January is 0).
package com.prolificinteractive.materialcalendarview;

public final class CalendarDay {
    private final int year;
    private final int month;
    private final int day;

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public int getYear() {
        return year;
    }

    /** 0 for January up to 11 for December. */
    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }
}
