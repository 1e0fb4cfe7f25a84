/*
 * Date helpers that convert between epoch-millisecond timestamps, "yyyy-MM"/"yyyy-MM-dd" strings
 * and calendar fields, plus Monday-to-Sunday week tables per year. The week tables are built by
 * getWeeksDataInfoForYear, grouped per year by getLatestYearsWeekInfo and getFutureYearsWeekInfo,
 * and cached in yearWeekInfos. initYearWeekInfos fills that cache on a background thread, and
 * getWeekDataInfoByTimestamp fills it itself if it is still empty. Both paths lock on the class,
 * so the ten-year table is built once even when they race.
 */
package com.minevex.qiwei.utils;

import com.minevex.qiwei.widget.CreateWorkLogWeekSelectItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;

public class MyDateUtils {

    /**
     * Cache of ten years of week tables, oldest year first; null until the first fill. It is
     * volatile so a list assigned by one thread is seen complete by readers on other threads.
     */
    public static volatile ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> yearWeekInfos;

    /**
     * 初始化生成一周一组的数据
     */
    public static void initYearWeekInfos() {
        // Returns at once; the table becomes visible in yearWeekInfos only after the thread
        // finishes, and callers reading earlier build it themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (MyDateUtils.class) {
                    yearWeekInfos = getLatestYearsWeekInfo(10);
                }
            }
        }).start();
    }

    /**
     * 获取当前的时间戳
     */
    public static long getCurrentTimeStamp() {
        Date date = new Date();
        return date.getTime();

    }

    /**
     * 获取当前月的第一天的时间戳
     */
    public static long getFirstDayInCurrentMonthTimeStamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 返回yyyy-MM偏移monthOffset个月后对应的第一天的时间戳
     */
    public static long getStartTimeStamp(String time, int monthOffset) {
        String pattern = "yyyy-MM";
        // A new formatter per call keeps threads apart, since SimpleDateFormat holds mutable parse
        // state.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        // Stays 0 when parsing fails, so 0 is the failure result.
        long startTimeStamp = 0;
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
            // Calendar is lenient, so out-of-range months carry into the year: month 11 with
            // offset 3 sets index 13, which becomes month 2 of the next year; negative offsets
            // borrow the same way.
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + monthOffset);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTimeStamp = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTimeStamp;
    }

    /**
     * 返回yyyy-MM-dd对应的当天0点的时间戳
     */
    public static long getStartTimeStamp(String time) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        long startTimeStamp = 0;
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
            // The parsed date is already local midnight, so the hour is 0 without being set.
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTimeStamp = calendar.getTimeInMillis();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTimeStamp;
    }

    /**
     * 返回当前月偏移offset个月后的月份
     */
    public static String getMonth(int offset) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            // The current year and month are rebuilt as text and parsed back, which leaves the
            // calendar on day 1. Starting from day 1 keeps the month shift below from spilling a
            // day 31 into the month after.
            Date date = sdf.parse((new Date().getYear() + 1900) + "-" + (new Date().getMonth() + 1));
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + offset);
        // Adds 1 to the zero-based month and has no zero padding: in month 1, offset -1 gives
        // "12", and getYear(-1) gives the previous year.
        return String.valueOf(calendar.get(Calendar.MONTH) + 1);
    }

    /**
     * 返回当前月偏移offset个月后的年份
     */
    public static String getYear(int offset) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        try {
            Date date = sdf.parse((new Date().getYear() + 1900) + "-" + (new Date().getMonth() + 1));
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + offset);
        return String.valueOf(calendar.get(Calendar.YEAR));
    }

    /**
     * 返回yyyy-MM对应的月份
     */
    public static String getMonth(String time) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        // Stays null when parsing fails; getYear(String) has the same rule.
        String month = null;
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
            month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return month;
    }

    /**
     * 返回yyyy-MM对应的年份
     */
    public static String getYear(String time) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        Calendar calendar = Calendar.getInstance();
        String year = null;
        try {
            Date date = sdf.parse(time);
            calendar.setTime(date);
            year = String.valueOf(calendar.get(Calendar.YEAR));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return year;
    }

    /**
     * 传入时间戳，按照yyyy-MM-dd输出完整的日期
     */
    public static String getFullDate(long milliSecond) {
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(milliSecond));
    }

    /**
     * 传入时间戳，按照传入的参数pattern输出完整的日期
     */
    public static String getFullDateWithString(long milliSecond, String pattern) {
        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(milliSecond));
    }

    /**
     * 传入时间戳，按照MM-dd输出完整的日期
     */
    public static String getMonthAndDayDate(long milliSecond) {
        String pattern = "MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(milliSecond));
    }

    /**
     * 传入时间戳，按照yyyy-MM输出完整的日期
     */
    public static String getYearMonthDate(long milliSecond) {
        String pattern = "yyyy-MM";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(milliSecond));
    }

    /**
     * 返回今天0点的时间戳
     */
    public static long getTodayStartTimestamp() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * 返回今天最后一毫秒的时间戳
     */
    public static long getTodayEndTimestamp() {
        long startTimestamp = getTodayStartTimestamp();
        // 86,400,000 ms in a day minus 1 gives 86,399,999, so the result is the last millisecond
        // of today, not the next midnight.
        final int ONE_DAY_MILLISECOND = 24 * 60 * 60 * 1000 - 1;
        return startTimestamp + ONE_DAY_MILLISECOND;
    }

    /**
     * 包含当前年在内的前nYears年的每周数据
     */
    public static ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> getLatestYearsWeekInfo(int nYears) {
        ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> yearWeekInfos = new ArrayList<>();
        final DateTime nowDateTime = DateTime.now();
        int year = nowDateTime.getYear();
        // Counts down from nYears - 1 so the list runs oldest to newest: with 10 it covers the
        // current year minus 9 through the current year. nYears of 0 or less returns an empty
        // list.
        for (int gap = nYears - 1; gap >= 0; gap--) {
            int tempYear = year - gap;
            CreateWorkLogWeekSelectItem.YearWeekInfo yearWeekInfo = new CreateWorkLogWeekSelectItem.YearWeekInfo();
            yearWeekInfo.year = tempYear;
            yearWeekInfo.weekDataInfos = getWeeksDataInfoForYear(yearWeekInfo.year);
            yearWeekInfos.add(yearWeekInfo);
        }
        return yearWeekInfos;
    }

    /**
     * 当前年之后的nYears年的每周数据(不包含当前年)
     */
    public static ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> getFutureYearsWeekInfo(int nYears) {
        ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> yearWeekInfos = new ArrayList<>();
        final DateTime nowDateTime = DateTime.now();
        int year = nowDateTime.getYear();
        // Starts at 1 so the current year is left out; nYears of 0 or less returns an empty list.
        for (int index = 1; index <= nYears; index++) {
            int tempYear = year + index;
            CreateWorkLogWeekSelectItem.YearWeekInfo yearWeekInfo = new CreateWorkLogWeekSelectItem.YearWeekInfo();
            yearWeekInfo.year = tempYear;
            yearWeekInfo.weekDataInfos = getWeeksDataInfoForYear(yearWeekInfo.year);
            yearWeekInfos.add(yearWeekInfo);
        }
        return yearWeekInfos;
    }

    /**
     * 返回year年中的每一周的起始日期
     */
    public static ArrayList<CreateWorkLogWeekSelectItem.WeekDataInfo> getWeeksDataInfoForYear(int year) {
        ArrayList<CreateWorkLogWeekSelectItem.WeekDataInfo> weekDataInfos = new ArrayList<>();
        int daysBetweenWeek = 6;
        int weekNumber = 1;
        //The start datatime
        DateTime startDateTime = DateTime.parse(year + "-" + 1 + "-" + 1);
        // Joda numbers weekdays from Monday = 1 to Sunday = 7, so subtracting dayOfWeek - 1 moves
        // back to the Monday on or before January 1. If January 1 is a Thursday (4), the first
        // week starts three days earlier, in the previous year.
        int dayOfWeek = startDateTime.getDayOfWeek();
        startDateTime = startDateTime.plusDays(-(dayOfWeek - 1));
        // Adding 6 days to a Monday gives the Sunday that closes the week.
        DateTime endDateTime = startDateTime.plusDays(daysBetweenWeek);

        CreateWorkLogWeekSelectItem.WeekDataInfo firstWeekDataInfo = new CreateWorkLogWeekSelectItem.WeekDataInfo();
        firstWeekDataInfo.startYear = startDateTime.getYear();
        firstWeekDataInfo.startMonth = startDateTime.getMonthOfYear();
        firstWeekDataInfo.startDay = startDateTime.getDayOfMonth();
        firstWeekDataInfo.endYear = endDateTime.getYear();
        firstWeekDataInfo.endMonth = endDateTime.getMonthOfYear();
        firstWeekDataInfo.endDay = endDateTime.getDayOfMonth();
        firstWeekDataInfo.weekNumber = weekNumber;

        weekDataInfos.add(firstWeekDataInfo);
        // Loops while the week's Sunday is before December 31 at midnight, so the last week ends
        // on or after December 31 and may finish in the next year. A year yields 53 or 54 weeks,
        // and a week spanning New Year appears in both years' lists.
        while (endDateTime.getMillis() < DateTime.parse(year + "-" + 12 + "-" + 31).getMillis()) {
            // Each new week starts the day after the previous Sunday, so weeks are contiguous and
            // do not overlap within one year.
            startDateTime = endDateTime.plusDays(1);
            endDateTime = startDateTime.plusDays(daysBetweenWeek);
            weekNumber++;

            CreateWorkLogWeekSelectItem.WeekDataInfo weekDataInfo = new CreateWorkLogWeekSelectItem.WeekDataInfo();
            weekDataInfo.startYear = startDateTime.getYear();
            weekDataInfo.startMonth = startDateTime.getMonthOfYear();
            weekDataInfo.startDay = startDateTime.getDayOfMonth();
            weekDataInfo.endYear = endDateTime.getYear();
            weekDataInfo.endMonth = endDateTime.getMonthOfYear();
            weekDataInfo.endDay = endDateTime.getDayOfMonth();
            weekDataInfo.weekNumber = weekNumber;

            weekDataInfos.add(weekDataInfo);
        }
        return weekDataInfos;
    }

    /**
     * 根据传入的时间戳，循环遍历yearWeekInfos，找到相应的WeekDataInfo，并返回
     */
    public static CreateWorkLogWeekSelectItem.WeekDataInfo getWeekDataInfoByTimestamp(long selectedTimestamp) {
        // Reads the volatile field once into a local so the checks and the lookup below all use
        // the same list, even if another thread assigns the field meanwhile.
        ArrayList<CreateWorkLogWeekSelectItem.YearWeekInfo> infos = yearWeekInfos;
        if (infos == null) {
            synchronized (MyDateUtils.class) {
                infos = yearWeekInfos;
                // Checked again under the lock because initYearWeekInfos or another caller may
                // have filled the cache while this thread waited.
                if (infos == null) {
                    infos = getLatestYearsWeekInfo(10);
                    yearWeekInfos = infos;
                }
            }
        }
        CreateWorkLogWeekSelectItem.WeekDataInfo weekDataInfo = null;
        DateTime dateTime = new DateTime(selectedTimestamp);
        int year = dateTime.getYear();
        //首先是找到对应的年
        CreateWorkLogWeekSelectItem.YearWeekInfo yearWeekInfo = infos.get(0);
        for (int index = 0; index < infos.size(); index++) {
            if (infos.get(index).year == year) {
                yearWeekInfo = infos.get(index);
                break;
            }
        }
        //然后是找到对应的周
        for (CreateWorkLogWeekSelectItem.WeekDataInfo tempWeekDataInfo : yearWeekInfo.weekDataInfos) {
            // Both bounds are inclusive. If no week covers the timestamp, the loop finishes and
            // the method returns null.
            if ((selectedTimestamp >= tempWeekDataInfo.getStartTimestamp()) && (selectedTimestamp <= tempWeekDataInfo.getEndTimestamp())) {
                weekDataInfo = tempWeekDataInfo;
                break;
            }
        }
        return weekDataInfo;
    }


    /**
     * 返回包含当前年在内的前nYears年的年份ArrayList(从早到晚)
     */
    public static ArrayList<String> getLatestYears(int nYears) {
        ArrayList<String> years = new ArrayList<>();
        final DateTime nowDateTime = DateTime.now();
        int year = nowDateTime.getYear();

        // Same countdown as getLatestYearsWeekInfo, so the years come out as strings in ascending
        // order.
        for (int index = nYears - 1; index >= 0; index--) {
            int tempYear = year - index;
            years.add(tempYear + "");
        }
        return years;
    }

    /**
     * 返回当前年之后的未来nYears年(不包含当前年)
     */
    public static ArrayList<String> getFutureYears(int nYears) {
        ArrayList<String> years = new ArrayList<>();
        final DateTime nowDateTime = DateTime.now();
        int year = nowDateTime.getYear();

        // Counts from the year after the current one through the current year plus nYears.
        for (int index = 1; index <= nYears; index++) {
            int tempYear = year + index;
            years.add(tempYear + "");
        }
        return years;
    }
}
