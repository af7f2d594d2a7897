// Stand-in for TimePickerDialog (com.jzxiang.pickerview): which fields the picker shows.
package com.jzxiang.pickerview.data;

public enum Type {
    // 年、月、日、时、分
    ALL,
    // 年、月、日
    YEAR_MONTH_DAY,
    // 时、分
    HOURS_MINS,
    // 月、日、时、分
    MONTH_DAY_HOUR_MIN,
    // 年、月
    YEAR_MONTH,
    // 年
    YEAR
}
