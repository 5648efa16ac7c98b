package com.garsarel.yikeedu.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Format types: 1 = "yyyy-MM-dd HH:mm:ss", 2 = "yyyy-MM-dd", 3 = "HH:mm".
 */
public class CalendarUtils {

    private static String getPattern(int type) {
        switch (type) {
            case 2:
                return "yyyy-MM-dd";
            case 3:
                return "HH:mm";
            default:
                return "yyyy-MM-dd HH:mm:ss";
        }
    }

    // now, to the precision of the given format type
    public static Calendar getCurrentDate(int type) {
        Calendar now = Calendar.getInstance();
        return stringConvertCalendar(calendarConvertString(now, type), type);
    }

    public static String calendarConvertString(Calendar calendar, int type) {
        return new SimpleDateFormat(getPattern(type), Locale.getDefault()).format(calendar.getTime());
    }

    public static String getDateToString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Reads a time written in the given format type, or as milliseconds. Unreadable text gives
     * the start of 1970, so sorting still works.
     */
    public static Calendar stringConvertCalendar(String str, int type) {
        Calendar calendar = Calendar.getInstance();
        Date date = parse(str, getPattern(type));
        calendar.setTime(date == null ? new Date(0) : date);
        return calendar;
    }

    /**
     * Display form of a time given as "yyyy-MM-dd HH:mm:ss" or as milliseconds: "MM-dd HH:mm"
     * within the current year, else "yyyy-MM-dd". Unreadable text is returned as it is.
     */
    public static String fortmatTimes(String times) {
        Date date = parse(times, getPattern(1));
        if (date == null) {
            return times == null ? "" : times;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        if (calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return getDateToString(date.getTime(), "MM-dd HH:mm");
        }
        return getDateToString(date.getTime(), "yyyy-MM-dd");
    }

    // null when the text is neither in the pattern nor a number of milliseconds
    private static Date parse(String str, String pattern) {
        if (str == null) {
            return null;
        }
        String s = str.trim();
        if (s.isEmpty()) {
            return null;
        }
        if (s.matches("\\d+")) {
            return new Date(Long.parseLong(s));
        }
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
