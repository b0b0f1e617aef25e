package com.evdarex.sliao.util;

import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.sliao.R;

import java.util.Calendar;

/**
 * Dates as the lists and pickers show them.
 */
public class TimeUtil {
    /**
     * The day of a "yyyy-MM-dd" text, for a date picker.
     */
    public static Calendar getStringToCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.string2Date(date, "yyyy-MM-dd"));
        return calendar;
    }

    /**
     * How long ago a time (ms) was, as a list shows it: the clock time today, "Yesterday", the day
     * this year, the full date before.
     */
    public static String getTimeDifference(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
            return TimeUtils.millis2String(time, "yyyy-MM-dd");
        }
        int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        if (days == 0) {
            return TimeUtils.millis2String(time, "HH:mm");
        }
        if (days == 1) {
            return Utils.getApp().getString(R.string.app_start_time_yesterday);
        }
        return TimeUtils.millis2String(time, "MM-dd");
    }
}
