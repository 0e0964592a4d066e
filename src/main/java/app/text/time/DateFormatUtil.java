/*
 * Formats millisecond timestamps and Dates into fixed display patterns, and turns calendar fields
 * back into timestamps, all in the default time zone. Most formatters delegate to TimeUtils with a
 * pattern constant. Only formatDateLabel, formatDisplayTime and formatDateTime check for a time of
 * zero or less themselves and return an empty string.
 */
package app.text.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期的显示格式与转换（本地时区）。时间参数为毫秒时间戳；
 * 返回显示文字的方法在时间不大于 0 时返回空串的，调用方据此隐藏时间。
 */
public class DateFormatUtil {

	private static final String DATE = "yyyy-MM-dd";
	private static final String DATE_TIME = "yyyy-MM-dd HH:mm";
	private static final String FULL_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/** yyyy-MM-dd HH:mm */
	public static String formatTimestamp(long time) {
		// Zero or negative times are passed on unchecked, unlike in formatDisplayTime.
		return TimeUtils.formatMillis(time, DATE_TIME);
	}

	/** yyyy-MM-dd HH:mm */
	public static String formatTime(long time) {
		return TimeUtils.formatMillis(time, DATE_TIME);
	}

	/** yyyy-MM-dd */
	public static String formatDate(long time) {
		return TimeUtils.formatMillis(time, DATE);
	}

	/** yyyy-MM-dd */
	public static String formatDate(Date date) {
		return TimeUtils.formatDatePattern(date, DATE);
	}

	/** yyyy */
	public static String formatYear(long time) {
		return TimeUtils.formatMillis(time, "yyyy");
	}

	/** 聊天中作业消息的日期，如 "03月05日" */
	public static String formatChatTime(long time) {
		return TimeUtils.formatMillis(time, TimeUtils.CHINESE_SHORT_DATE_PATTERN);
	}

	/** 按天分组的键 yyyy-MM-dd */
	public static String getDayKey(long time) {
		return formatDate(time);
	}

	/** 按天分组的键 yyyy-MM-dd */
	public static String getDateKey(long time) {
		return formatDate(time);
	}

	/** 列表中一天的标题，如 "2024年03月05日"；时间不大于 0 时为空串 */
	public static String formatDateLabel(long time) {
		return time <= 0 ? "" : TimeUtils.formatMillis(time, TimeUtils.CHINESE_DATE_PATTERN);
	}

	/** HH:mm */
	public static String formatHourMinute(long time) {
		return TimeUtils.formatClock(time);
	}

	/** yyyy-MM-dd HH:mm；时间不大于 0 时为空串 */
	public static String formatDisplayTime(long time) {
		return time <= 0 ? "" : TimeUtils.formatMillis(time, DATE_TIME);
	}

	/** yyyy-MM-dd HH:mm；时间不大于 0 时为空串 */
	public static String formatDateTime(long time) {
		return time <= 0 ? "" : TimeUtils.formatMillis(time, DATE_TIME);
	}

	/** yyyy-MM-dd HH:mm */
	public static String format(long time) {
		return TimeUtils.formatMillis(time, DATE_TIME);
	}

	/** 有效期开始日期 yyyy-MM-dd */
	public static String formatStartDate(long time) {
		return formatDate(time);
	}

	/** 有效期结束日期 yyyy-MM-dd */
	public static String formatEndDate(long time) {
		return formatDate(time);
	}

	/** 以当前时间生成的文件名，如 "20240305142301" */
	public static String generateName() {
		// Fourteen digits down to the second, so two calls within the same second produce the same
		// name.
		return TimeUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss");
	}

	public static Date toDate(long time) {
		return new Date(time);
	}

	public static Date toDateTime(long time) {
		return new Date(time);
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String toDateString(Date date) {
		return TimeUtils.formatDatePattern(date, FULL_DATE_TIME);
	}

	/** 相对时间：刚刚、x分钟前、昨天 HH:mm 等 */
	public static String toFriendlyTime(Date date) {
		return TimeUtils.getRelativeTimeDesc(date.getTime());
	}

	/**
	 * 把 yyyy-MM-dd HH:mm:ss 格式的时间转为相对时间（同 {@link #toFriendlyTime(Date)}）；
	 * 不是该格式时原样返回。
	 */
	public static String formatRelative(String dateString) {
		try {
			// A new SimpleDateFormat is created per call because instances must not be shared
			// across threads. parse reads from the start of the text and can ignore trailing
			// characters, so a valid time followed by extra text still converts.
			Date date = new SimpleDateFormat(FULL_DATE_TIME).parse(dateString);
			return toFriendlyTime(date);
		} catch (ParseException e) {
			return dateString;
		}
	}

	/** 今天 0 点的时间戳 */
	public static long today() {
		Calendar cal = Calendar.getInstance();
		// Calendar months are 0-based, so one is added here and removed again in toMillis.
		return toMillis(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	/** 某月 1 日 0 点的时间戳，month 从 1 开始 */
	public static long toMillis(int year, int month) {
		// Example: toMillis(y, 3) becomes toMillis(y, 3, 1), local midnight on the first of March
		// of year y.
		return toMillis(year, month, 1);
	}

	/** 某天 0 点的时间戳，month 从 1 开始 */
	public static long toMillis(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear resets every field, including milliseconds. Without it, the current time's
		// milliseconds would remain in the result.
		cal.clear();
		// Calendar is lenient by default, so out-of-range values roll over: day 32 of month 1
		// gives the first of February.
		cal.set(year, month - 1, day, 0, 0, 0);
		return cal.getTimeInMillis();
	}
}
