/*
 * Formats times for display: the current clock time as HH:mm:ss, and a message timestamp at one of
 * three lengths depending on how near it is to today. It also checks whether two millisecond
 * timestamps are at least five minutes apart.
 */
package com.eldaren.prints.partsmall.utils;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.app.BaseApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtils {

    /**
     * One formatter instance serves every call.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);

    /**
     * 获取当前时间, 格式为HH:mm:ss
     */
    public static String getCurrentTime(){
        return timeFormat.format(new Date());
    }

    public static boolean isTimeGapExceeded(long time1, long time2){
        // 5*60*1000 is 300000 ms, and the order of the arguments does not matter: a 299999 ms gap
        // gives false and 300000 gives true.
        return Math.abs(time1-time2)>=5*60*1000;//间隔不小于5分钟
    }

    public static String formatMessageTime(Date date) {
        Calendar messageCal = GregorianCalendar.getInstance(Locale.CHINA);
        messageCal.setTime(date);
        Calendar nowCal = GregorianCalendar.getInstance(Locale.CHINA);
        nowCal.setTime(new Date());

        int currDay = nowCal.get(Calendar.DATE);
        // Calendar.MONTH counts from 0, hence the +1 here and for the message date, giving 1 to
        // 12.
        int currMonth = nowCal.get(Calendar.MONTH) + 1;
        int currYear = nowCal.get(Calendar.YEAR);

        int year = messageCal.get(Calendar.YEAR);
        int month = messageCal.get(Calendar.MONTH) + 1;
        int day = messageCal.get(Calendar.DATE);
        int hour = messageCal.get(Calendar.HOUR_OF_DAY);
        int minute = messageCal.get(Calendar.MINUTE);
        int second = messageCal.get(Calendar.SECOND);
        // 如果是今天，只显示时间
        if (currYear == year && currMonth == month && currDay == day) {
            return BaseApplication.getInstance()
                    .getResources()
                    .getString(R.string.text_msg_format_time, padTwoDigits(hour),
                            padTwoDigits(minute), padTwoDigits(second));
        }
        // 如果不是今天，且是当年，显示日期
        else if (currYear == year) {
            return BaseApplication
                    .getInstance()
                    .getResources()
                    .getString(R.string.text_msg_format_month, month, day,
                            padTwoDigits(hour), padTwoDigits(minute), padTwoDigits(second));
        }
        // 显示年份
        else {
            return BaseApplication.getInstance().getResources().getString(R.string.text_msg_format_year,
                    year, month, day,
                    padTwoDigits(hour), padTwoDigits(minute), padTwoDigits(second));
        }
    }

    static String padTwoDigits(int digit) {
        // Example: 7 becomes "07" and 12 stays "12".
        return digit < 10 ? "0" + String.valueOf(digit) : String.valueOf(digit);
    }
}
