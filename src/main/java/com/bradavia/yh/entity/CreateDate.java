/*
 * Holds a set of long values for date and time parts, each written and read by its own setter and
 * getter with no checks or conversions. The fields are independent: setting time does not update
 * year, month, day or the others, and setting those does not update time, so keeping them
 * consistent is left to the caller. Every field starts at zero.
 */
package com.bradavia.yh.entity;

public class CreateDate{
    private long date;
    private long day;
    private long hours;
    private long minutes;
    private long month;
    /**
     * nanos is a long like the rest, so no range such as 0 to 999999999 is enforced when it is
     * set.
     */
    private long nanos;
    private long seconds;
    private long time;
    private long timezoneOffset;
    private long year;
    public void setDate(long date) {
        this.date = date;
    }
    public long getDate() {
        return date;
    }

    public void setDay(long day) {
        this.day = day;
    }
    public long getDay() {
        return day;
    }

    public void setHours(long hours) {
        this.hours = hours;
    }
    public long getHours() {
        return hours;
    }

    public void setMinutes(long minutes) {
        this.minutes = minutes;
    }
    public long getMinutes() {
        return minutes;
    }

    public void setMonth(long month) {
        this.month = month;
    }
    public long getMonth() {
        return month;
    }
    public void setNanos(long nanos) {
        this.nanos = nanos;
    }
    public long getNanos() {
        return nanos;
    }
    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
    public long getSeconds() {
        return seconds;
    }
    public void setTime(long time) {
        this.time = time;
    }
    public long getTime() {
        return time;
    }
    public void setTimezoneOffset(long timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }
    public long getTimezoneOffset() {
        return timezoneOffset;
    }
    public void setYear(long year) {
        this.year = year;
    }
    public long getYear() {
        return year;
    }

}
