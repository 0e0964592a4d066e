/*
 * Formats timestamps for display and answers simple calendar questions about the current moment.
 * Each method builds a fresh SimpleDateFormat or Calendar in the device's default zone, so no
 * formatter state is shared between calls. getDayStartMillis is the exception, since it fixes the
 * day boundary at UTC+8. getRelativeTimeDesc and getChatTimeLabel compare the target with now
 * field by field (year, then month, then day) and pick a label, handing clock and pattern output
 * to formatClock and formatMillis.
 */
package app.text.time;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static final String DATE_PATTERN = "yyyy-MM-dd";
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public static final String SHORT_DATE_TIME_PATTERN = "MM-dd HH:mm";

    public static final String CHINESE_DATE_PATTERN = "yyyy年MM月dd日";

    public static final String CHINESE_SHORT_DATE_PATTERN = "MM月dd日";

    public static final String FULL_DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so Sunday sits at index 0.
     */
    static String[] WEEK_DAY_NAMES = new String[]{
            "周日", "周一", "周二", "周三", "周四", "周五", "周六"
    };

    /**
     * 日期转化为相对时间: 今天/昨天/前天/x分钟前/x小时前
     *
     * @param timeStamp
     * @return
     */
    public static String getRelativeTimeDesc(long timeStamp) {

        // 绝对日期
        SimpleDateFormat sdfDate = new SimpleDateFormat(DATE_PATTERN);

        SimpleDateFormat sdfDay = new SimpleDateFormat("MM-dd");

        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm");

        SimpleDateFormat sdfYesterday = new SimpleDateFormat(SHORT_DATE_TIME_PATTERN);

        String timeDesc;

        // 非法数据
        if (timeStamp < 0) {
            return "时间异常";
        }

        Date postDate = new Date(timeStamp);
        Date nowDate = new Date();

        // 不同年（昨天也可能是不同年） yyyy-MM-dd
        if (nowDate.getYear() != postDate.getYear()) {
            timeDesc = sdfDate.format(postDate);
        }
        // 同年不同月 MM-dd
        else if (nowDate.getMonth() != postDate.getMonth()) {
            timeDesc = sdfDay.format(postDate);
        }
        // 同月不同日，大于两天 MM-dd
        else if ((nowDate.getDate() - postDate.getDate()) > 2) {
            timeDesc = sdfDay.format(postDate);
        }
        // 前天
        else if ((nowDate.getDate() - postDate.getDate()) > 1) {
            timeDesc = "前天";
        }
        // 昨天 HH:mm
        else if ((nowDate.getDate() - postDate.getDate()) > 0) {
            timeDesc = "昨天 " + sdfHour.format(postDate);
        }
        // 日期晚于今天 MM-dd HH:mm
        else if ((nowDate.getDate() - postDate.getDate()) < 0) {
            timeDesc = sdfYesterday.format(postDate);
        } else {
            int hourGap = nowDate.getHours() - postDate.getHours();
            // Elapsed whole minutes pick the label. Beyond 59 minutes the number shown is the
            // difference of the hour-of-day fields, not minutes divided by 60.
            int postMinute = (int) ((nowDate.getTime() - postDate.getTime()) / (60 * 1000));
            // A negative gap means a time later today, shown as a clock time.
            if (postMinute < 0) {
                timeDesc = "今天 " + sdfHour.format(postDate);
            } else if (postMinute < 3) {
                timeDesc = "刚刚";
            } else if (postMinute < 60) {
                timeDesc = postMinute + "分钟前";
            } else {
                timeDesc = hourGap + "小时前";
            }
        }

        return timeDesc;
    }


    public static String formatClock(long time) {

        String result = "";
        String pattern = "HH:mm";

        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        result = dateFormat.format(new Date(time));

        return result;
    }

    /**
     * 以指定时间 time 为基准，今天/昨天/同周星期几/x月x日/xxxx年x月x日
     *
     * @param time
     * @return
     */
    public static String getChatTimeLabel(long time) {
        String timeLabel = "";

        // 系统当前时间 nowCal
        Calendar nowCal = Calendar.getInstance();
        // 指定时间 target
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTimeInMillis(time);

        // 凌晨/早上/中午/下午/晚上
        String dayPeriod = "";
        // The period word is placed before the 24-hour clock in the patterns below.
        int hour = targetCal.get(Calendar.HOUR_OF_DAY);
        if (hour >= 0 && hour < 6) {
            dayPeriod = "凌晨";
        } else if (hour >= 6 && hour < 12) {
            dayPeriod = "早上";
        } else if (hour == 12) {
            dayPeriod = "中午";
        } else if (hour > 12 && hour < 18) {
            dayPeriod = "下午";
        } else if (hour >= 18) {
            dayPeriod = "晚上";
        }
        // Characters other than ASCII letters are literal in SimpleDateFormat patterns. For
        // example, 13:05 on 5 March formats as "3月5日 下午13:05".
        String monthDayPattern = "M月d日 " + dayPeriod + "HH:mm";
        String pattern = "yyyy年M月d日 " + dayPeriod + "HH:mm";

        boolean isYearSame = (nowCal.get(Calendar.YEAR) == targetCal.get(Calendar.YEAR));
        if (isYearSame) { // 今年年份相同

            boolean isMonthSame = (nowCal.get(Calendar.MONTH) == targetCal.get(Calendar.MONTH));

            if (isMonthSame) { // 当月
                // The day difference selects the label: 0 is today, 1 is yesterday, 2 to 6 may
                // show a weekday name, and anything else shows month and day.
                switch (nowCal.get(Calendar.DATE) - targetCal.get(Calendar.DATE)) {
                    // 今天
                    case 0:
                        timeLabel = formatClock(time);
                        break;
                    // 昨天
                    case 1:
                        timeLabel = "昨天 " + formatClock(time);
                        break;
                    // 7天内
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // 同周
                        boolean isWeekSame = (targetCal.get(Calendar.WEEK_OF_MONTH) == nowCal.get(Calendar.WEEK_OF_MONTH));
                        if (isWeekSame) { // 同周
                            // A Sunday target falls back to the month-day format instead of a
                            // weekday name.
                            if (targetCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                                timeLabel = WEEK_DAY_NAMES[targetCal.get(Calendar.DAY_OF_WEEK) - 1] + formatClock(time);
                            } else {
                                // 周日,
                                timeLabel = formatMillis(time, monthDayPattern);
                            }
                        } else {
                            // 不同周
                            timeLabel = formatMillis(time, monthDayPattern);
                        }
                        break;
                    // 本月内一周前
                    default:
                        timeLabel = formatMillis(time, monthDayPattern);
                }
            } else {
                // 不同月就显示
                timeLabel = formatMillis(time, monthDayPattern);
            }
        } else {
            // 不同年就显示
            timeLabel = formatMillisPattern(time, pattern);
        }

        return timeLabel;
    }

    /**
     * 白天(7点至21点)
     *
     * @return
     */
    public static boolean isDaytime() {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // True for hours 7 through 21 inclusive.
        return !(hour <= 6 || hour >= 22);
    }

    public static boolean isToday(long timestamp) {
        String pattern = DATE_PATTERN;

        // 目标时间的日期(string)
        String targetTimeStr = formatMillis(timestamp, pattern);
        // 当前时间的日期时间(string)
        String nowTimeStr = formatMillis(System.currentTimeMillis(), pattern);

        // Comparing "yyyy-MM-dd" strings checks the calendar day in the default zone, not a
        // 24-hour window.
        return targetTimeStr.equals(nowTimeStr);
    }

    public static boolean isIntervalOverTwoMinutes(long beUpdateTimestamp, long nowTimestamp) {
        // The bound is inclusive, so a gap of exactly 120000 ms counts.
        return (nowTimestamp - beUpdateTimestamp >= 2 * 60 * 1000);
    }

    /**
     * 86,400,000 fits in an int, so the product does not overflow before widening to long.
     */
    private static final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;

    // 按东八区(UTC+8)计算的当天0点时间戳
    public static long getDayStartMillis() {
        Date date = new Date();
        // Shifting by 28800000 ms (8 hours) before the modulo gives the UTC+8 calendar day, and
        // subtracting it again gives midnight in UTC+8 regardless of the device zone.
        long shifted = date.getTime() + 28800000L;
        // For example, at time 1,000,000,000 the shifted value is 1,028,800,000. Its remainder by
        // the day length is 78,400,000, which leaves 950,400,000, and subtracting the offset gives
        // 921,600,000.
        return shifted - shifted % MILLIS_PER_DAY - 28800000L;
    }

    public static long currentSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    public static long toSeconds(long millis) {
        // Integer division truncates toward zero, so 1999 ms becomes 1 and -1999 ms becomes -1.
        return millis / 1000;
    }

    public static String formatDate(Date date) {
        if (date == null) return "";
        // A null pattern makes formatDatePattern use FULL_DATE_TIME_PATTERN.
        return formatDatePattern(date, null);
    }

    public static String formatDatePattern(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        if (TextUtils.isEmpty(pattern)) pattern = FULL_DATE_TIME_PATTERN;
        // The pattern is trimmed, so surrounding spaces do not appear in the output.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.trim());
        return dateFormat.format(date);
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static String formatMillis(long time, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(time));
    }

    public static String formatMillisPattern(long time, String pattern) {
        // Behaves the same as formatMillis.
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(time));
    }

    public static int getIsoWeekday() {
        Calendar calendar = Calendar.getInstance();
        int result = calendar.get(Calendar.DAY_OF_WEEK);
        // Converts Calendar numbering (Sunday 1 to Saturday 7) to ISO numbering (Monday 1 to
        // Sunday 7); for example, SUNDAY becomes 7 and MONDAY becomes 1.
        if (result == Calendar.SUNDAY) {
            result = 7;
        } else {
            result -= 1;
        }
        return result;
    }

    public static String getChineseWeekday(Date date) {
        String[] WEEK_DAY_NAMES = new String[]{
                "周日", "周一", "周二", "周三", "周四", "周五", "周六"
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 to 7, so the index ends up in 0 to 6 and the guard only clamps
        // below zero.
        if (dayOfWeek < 0) dayOfWeek = 0;
        return WEEK_DAY_NAMES[dayOfWeek];
    }

    public static String getWeekdayLabel(Date date) {
        // Same lookup as getChineseWeekday, but with the longer weekday names.
        String[] WEEK_DAY_NAMES = new String[]{
                "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"
        };
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (dayOfWeek < 0) dayOfWeek = 0;
        return WEEK_DAY_NAMES[dayOfWeek];
    }

    public static int getZeroBasedWeekOfMonth() {
        int result;
        Calendar calendar = Calendar.getInstance();
        // Subtracting one makes week 1 of the month come out as 0.
        result = calendar.get(Calendar.WEEK_OF_MONTH) - 1;
        return result;
    }

}
