// Stand-in for com.haibin.calendarview.Calendar of CalendarView 3.x (com.haibin:calendarview, not on Maven Central):
// only the members the app uses. One day of the calendar: year, month (1-12) and day.
package com.haibin.calendarview;

import java.io.Serializable;

public class Calendar implements Serializable {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private int year;
    private int month;
    private int day;

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /** The start of this day, local time. */
    public long getTimeInMillis() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis();
    }

    /** Days from the other day to this one (positive when this one is later). */
    public int differ(Calendar calendar) {
        if (calendar == null) {
            return Integer.MIN_VALUE;
        }
        return (int) Math.round((getTimeInMillis() - calendar.getTimeInMillis()) / (double) DAY_MILLIS);
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
