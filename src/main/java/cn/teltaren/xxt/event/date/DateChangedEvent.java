/*
 * An immutable event that carries the newly chosen attendance date, in milliseconds.
 */
package cn.teltaren.xxt.event.date;

/**
 * 考勤页面选择的日期变了（毫秒）。
 */
public class DateChangedEvent {

	private final long date;

	public DateChangedEvent(long date) {
		this.date = date;
	}

	public long getDate() {
		return date;
	}
}
