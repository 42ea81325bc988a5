/*
 * Formats times with one shared "yyyy-MM-dd HH:mm:ss" pattern and turns parsed timestamps into
 * relative Chinese labels such as minutes, hours or days ago.
 */
package com.ixdalio.rx.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtils {
    private static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public static String getTime(long time) {
        return DEFAULT_DATE_FORMAT.format(new Date(time));
    }

    public static String getDateTimeDescription(String str) {
        // Null or empty input is returned unchanged, and so is text that fails to parse.
        if (TextUtils.isEmpty(str)) {
            return str;
        }
        Date date = null;
        try {
            date = DEFAULT_DATE_FORMAT.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return str;
        }

        // Elapsed whole seconds; each step divides and returns at the first unit that fits, e.g.
        // 7,200 s becomes 120 minutes, then 2 hours, giving "2小时前".
        long delta = (new Date().getTime() - date.getTime()) / 1000;
        if (delta < 60) {
            return "刚刚";
        }

        delta = delta / 60;
        if (delta < 60) {
            return delta + "分钟前";
        }

        delta = delta / 60;
        if (delta < 24) {
            return delta + "小时前";
        }

        delta = delta / 24;
        if (delta < 3) {
            return delta + "天前";
        }

        // Three days or older returns the text before the first space, the yyyy-MM-dd part of the
        // input.
        String[] times = str.split(" ");
        return times[0];
    }

    public static String getShortTimeStr(long time) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        // Formatting in GMT makes the value read as a duration: 3,725,000 ms gives "01:02:05" on
        // any device time zone, and it wraps after 24 hours.
        timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
        return timeFormat.format(time);
    }
}
