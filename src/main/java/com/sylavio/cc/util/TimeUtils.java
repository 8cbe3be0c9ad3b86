/*
 * Turns epoch-second strings into formatted dates and remaining-time text. Every formatter ends in
 * formatMillisWithPattern, which uses Locale.CHINA and the default time zone; the string parsers
 * fall back to the current time on non-numeric text, while toSeconds falls back to 0.
 */
package com.sylavio.cc.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * @param seconds seconds since 1970-1-1
     * @return a string formatted like "yyyy-MM-dd"
     */
    @Deprecated
    public static String formatSecondsAsDate(long seconds) {
        return formatMillisWithPattern("yyyy-MM-dd", 1000L * seconds);
    }

    @Deprecated
    public static String formatSecondsStringAsDate(String seconds) {
        long ms;
        try {
            ms = Long.parseLong(seconds) * 1000L;
        } catch (Exception e) {
            ms = System.currentTimeMillis();
        }
        return formatMillisWithPattern("yyyy-MM-dd", ms);
    }

    @Deprecated
    public static String formatSecondsAsMonthDay(String seconds) {
        long ms;
        try {
            ms = Long.parseLong(seconds) * 1000L;
        } catch (Exception e) {
            ms = System.currentTimeMillis();
        }
        return formatMillisWithPattern("MM月dd日", ms);
    }

    public static String formatSecondsWithPattern(String pattern, String seconds) {
        long ms;
        try {
            ms = Long.parseLong(seconds) * 1000L;
        } catch (Exception e) {
            ms = System.currentTimeMillis();
        }
        return formatMillisWithPattern(pattern, ms);
    }

    public static String formatMillisWithPattern(String pattern, long millis) {
        Date d = new Date();
        d.setTime(millis);
        // A new SimpleDateFormat is made on each call, so no formatter is shared between calls.
        DateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        return format.format(d);
    }

    public static String formatSecondsSmart(String seconds) {
        long ms;
        try {
            ms = Long.parseLong(seconds) * 1000L;
        } catch (NumberFormatException e) {
            ms = System.currentTimeMillis();
        }
        // Times today show hour and minute, other days month and day, with no year.
        if (DateUtils.isToday(ms)) {
            return formatMillisWithPattern("HH:mm", ms);
        } else {
            return formatMillisWithPattern("MM月dd日", ms);
        }
    }

    /**
     * Epoch seconds held in a string; null or unparsable input gives 0.
     */
    public static long toSeconds(String seconds) {
        try {
            // Surrounding spaces are trimmed; null makes trim throw, which is caught like any
            // failure and gives 0.
            return Long.parseLong(seconds.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Time left until the given epoch seconds, e.g. "2天3小时15分"; "已结束" once it has passed.
     */
    public static String formatRemaining(String endSeconds) {
        // Unparsable input becomes 0, so it reads as long past and gives the ended text.
        long left = toSeconds(endSeconds) - System.currentTimeMillis() / 1000;
        if (left <= 0) {
            return "已结束";
        }
        // For 184500 seconds left: 2 days; 184500 % 86400 = 11700, / 3600 = 3 hours; 184500 % 3600
        // = 900, / 60 = 15 minutes, giving 2天3小时15分.
        long days = left / 86400;
        long hours = left % 86400 / 3600;
        long minutes = left % 3600 / 60;
        if (days > 0) {
            return days + "天" + hours + "小时" + minutes + "分";
        }
        if (hours > 0) {
            return hours + "小时" + minutes + "分";
        }
        // Under a minute left still shows 1分, so only a passed end reads as ended.
        return Math.max(minutes, 1) + "分";
    }

}
