package com.centit.support.algorithm;

// Stands in for the com.centit library class of this name; holds only what this project calls.

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;

public abstract class DatetimeOpt {

    public static Date currentUtilDate() {
        return new Date();
    }

    /**
     * Midnight of the given day; month is 1-based (12 = December).
     */
    public static Date createUtilDate(int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day);
        return cal.getTime();
    }

    private static Date add(Date d, int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(field, amount);
        return cal.getTime();
    }

    public static Date addMonths(Date d, int months) {
        return add(d, Calendar.MONTH, months);
    }

    public static Date addDays(Date d, int days) {
        return add(d, Calendar.DATE, days);
    }

    public static Date addMinutes(Date d, int minutes) {
        return add(d, Calendar.MINUTE, minutes);
    }

    public static Date addSeconds(Date d, int seconds) {
        return add(d, Calendar.SECOND, seconds);
    }

    /**
     * The number of calendar days between the two dates, whichever comes first.
     */
    public static int calcSpanDays(Date a, Date b) {
        ZoneId zone = ZoneId.systemDefault();
        LocalDate dayA = a.toInstant().atZone(zone).toLocalDate();
        LocalDate dayB = b.toInstant().atZone(zone).toLocalDate();
        return (int) Math.abs(ChronoUnit.DAYS.between(dayA, dayB));
    }

    /**
     * Dates (SQL timestamps included) and LocalDateTime values; null for anything else.
     */
    public static Date castObjectToDate(Object obj) {
        if (obj instanceof Date date) {
            return new Date(date.getTime());
        }
        if (obj instanceof LocalDateTime ldt) {
            return Date.from(ldt.atZone(ZoneId.systemDefault()).toInstant());
        }
        return null;
    }

    /**
     * yyyy-MM-dd HH:mm:ss, without the seconds when they are 0 and without the time at midnight.
     */
    public static String convertDateToSmartString(Date d) {
        if (d == null) {
            return "";
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        String pattern = "yyyy-MM-dd HH:mm:ss";
        if (cal.get(Calendar.SECOND) == 0) {
            pattern = (cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0)
                ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern).format(d);
    }
}
