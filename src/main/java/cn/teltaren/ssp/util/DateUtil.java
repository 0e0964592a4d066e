/*
 * Formats and parses times with a new SimpleDateFormat on every call, so no formatter is shared
 * between calls or threads. Patterns use the default locale and time zone. Several public methods
 * are aliases with identical output, and relative and chat-list labels are delegated to TimeUtils.
 */
package cn.teltaren.ssp.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import app.text.time.TimeUtils;

/**
 * 日期时间工具类：时间戳与日期、字符串的转换，以及各界面使用的显示格式。
 */
public class DateUtil {

    /** 月日，如 05月01日 */
    public static final String MONTH_DAY_PATTERN = "MM月dd日";
    /** 时分，如 08:30 */
    public static final String TIME_PATTERN = "HH:mm";
    /** 年月日，如 2024-05-01 */
    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * Shared by dateToString and getDynamicFormateDate, so text written by the first parses back
     * in the second.
     */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    private static String format(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** 当前时间（毫秒） */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** 毫秒时间戳转 Date */
    public static Date getDate(long time) {
        return new Date(time);
    }

    /** 按 pattern 格式化毫秒时间戳 */
    public static String convertDate2String(long time, String pattern) {
        return format(time, pattern);
    }

    /** 按 pattern 解析日期字符串，解析失败返回 null */
    public static Date parseString2Date(String str, String pattern) {
        try {
            // Parsing is lenient and may stop before the end of the text, so trailing characters
            // after a full match are ignored instead of rejected.
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            // Failure is mapped to null, which getDynamicFormateDate relies on to fall back to the
            // raw text.
            e.printStackTrace();
            return null;
        }
    }

    /** yyyy-MM-dd */
    public static String getStandardFormatTime(long time) {
        return format(time, "yyyy-MM-dd");
    }

    /** yyyy年MM月dd日 */
    public static String formatChineseDate(Date date) {
        return format(date, "yyyy年MM月dd日");
    }

    /** yyyy-MM-dd HH:mm */
    public static String formatDateTime(Date date) {
        return format(date, "yyyy-MM-dd HH:mm");
    }

    /** yyyy-MM-dd HH:mm */
    public static String getYyMmDdHh(long time) {
        return format(time, "yyyy-MM-dd HH:mm");
    }

    /**
     * Same output as getYyMmDdHh.
     */
    public static String getYyMmDdHH(long time) {
        return getYyMmDdHh(time);
    }

    /** 文件名用的时间：yyyyMMddHHmmss */
    public static String getYYmmddhhmmss(Date date) {
        return format(date, "yyyyMMddHHmmss");
    }

    /**
     * Public one-argument overload giving the compact yyyyMMddHHmmss form, unlike the private
     * two-argument format.
     */
    public static String format(Date date) {
        return getYYmmddhhmmss(date);
    }

    /** 考勤打卡时间：HH:mm */
    public static String getAttendanceTime(long time) {
        return format(time, TIME_PATTERN);
    }

    /** yyyy-MM-dd */
    public static String getMillisecondFormatTime(long time) {
        // Same pattern and output as getStandardFormatTime.
        return format(time, "yyyy-MM-dd");
    }

    /** 年月：yyyy年MM月 */
    public static String getMonth(long time) {
        return format(time, "yyyy年MM月");
    }

    /** 星期几：周一为 1 ... 周日为 7 */
    public static int getWeekOfDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7, so Monday (2) becomes 1, Saturday (7)
        // becomes 6, and Sunday is moved to 7.
        return day == Calendar.SUNDAY ? 7 : day - 1;
    }

    /** yyyy-MM-dd 格式的日期是否是今天 */
    public static boolean isInToday(String date) {
        // Exact string comparison, so only a zero-padded yyyy-MM-dd string for today in the
        // default time zone can match.
        return getStandardFormatTime(getCurrentTime()).equals(date);
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String dateToString(Date date) {
        return format(date, DATE_TIME_PATTERN);
    }

    /** yyyy-MM-dd HH:mm:ss 格式的时间转相对时间（刚刚、x分钟前、昨天...） */
    public static String getDynamicFormateDate(String date) {
        Date d = parseString2Date(date, DATE_TIME_PATTERN);
        if (d == null) {
            // Text that does not parse is shown unchanged instead of as a relative time.
            return date;
        }
        return TimeUtils.getRelativeTimeDesc(d.getTime());
    }

    /** 班级圈动态时间：相对时间（刚刚、x分钟前、昨天...） */
    public static String getClassCircleDate(Date date) {
        return TimeUtils.getRelativeTimeDesc(date.getTime());
    }

    /** 消息列表时间：今天 HH:mm、昨天、星期几、x月x日... */
    public static String getModularizationDate(Date date) {
        return TimeUtils.getChatTimeLabel(date.getTime());
    }

    public static String getModularizationDate(long time) {
        return TimeUtils.getChatTimeLabel(time);
    }
}
