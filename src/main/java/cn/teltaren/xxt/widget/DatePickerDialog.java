/*
 * Shows a DatePicker between two text buttons in a dialog that uses the custom_dialog style. A
 * shared Calendar holds the shown date, and the picker's change listener copies each picked date
 * into the time field in milliseconds, which getDatePickTime returns. Clicks on either button go
 * to the listener given through setOperationListener, so that listener must be set before the
 * dialog can be clicked. The constructors that take chose build the dialog first and then hide one
 * column of the picker.
 */
package cn.teltaren.xxt.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import java.util.Calendar;

public class DatePickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Values for the chose argument: 0 to 2 select which child of the picker's inner row is
	 * hidden, and any other value, such as -1, hides nothing.
	 */
	public static final int NO_CHOSE_VIEW_HIDE = -1;
	public static final int YEAR_CHOSE_VIEW_HIDE = 0;
	public static final int MONTH_CHOSE_VIEW_HIDE = 1;
	public static final int DAY_CHOSE_VIEW_HIDE = 2;

	private TextView txt_left, txt_right;
	private DatePicker datePicker;

	private Calendar calendar;
	/**
	 * -1 means no date has been picked or passed in yet, and getDatePickTime then falls back to
	 * the current time.
	 */
	private long time = -1;

	/**
	 * 按钮触发事件的接口对象
	 */
	OnDatePickerOperationListener operationListener;

	/**
	 * 初始化Dialog
	 */
	public DatePickerDialog(Context context) {
		super(context, R.style.custom_dialog);

		setContentView(R.layout.dialog_date_picker);
		txt_left = (TextView) findViewById(R.id.dialogLeftBtn);
		txt_right = (TextView) findViewById(R.id.dialogRightBtn);
		datePicker = (DatePicker) findViewById(R.id.dpPicker);
		txt_left.setOnClickListener(this);
		txt_right.setOnClickListener(this);

		calendar = Calendar.getInstance();
		
		// The picker opens on today's date, and time stays -1 until the user changes the date.
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear, dayOfMonth);
						time = calendar.getTimeInMillis();
					}
				});

	}

	public DatePickerDialog(Context context, long time) {
		super(context, R.style.custom_dialog);

		setContentView(R.layout.dialog_date_picker);
		txt_left = (TextView) findViewById(R.id.dialogLeftBtn);
		txt_right = (TextView) findViewById(R.id.dialogRightBtn);
		datePicker = (DatePicker) findViewById(R.id.dpPicker);
		txt_left.setOnClickListener(this);
		txt_right.setOnClickListener(this);

		calendar = Calendar.getInstance();

		// Only a positive time is applied, so 0 or a negative value shows today and leaves time at
		// -1.
		if(time>0){
			calendar.setTimeInMillis(time);
			this.time = calendar.getTimeInMillis();
		}
		
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE),
				new DatePicker.OnDateChangedListener() {

					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						calendar.set(year, monthOfYear, dayOfMonth);
						DatePickerDialog.this.time = calendar
								.getTimeInMillis();
					}
				});

	}

	/**
	 * Hides the child at index chose in the first child of the picker's first child, so chose 1
	 * hides the second column; this relies on how the platform's DatePicker arranges its views.
	 */
	public DatePickerDialog(Context context, int chose) {
		this(context);
		if (chose >= 0 && chose <= 2) {
			ViewGroup layout = (ViewGroup) datePicker.getChildAt(0);
			ViewGroup day_children = (ViewGroup) layout.getChildAt(0);
			day_children.getChildAt(chose).setVisibility(View.GONE);
		}
	}

	public DatePickerDialog(Context context, long time, int chose) {
		this(context, time);
		if (chose >= 0 && chose <= 2) {
			ViewGroup layout = (ViewGroup) datePicker.getChildAt(0);
			ViewGroup day_children = (ViewGroup) layout.getChildAt(0);
			day_children.getChildAt(chose).setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the picked or passed time when it is 0 or more, otherwise the time at the moment of
	 * the call.
	 */
	public long getDatePickTime() {
		if (time >= 0) {
			return time;
		} else {
			return Calendar.getInstance().getTimeInMillis();
		}
	}
	

	
	@Override
	public void onClick(View v) {
		// operationListener is called without a null check.
		if (v.getId() == R.id.dialogLeftBtn) {
			operationListener.onDatePickerLeftClick();
		} else if (v.getId() == R.id.dialogRightBtn) {
			operationListener.onDatePickerRightClick();
		}
	}

	/**
	 * 设置点击按钮文字
	 */
	public void setButtonsText(CharSequence txt_top, CharSequence txt_bottom) {
		((TextView) findViewById(R.id.dialogLeftBtn)).setText(txt_top);
		((TextView) findViewById(R.id.dialogRightBtn)).setText(txt_bottom);
	}

	/**
	 * 设置按钮监听事件
	 */
	public void setOperationListener(OnDatePickerOperationListener listener) {
		this.operationListener = listener;
	}

	/**
	 * 监听DatePickerDialog button
	 */
	public interface OnDatePickerOperationListener {
		public void onDatePickerLeftClick();

		public void onDatePickerRightClick();
	}

}
