/*
 * Lets the user set a term's start and end dates, shows the number of weeks between them, syncs
 * them from the server and saves them. onCreate reads the stored dates into static fields before
 * the views are built. A date picked in DatePickerDialog passes through updatePickedDate's checks,
 * after which the week count is recomputed and dateChanged is set. The complete button saves the
 * pair locally and, in the com.kuaike.app package, also sends it to the server; onGetResult
 * applies synced dates and reports the save result. Dates are millisecond times, and -1 marks an
 * unset date.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.common.ApiClient;
import cn.teltaren.xxt.util.TermUtil;
import cn.teltaren.xxt.widget.DatePickerDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TermWeekSettingActivity extends XXTBaseActivity implements
		OnClickListener, ResultCallback,
		DatePickerDialog.OnDatePickerOperationListener {

	private TextView startTimeText;
	private TextView endTimeText;
	private LinearLayout startTimeLayout;
	private LinearLayout endTimeLayout;
	private TextView syncButton;
	private TextView weekCountText;

	private Button completeButton;

	/**
	 * Filled by showWeekCount with a count clamped at zero.
	 */
	public static final String weekCountFormat = "本学期周数: %d周";

	private DatePickerDialog datePickerDialog;

	/**
	 * 86,400,000 ms; five of these is the minimum gap a picked date must keep from the other date.
	 */
	private static final long DAY_MILLIS = 24 * 60 * 60 * 1000;
	private static long lastPickedTime = 0;
	private int pickTarget = 0;// 0:pick start time,1:pick end time
	/**
	 * Static, so the dates outlive an activity instance and are shared by all instances; onCreate
	 * reloads them from storage.
	 */
	private static long termStartTime = -1;
	private static long termEndTime = -1;

	/**
	 * Set once a picked date leaves the pair ordered or partly unset. The complete button saves
	 * only when it is true.
	 */
	private boolean dateChanged = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_week_setting_activity);

		// Must run before initViews, which displays these values and computes the week count from
		// them.
		loadTermDates();
		initViews();
	}

	/**
	 * 加载本地存储的学期开始结束日期
	 */
	private void loadTermDates() {

		termStartTime = TermUtil.getTermStartTime(this, role);
		termEndTime = TermUtil.getTermEndTime(this, role);
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setOperationListener(this);
		startTimeText = (TextView) findViewById(R.id.term_start_time);
		endTimeText = (TextView) findViewById(R.id.term_end_time);
		// A non-positive value leaves the label's layout text in place.
		if (termStartTime > 0) {
			startTimeText.setText(DateUtil.getStandardFormatTime(termStartTime));
		}
		if (termEndTime > 0) {
			endTimeText.setText(DateUtil.getStandardFormatTime(termEndTime));
		}

		startTimeLayout = (LinearLayout) findViewById(R.id.term_start_time_linear);
		endTimeLayout = (LinearLayout) findViewById(R.id.term_end_time_linear);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);

		syncButton = (TextView) findViewById(R.id.term_week_sync_btn);
		syncButton.setOnClickListener(this);

		weekCountText = (TextView) findViewById(R.id.term_week_count);

		// Any non-positive count, for example when a date is unset, is shown as 0.
		showWeekCount((int) TermUtil.calcWeekCount(termStartTime, termEndTime));

		completeButton = (Button) findViewById(R.id.complete_setting_btn);
		completeButton.setOnClickListener(this);

	}

	/**
	 * 请求同步学期周数
	 */
	private void syncTermWeeks() {
		// com.kuaike.app asks with tag 1, and onGetResult returns for that tag without reading the
		// reply; other packages use tag 0.
		if (pkName.equals("com.kuaike.app")) {
			ApiClient.getInstance(context).getTermWeeks(this, 1);
		} else {
			ApiClient.getInstance(context).getTermWeeks(this, 0);
		}
	}

	private void submitTermDates() {
		ApiClient.getInstance(context).setTermDates(this, termStartTime,
				termEndTime);
	}

	/**
	 * APP Api回调
	 */
	@Override
	public void onGetResult(String serverUrl, String cmdKey, JSONObject content,
							int tag) {
		// The progress dialog is closed before the reply is checked.
		DialogUtil.closeProgressDialog();
		if (tag == 1) {

			return;
		}

		if (content != null) {
			try {
				if (content.getInt("cmd") == -1) {
					return;
				}
				if (tag == 0) {
					int cmd = content.getInt("cmd");
					// Synced dates are shown and stored only when both are positive and the end is
					// after the start, but they are written to the static fields before that
					// check.
					if (cmd == 100715) {
						if (content != null) {
							if (!content.isNull("start")) {
								termStartTime = content.getLong("start");
							}
							if (!content.isNull("end")) {
								termEndTime = content.getLong("end");
							}

							if (termEndTime > 0 && termStartTime > 0
									&& termEndTime > termStartTime) {
								showWeekCount((int) TermUtil.calcWeekCount(
										termStartTime, termEndTime));
								startTimeText.setText(DateUtil
										.getStandardFormatTime(termStartTime));
								endTimeText.setText(DateUtil
										.getStandardFormatTime(termEndTime));

								TermUtil.saveTermStartTime(this, role,
										termStartTime);
								TermUtil.saveTermEndTime(this, role,
										termEndTime);
							}

						}
					} else {
						// Reply to submitTermDates: state 1 means success; any other state, or a
						// missing one, means failure.
						if (cmd == 100718) {
							if (content.isNull("state")) {
								ToastUtil.showToast(this, "设置失败！");
								return;
							}
							int state = content.getInt("state");
							if (state == 1) {
								ToastUtil.showToast(this, "设置成功！");
							} else {
								ToastUtil.showToast(this, "设置失败！");
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.term_start_time_linear) {
			pickTarget = 0;
			// A fresh dialog is created each time, seeded with the current value of the date being
			// edited; pickTarget tells updatePickedDate which date to change.
			datePickerDialog = new DatePickerDialog(this, termStartTime);
			datePickerDialog.setOperationListener(this);
			datePickerDialog.show();
		} else if (v.getId() == R.id.term_end_time_linear) {
			pickTarget = 1;
			datePickerDialog = new DatePickerDialog(this, termEndTime);
			datePickerDialog.setOperationListener(this);
			datePickerDialog.show();
		} else if (v.getId() == R.id.term_week_sync_btn) {

			syncTermWeeks();
		} else if (v.getId() == R.id.complete_setting_btn) {
			// Saves only a valid pair that has changed. In the com.kuaike.app package the screen
			// stays open after the submit; other packages close it whether or not anything was
			// saved.
			if (termStartTime > 0 && termEndTime > 0
					&& termEndTime > termStartTime && dateChanged) {
				TermUtil.saveTermStartTime(this, role, termStartTime);
				TermUtil.saveTermEndTime(this, role, termEndTime);
				if (pkName.equals("com.kuaike.app")) {
					submitTermDates();
				}
			}
			if (!pkName.equals("com.kuaike.app"))
				finish();
		}
	}

	@Override
	public void onDatePickerLeftClick() {
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		lastPickedTime = datePickerDialog.getDatePickTime();
		updatePickedDate(pickTarget);
		// dateChanged is set whenever the stored pair is ordered or a date is unset, even if
		// updatePickedDate rejected the pick. For example, with start 1 Mar and end 1 Jul, picking
		// end 3 Mar fails the gap rule, the pair stays ordered, and the old count is shown again.
		if (termStartTime <= termEndTime || termStartTime <= 0
				|| termEndTime <= 0) {
			showWeekCount((int) TermUtil.calcWeekCount(termStartTime,
					termEndTime));
			dateChanged = true;
		} else {
			ToastUtil.showToast(this, "结束数据不能早于起始时间！");
		}
	}

	private void updatePickedDate(int pickTarget) {
		long currentTime = DateUtil.getCurrentTime();
		long pickedDate = datePickerDialog.getDatePickTime();
		// The start must be today or earlier, and the end later than now or today. The label
		// changes only when the gap to the other date is at least 5 days or the other date is
		// unset, and the date itself is stored only in those cases.
		if (pickTarget == 0) {
			// 点击设置开始时间
			if (pickedDate <= currentTime) {
				// Example: with the end on day 100, a start on day 97 is 3 days short of the 5-day
				// gap, so nothing changes and no toast appears; day 95 is accepted.
				if (termEndTime >= 0
						&& (termEndTime - pickedDate) >= (5 * DAY_MILLIS)) {
					termStartTime = pickedDate;
					startTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				} else if (termEndTime < 0) {
					termStartTime = pickedDate;
					startTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				}
			} else {
				// A start later than the current moment is still accepted if it falls on today's
				// date, with no gap check.
				if (DateUtil.isInToday(""
						+ DateUtil.getStandardFormatTime(pickedDate))) {
					termStartTime = pickedDate;
					startTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				} else {
					ToastUtil.showToast(this, "开始时间必须小于等于今天");
				}
			}

		} else {
			// 点击设置结束时间
			if (pickedDate > currentTime) {
				if (termStartTime >= 0
						&& (pickedDate - termStartTime) >= (5 * DAY_MILLIS)) {
					termEndTime = pickedDate;
					endTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				} else if (termStartTime < 0) {
					termEndTime = pickedDate;
					endTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				}
			} else {
				// An end at or before the current moment is accepted only if it falls on today's
				// date; otherwise a toast is shown.
				if (DateUtil.isInToday(""
						+ DateUtil.getStandardFormatTime(pickedDate))) {
					termEndTime = pickedDate;
					endTimeText
							.setText(""
									+ DateUtil
											.getStandardFormatTime(datePickerDialog
													.getDatePickTime()));
				} else {
					ToastUtil.showToast(this, "期末时间必须大于等于今天");
				}
			}
		}
	}

	private void showWeekCount(int weekCount) {
		// A negative count shows as 0; for example, -3 displays 本学期周数: 0周.
		String result = String.format(weekCountFormat,
				(weekCount <= 0 ? 0 : weekCount));
		weekCountText.setText(result);
	}
}
