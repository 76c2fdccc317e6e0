package tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date conversions. The server's times are unix seconds, passed around as text; text that is not
 * a number comes back unchanged.
 */
public class Date_U {
    private static final String[] WEEK = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /** Now, in the given pattern. */
    public static String getTodayDateTime(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    /** Now, in unix seconds. */
    public static String getCurrentTimeTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /** "yyyy-MM-dd-HH-mm-ss" to unix seconds. */
    public static String dataOne(String time) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault()).parse(time);
            return String.valueOf(date.getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Unix seconds in the given pattern. */
    public static String getTimeTimestamp(String seconds, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(Long.parseLong(seconds.trim()) * 1000));
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /** Unix seconds as "yyyy-MM-dd HH:mm". */
    public static String time(String seconds) {
        return getTimeTimestamp(seconds, "yyyy-MM-dd HH:mm");
    }

    /** Unix seconds as "MM-dd HH:mm". */
    public static String timet(String seconds) {
        return getTimeTimestamp(seconds, "MM-dd HH:mm");
    }

    /** Unix seconds as "yyyy-MM-dd HH:mm:ss". */
    public static String getTime(String seconds) {
        return getTimeTimestamp(seconds, "yyyy-MM-dd HH:mm:ss");
    }

    /** Unix seconds as the day, "yyyy-MM-dd". */
    public static String timesTwo(String seconds) {
        return getTimeTimestamp(seconds, "yyyy-MM-dd");
    }

    /** Unix seconds as the day of the week (星期一 ...). */
    public static String getWeek(String seconds) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(Long.parseLong(seconds.trim()) * 1000);
            return WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /** "yyyy-MM-dd HH:mm" (as time gives it) to a Date; the epoch for other text. */
    public static Date stringToDate(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }
}
