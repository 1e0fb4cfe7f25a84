package com.minevex.qiwei.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Text and date-string helpers. Every long time value is in epoch milliseconds.
 */
public class StringUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * True for null, "" and text of blanks only.
     */
    public static boolean isEmpty(CharSequence text) {
        if (text == null) {
            return true;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * "yyyy-MM-dd HH:mm", e.g. "2016-03-08 09:05".
     */
    public static String getDateStrFromLong(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    /**
     * "yyyy-MM-dd": the day, used as a section name that sorts in date order.
     */
    public static String getDateStrFromLong2(long time) {
        return format("yyyy-MM-dd", time);
    }

    /**
     * "yyyy年MM月dd日".
     */
    public static String getDateStrFromLong3(long time) {
        return format("yyyy年MM月dd日", time);
    }

    /**
     * The weekday of a "yyyy-MM-dd" date, e.g. "2016-03-08" gives "星期二"; other text gives "".
     */
    public static String getWeekDay(String date) {
        if (isEmpty(date)) {
            return "";
        }
        try {
            Date day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(day);
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * How long ago: "刚刚", "5分钟前", "3小时前", "昨天", "4天前", then the date "yyyy-MM-dd".
     */
    public static String friendlyTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        }
        Calendar today = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        int days = daysBetween(then, today);
        if (days == 0) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        if (days == 1) {
            return "昨天";
        }
        if (days < 7) {
            return days + "天前";
        }
        return getDateStrFromLong2(time);
    }

    /**
     * The items joined with ",", e.g. [a, b, c] gives "a,b,c".
     */
    public static String listToString(List<String> list) {
        StringBuilder sb = new StringBuilder();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append(list.get(i));
            }
        }
        return sb.toString();
    }

    /**
     * Whole calendar days from the day of "from" to the day of "to".
     */
    static int daysBetween(Calendar from, Calendar to) {
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        for (Calendar c : new Calendar[]{a, b}) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return (int) Math.round((b.getTimeInMillis() - a.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
