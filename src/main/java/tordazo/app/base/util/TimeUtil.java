/*
 * Formats timestamps and dates with SimpleDateFormat in the default locale and time zone, turns
 * second counts into Chinese duration text, and builds chat-style labels relative to today. Each
 * call creates its own SimpleDateFormat, so no formatter is shared between calls.
 */
package tordazo.app.base.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {

    //时间戳 转 时间
    public static String formatTime(long timestamp, String format){
        Date time = new Date(timestamp);
        return formatDate(time, format);
    }

    public static String formatDate(Date date, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(date);
    }

    public static String formatDuration(long duration) {
        String second = "秒";
        String minute = "分";
        String hour = "小时";
        String day = "天";

        String dayFormat;
        String hourFormat;
        String text = duration + second;
        // The limits are strict: 60 gives "60秒" and 3600 gives "60分0秒". Worked example: 3725 gives
        // secondc 5 and minutec 62, then hourc 1 and "2分", so the result is "1小时2分5秒".
        if (duration > 60) {
            long secondc = duration % 60;
            long minutec = duration / 60;
            text = minutec + minute + secondc + second;

            if (minutec > 60) {
                minutec = duration / 60;
                hourFormat = minutec % 60 + minute;
                long hourc = minutec / 60;
                text = hourc + hour + hourFormat + secondc + second;
                // dayc is first the hour remainder. A value of 0 means a whole number of days, and
                // the text becomes only the day count, dropping hours, minutes and seconds: 86400
                // and 86459 both give "1天".
                long dayc = hourc % 24;
                if (dayc == 0) {
                    text = (hourc / 24) + day;
                } else if (hourc > 24) {
                    // For example, 90000 gives hourc 25, so the result is "1天1小时0分0秒".
                    dayc = hourc / 24;
                    dayFormat = (hourc % 24) + hour;
                    text = dayc + day + dayFormat + hourFormat + secondc + second;
                }
            }
        }
        return text;
    }

    // 当天只显示时间，昨天、今年及往年加上对应的日期前缀
    public static String formatSmart(Date createDate) {
        if (createDate == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();

        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTime(createDate);

        String sendYear = calendar.get(Calendar.YEAR)+"";

        int sendDay = calendar.get(Calendar.DAY_OF_YEAR);

        int sendMinute = calendar.get(Calendar.MINUTE);
        String sendHour = calendar.get(Calendar.HOUR_OF_DAY)+"";

        // Minutes are padded to two digits and hours are not, e.g. "9:05".
        String minute = ":"+sendMinute;
        if(sendMinute<10){
            minute = ":"+"0"+sendMinute;
        }
        String time = sendHour+minute;

        calendar.get(Calendar.DAY_OF_WEEK);

        // Only the day of the year and the year are compared, so a date from today shows only the
        // time.
        if(currentDay == sendDay && (currentYear == Integer.parseInt(sendYear))){
            return time;
        }else if((currentDay - sendDay) == 1 && (currentYear == Integer.parseInt(sendYear))){
            return "昨天 " + time;
        }else if((currentDay - sendDay) > 1 && (currentYear == Integer.parseInt(sendYear))){
            return "" + ((calendar.get(Calendar.MONTH) + 1)+"") + "月" + calendar.get(Calendar.DATE) + "日 " + time + " ";
        }else{
            // The full form puts the time right after "日" with no space, and ends with a space.
            return "" + sendYear + "年" + ((calendar.get(Calendar.MONTH) + 1)+"") + "月" + calendar.get(Calendar.DATE) + "日" + time + " ";
        }
    }

    // 简单判断是否同一天
    public static boolean isSameDay(Date d1, Date d2) {
        // Compares the two local calendar dates as yyyyMMdd strings.
        return formatDate(d1, "yyyyMMdd").equals(formatDate(d2, "yyyyMMdd"));
    }
}
