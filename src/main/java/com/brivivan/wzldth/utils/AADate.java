/*
 * Formats the current time or a given epoch-millisecond value with a caller-supplied pattern. It
 * also parses two strings with one shared pattern and returns their difference in whole seconds or
 * whole minutes.
 */
package com.brivivan.wzldth.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AADate {

    public static String getCurrentTime(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    public static String getStrFroDate(String format, long millis) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * 两个时间相差的秒数（a - b），解析失败返回0
     */
    public static int getDateBetwSecs(String format, String a, String b) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            // Both strings must fit the same pattern. A parse failure or a null string is caught
            // and yields 0, so a result of 0 can also mean the two times are equal.
            long diff = sdf.parse(a).getTime() - sdf.parse(b).getTime();
            // Division truncates toward zero, so a 1999 ms difference gives 1 second and a -1999
            // ms difference gives -1.
            return (int) (diff / 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 两个时间相差的分钟数（a - b），解析失败返回0
     */
    public static long getDateBetwMins(String format, String a, String b) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
            long diff = sdf.parse(a).getTime() - sdf.parse(b).getTime();
            // 60 * 1000 ms is one minute; integer division drops the remainder, so 90000 ms gives
            // 1 and -90000 ms gives -1.
            return diff / (60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
