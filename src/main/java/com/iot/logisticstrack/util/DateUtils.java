/*
 * Formats dates and durations as text and computes day bounds. Calendar.getInstance works in the
 * device's default time zone, so clearTime and endTime find the start and end of the day in that
 * zone.
 */
package com.iot.logisticstrack.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 日期转字符串（yyyy-MM-dd HH:mm:ss），null时返回""
     */
    public static String date2String(Date date) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat is made on each call because the class is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }

    /**
     * 获取当天开始时间（00:00:00.000）
     */
    public static Date clearTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * 获取当天结束时间（23:59:59.999）
     */
    public static Date endTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(clearTime(date));
        // Midnight of the next day minus one millisecond is the last instant of the given day;
        // Calendar handles month and year ends.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MILLISECOND, -1);
        return calendar.getTime();
    }

    /**
     * 时长（毫秒）转字符串，如"1小时5分钟"、"5分钟"、"30秒"：
     * 跳过开头为0的部分，其后为0的部分也不显示；不足1秒为"0秒"
     */
    public static String timeToString(long durationMillis) {
        // Negative input counts as 0. Example: 3905000 ms is 3905 s, which gives 1, 5 and 5, so
        // the text is 1小时5分钟5秒; 3605000 ms gives 1小时5秒, and 999 ms gives 0秒.
        long totalSeconds = Math.max(durationMillis, 0) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = totalSeconds % 3600 / 60;
        long seconds = totalSeconds % 60;
        StringBuilder builder = new StringBuilder();
        if (hours > 0) {
            builder.append(hours).append("小时");
        }
        if (minutes > 0) {
            builder.append(minutes).append("分钟");
        }
        if (seconds > 0 || builder.length() == 0) {
            builder.append(seconds).append("秒");
        }
        return builder.toString();
    }
}
