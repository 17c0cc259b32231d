/*
 * Formats server timestamps, given as text in seconds, into local date-time strings.
 */
package com.jm.jy.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具：服务器时间为秒数。
 */
public class DateUtils {

    /**
     * 秒数转为 "yyyy-MM-dd HH:mm"，如 "1700000000"（东八区）为 "2023-11-15 06:13"。
     * 不是数字的文字抛出 NumberFormatException。
     */
    public static String getTime(String time) {
        long seconds = Long.parseLong(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Multiplying a long by 1000 gives the milliseconds Date expects, without int overflow.
        return format.format(new Date(seconds * 1000));
    }
}
