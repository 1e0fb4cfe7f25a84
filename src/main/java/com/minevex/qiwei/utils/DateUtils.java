package com.minevex.qiwei.utils;

import java.util.Calendar;

public class DateUtils {

    /**
     * Days in the month, month counted from 1: (2016, 2) gives 29, (2015, 2) gives 28.
     */
    public static int calculateDaysInMonth(Integer year, Integer month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
