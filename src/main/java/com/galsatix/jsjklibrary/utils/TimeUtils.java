/*
 * Parses and formats dates with the given patterns under the Chinese locale, and measures the gap
 * between two dates in whole seconds.
 */
package com.galsatix.jsjklibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 无分隔符的日期时间格式，如 20240501083000
     */
    public static final String DEFAULT_DATE_NODOT_FORMAT = "yyyyMMddHHmmss";
    public static final String DATE_FORMAT_DATE = "yyyy-MM-dd";

    public static Date stringFormatToDate(String time, String format) throws ParseException {
        // Each call creates its own SimpleDateFormat, so no formatter is shared between threads;
        // text that does not match the pattern throws ParseException.
        return new SimpleDateFormat(format, Locale.CHINA).parse(time);
    }

    /**
     * 毫秒时间戳按格式转成字符串
     */
    public static String getTime(long timeInMillis, String format) {
        return new SimpleDateFormat(format, Locale.CHINA).format(new Date(timeInMillis));
    }

    /**
     * 两个时间相减（date - subtrahend），单位：秒
     */
    public static int subtractDateForSecond(Date date, Date subtrahend) {
        // Division truncates toward zero, e.g. 1500 ms gives 1 and -1500 ms gives -1; the int cast
        // holds gaps up to about 68 years.
        return (int) ((date.getTime() - subtrahend.getTime()) / 1000);
    }
}
