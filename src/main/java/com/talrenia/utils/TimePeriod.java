/*
 * Turns two millisecond timestamps into a short Chinese description of how long ago the start was.
 * initTimePeriod must run first, because it fills the fields that getPeriodDescription and
 * getDateDescription read. parseTimeToPeriod does this for a "yyyy-MM-dd" date measured against
 * the current time. parseTime formats a timestamp string after handleTime pads it to 13 digits.
 */
package com.talrenia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimePeriod {

    long timeLong = 0;

    long day = 0; //时间差的天数

    long hour = 0; //时间差的小时数

    long min = 0; //时间差的分钟数

    long second = 0; //时间差的秒数

    long dateday = 0; //两个时间之间的天数差

    long start = 0; //开始时间

    long end = 0; //结束时间


    /**
    * 初始化两个时间毫秒数对应的时间差
    */
    public void initTimePeriod(Long start, Long end) {
        this.timeLong = end - start;

        // Adding the default time zone offset moves each instant to local wall-clock time before
        // dividing by one day's milliseconds. The result therefore counts local midnights crossed,
        // not elapsed 24-hour blocks: 23:50 to 00:05 the next day gives 1.
        this.dateday = (end + TimeZone.getDefault().getOffset(end)) / (1000 * 3600 * 24)
                - (start + TimeZone.getDefault().getOffset(start)) / (1000 * 3600 * 24);

        // Splits the span into whole days, hours, minutes and seconds. For example, 90,061,000 ms
        // gives 1 day, 1 hour, 1 minute and 1 second.
        this.day = this.timeLong / (1000 * 3600 * 24);

        this.hour = this.timeLong / (1000 * 3600) - this.day * 24;

        this.min = this.timeLong / (1000 * 60) - this.day * 24 * 60 - this.hour * 60;

        this.second = this.timeLong / 1000 - this.day * 24 * 60 * 60 - this.hour * 60 * 60 - this.min * 60;

        this.start = start;
        this.end = end;
    }

    /**
    * 获得两个时间毫秒数对应的时间差的大致描述
    */
    public String getPeriodDescription() {
        String des = "";
        // Calendar days are checked first, so a span that crosses midnight reads as yesterday even
        // if it is only minutes long. A span under one second, or a negative span, leaves the
        // empty string.
        if (this.dateday >= 3) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            des = parseTime(this.start + "", sdf);
        } else if (this.dateday >= 2 && this.dateday < 3) {
            des = "前天";
        } else if (this.dateday >= 1 && this.dateday < 2) {
            des = "昨天";
        } else if (this.hour >= 1) {
            des = this.hour + "小时前";
        } else if (this.min >= 1) {
            des = this.min + "分钟前";
        } else if (this.second >= 1) {
            des = this.second + "秒前";
        }

        return des;
    }

    public String getDateDescription() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        String date = parseTime(this.start + "", sdf);
        String des = "";
        if (this.dateday >= 3) {
            des = date;
        } else if (this.dateday >= 2 && this.dateday < 3) {
            des = "前天" + " - " + date;
        } else if (this.dateday >= 1 && this.dateday < 2) {
            des = "昨天" + " - " + date;
        } else {
            des = "今天" + " - " + date;
        }

        return des;
    }

    public static String parseTime(String milliseconds, SimpleDateFormat sdf) {
        Calendar calendar = Calendar.getInstance();
        // Padding lets a 10-digit seconds value be read as milliseconds. A non-numeric string
        // fails Long.parseLong and yields the empty string.
        String time0 = handleTime(milliseconds);
        String time = "";
        try {
            calendar.setTimeInMillis(Long.parseLong(time0));
        } catch (Exception e) {
            return time;
        }
        time = sdf.format(calendar.getTime());

        return time;
    }

    public static TimePeriod parseTimeToPeriod(String start) {

        TimePeriod time = new TimePeriod();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        try {
            // If parsing fails, date keeps the current time, so the resulting period is about
            // zero.
            date = sdf.parse(start);
        } catch (ParseException e1) {
            e1.printStackTrace();
        }
        time.initTimePeriod(date.getTime(), System.currentTimeMillis());

        return time;
    }

    // 补零到13位毫秒时间戳
    public static String handleTime(String time) {
        // Strings already 13 or more characters long are returned unchanged.
        int tlen = time.length();
        for (int i = tlen; i < 13; i++) {
            time += "0";
        }
        return time;
    }

}
