/*
 * Provides calendar checks for whether a time falls in the current week or year, and formats a
 * second count as hours, minutes and seconds.
 */
package com.tellerel.chargingrattan.tools;

import java.util.Calendar;

/**
 * 时间工具
 */
public class TimeUtils {

    /** 是否本周 */
    public static boolean isThisWeek(long millis) {
        // Both calendars use the default time zone and locale, so the week's first day follows the
        // locale.
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // 周跨年时按本周第一天比较
        now.set(Calendar.DAY_OF_WEEK, now.getFirstDayOfWeek());
        time.set(Calendar.DAY_OF_WEEK, time.getFirstDayOfWeek());
        // Matching year and day of year after the shift means both instants share a week start.
        // For example, in a locale whose weeks start on Sunday, a Tuesday and the following
        // Saturday both map to the same Sunday.
        return now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
    }

    /** 是否今年 */
    public static boolean isThisYear(long millis) {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Compares only the calendar year in the default time zone.
        return time.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
    }

    /** 秒数转为x小时x分x秒，高位为0时省略 */
    public static String formatSecond(double seconds) {
        // Fractions are dropped before splitting, so 3725.9 gives 3725 seconds, which is 1 hour, 2
        // minutes and 5 seconds.
        long total = (long) seconds;
        long hours = total / 3600;
        long minutes = total % 3600 / 60;
        long secs = total % 60;
        // Only leading zero units are omitted: 65 gives "1分5秒", while 3600 gives "1小时0分0秒" because
        // inner zeros are kept.
        if (hours > 0) {
            return hours + "小时" + minutes + "分" + secs + "秒";
        } else if (minutes > 0) {
            return minutes + "分" + secs + "秒";
        }
        return secs + "秒";
    }
}
