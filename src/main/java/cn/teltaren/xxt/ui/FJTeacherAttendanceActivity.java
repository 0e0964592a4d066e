/*
 * Shows one class's attendance summary for one day, in morning, afternoon and evening tiles with
 * arrival and departure counts. On each resume it requests the class list. That reply picks the
 * class at classIndex and requests its attendance for currentTime, so on resume attendance is only
 * requested after the class list returns. Both replies arrive through the single onGetResult
 * callback and are told apart by their cmd field. The class and date dialogs change classIndex or
 * currentTime and request attendance again. Tapping a tile opens the detail screen with that
 * section's two records, the class and the date.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.JXTeacherAttendanceBean;
import cn.teltaren.xxt.bean.JXTeacherttendanceList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.http.attendance.AttendanceRequestApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.view.LoadingLayout;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.SelectClassDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

/**
 * 教师考勤
 */
public class FJTeacherAttendanceActivity extends XXTBaseActivity
		implements View.OnClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener,
		SelectClassDialog.OnSelectClassOperationListener, SelectClassDialog.UpdateClassPositionListener {
	private TextView headerText, subtitleText;
	private ImageView backImage;

	private Role role;
	private LinearLayout spareLayoutN;
	private LinearLayout spareLayoutO;
	private LinearLayout spareLayoutP;
	private LinearLayout spareLayoutQ;
	private LinearLayout spareLayoutR;
	private LinearLayout spareLayoutS;
	private LinearLayout spareLayoutT;
	private LinearLayout spareLayoutU;
	private LinearLayout spareLayoutV;
	private LinearLayout spareLayoutW;
	private LinearLayout spareLayoutX;
	private LinearLayout spareLayoutY;
	private LinearLayout spareLayoutZ;
	private LinearLayout spareLayoutAa;
	private LinearLayout spareLayoutAb;
	private TextView nightUncardNum;
	private TextView nightLeaveEarlyNum;
	private TextView nightLeaveUncardNum;
	private TextView amExtraNum, pmExtraNum, nightExtraNum;

	private LoadingLayout loadingLayout;
	private DatePickerDialog datePickerDialog;
	private SelectClassDialog selectClassDialog;
	private TextView attendanceTitle;
	private TextView classText, timeText, amLateNum, amGoSchoolSignNum, amUncardNum, amLeaveSchoolSignNum,
			amLeaveEarlyNum, amLeaveUncardNum;
	private LinearLayout amLayout;

	private TextView pmLateNum, pmGoSchoolSignNum, pmUncardNum, pmLeaveSchoolSignNum, pmLeaveEarlyNum, pmLeaveUncardNum;
	private LinearLayout pmLayout;

	private TextView nightLateNum, nightGoSchoolSignNum, nightLeaveSchoolSignNum;
	private LinearLayout nightLayout;
	private Intent detailIntent;
	private String className;

	private Ask4LeaveList leaveList;
	/**
	 * Static, so the selected date and class id are shared by every instance of this activity in
	 * the process and outlive any one instance; initData resets currentTime to now, while classId
	 * keeps its last value until applyClassItem runs.
	 */
	private static long currentTime = 0;
	private static long classId = 0;
	/**
	 * Rebuilt in place from each class-list reply; classIndex and pendingClassIndex are positions
	 * into it.
	 */
	private List<ClassItem> classList = new ArrayList<ClassItem>();
	/**
	 * Committed position of the shown class. It is kept across resumes, so a reloaded class list
	 * reselects the same position, not the same class id.
	 */
	private int classIndex = 0;
	/**
	 * Position reported by the class dialog but not yet confirmed; onClick resets it to classIndex
	 * before showing the dialog, and onSelectClassRightClick copies it into classIndex.
	 */
	private int pendingClassIndex = 0;
	/**
	 * Records for the three sections, null until the first non-empty attendance reply; after that
	 * each is either a matched record or a fresh empty bean. An empty reply leaves them unchanged,
	 * and they are passed as they are to the detail screen.
	 */
	private JXTeacherAttendanceBean amGoBean, pmGoBean, nightGoBean;
	private JXTeacherAttendanceBean amLeaveBean, pmLeaveBean, nightLeaveBean;
	// 用户身份
	private int subRoleType = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fj_teacher_attendance_activity);
		initViews();
		initData();
	}

	/**
	 * Runs on first start and on every return to this screen, so the class list and then the
	 * attendance are fetched again each time; onGetResult closes the progress dialog.
	 */
	@Override 
	public void onResume() {
		super.onResume();
		// 考勤记录在班级列表返回之后加载
		DialogUtil.showProgressDialog(this, "正在加载...");
		ClassListRequester.getInstance().requestClassList(this, this);
	}

	private void initViews() {
		attendanceTitle = (TextView) findViewById(R.id.jx_teacher_attendance_title);
		amLayout = (LinearLayout) findViewById(R.id.jx_am_layout);
		pmLayout = (LinearLayout) findViewById(R.id.jx_pm_layout);
		nightLayout = (LinearLayout) findViewById(R.id.jx_night_layout);

		classText = (TextView) findViewById(R.id.jx_txt_class);
		timeText = (TextView) findViewById(R.id.jx_txt_time);

		// 上午迟到-人数
		amLateNum = (TextView) findViewById(R.id.jx_txt_am_chidao_num);
		// 上午未刷卡-人数
		amUncardNum = (TextView) findViewById(R.id.jx_txt_am_uncard_num);
		// 上午早退数
		amLeaveEarlyNum = (TextView) findViewById(R.id.jx_txt_am_zaotui_num);
		// 上午请假-未刷卡数
		amLeaveUncardNum = (TextView) findViewById(R.id.jx_txt_am_leave_uncard_num);

		// 下午迟到-人数
		pmLateNum = (TextView) findViewById(R.id.jx_txt_pm_chidao_num);
		// 下午未刷卡-人数
		pmUncardNum = (TextView) findViewById(R.id.jx_txt_pm_uncard_num);
		// 下午早退数
		pmLeaveEarlyNum = (TextView) findViewById(R.id.jx_txt_pm_zaotui_num);
		// 下午请假-未刷卡数
		pmLeaveUncardNum = (TextView) findViewById(R.id.jx_txt_pm_leave_uncard_num);

		// 晚间迟到-人数
		nightLateNum = (TextView) findViewById(R.id.jx_txt_night_chidao_num);
		// 晚间未刷卡-人数
		nightUncardNum = (TextView) findViewById(R.id.jx_txt_night_uncard_num);
		// 晚间早退-人数
		nightLeaveEarlyNum = (TextView) findViewById(R.id.jx_txt_night_zaotui_num);
		// 晚间请假-未刷卡数
		nightLeaveUncardNum = (TextView) findViewById(R.id.jx_txt_night_leave_uncard_num);

		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		// 上午 去校
		amGoSchoolSignNum = (TextView) findViewById(R.id.tvGoSchoolAmSign);
		// 上午 离校
		amLeaveSchoolSignNum = (TextView) findViewById(R.id.tvLeaveSchoolAmSign);

		pmGoSchoolSignNum = (TextView) findViewById(R.id.tvGoSchoolPmSign);
		pmLeaveSchoolSignNum = (TextView) findViewById(R.id.tvLeaveSchoolPmSign);

		nightGoSchoolSignNum = (TextView) findViewById(R.id.tvGoSchoolNightSign);
		nightLeaveSchoolSignNum = (TextView) findViewById(R.id.tvLeaveSchoolNightSign);
	}

	private void initData() {
		classText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		// subRoleType stays 0 when no role is available.
		role = BaseApplication.getRole();
		if(role != null){
			subRoleType = role.getSubRoleType();
		}

		// Every new instance starts on today's date, overwriting the static value left by an
		// earlier instance.
		currentTime = DateUtil.getCurrentTime();
		timeText.setText(DateUtil.getStandardFormatTime(currentTime) + "");
		datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setOperationListener(this);
		// The activity is passed as the position listener in the constructor and as the
		// confirm/cancel listener on the next line.
		selectClassDialog = new SelectClassDialog(this,this);
		selectClassDialog.setOperationListener(this);
		setClickListeners();
	}

	private void setClickListeners() {
		amLayout.setOnClickListener(this);
		pmLayout.setOnClickListener(this);
		nightLayout.setOnClickListener(this);
	}

	private void loadAttendance(long id, long cur) {
		// The reply comes back to onGetResult, where the cmd 1001216 branch handles attendance
		// records.
		AttendanceRequestApi.getInstance().getJXTeacherAttendanceStatus(this, this, id, cur);
	}


	@Override
	public void onGetResult(String requestURL, String apiName, JSONObject result, int errorCode) {
		// Closed before any checks so that ignored or failed replies also clear the dialog; the
		// finally block closes it again after parsing.
		DialogUtil.closeProgressDialog();
		// A reply with errorCode 1 is ignored entirely. Only errorCode 0 with a non-null result
		// whose cmd is not -1 is parsed, and any other combination is dropped.
		if (errorCode != 1) {
			try {
				if (result != null && result.getInt("cmd") != -1) {
					if (errorCode == 0) {
						int cmd = result.getInt("cmd");
						if (cmd == 50001) {
							// 班级列表
							if (classList != null) {
								classList.clear();
							}
							ClassList s = FastJsonUtil.parseObject(result.toString(), ClassList.class);
							Collection<ClassItem> clist = s.getItems();
							if (clist != null && clist.size() > 0) {
								for (ClassItem t : clist) {
									classList.add(t);
								}
							}

							// Example: with classIndex 2 and three classes, the third class is
							// applied and its attendance requested; if the list shrinks to two
							// classes, nothing is applied or loaded.
							if (classList.size() > classIndex) {
								applyClassItem(classList.get(classIndex));
								loadAttendance(classList.get(classIndex).getId(), currentTime);
							}

						}else if (cmd == 1001216){
							// 考勤记录
							JXTeacherttendanceList records = FastJsonUtil
									.parseObject(result.toString(), JXTeacherttendanceList.class);
							
							// A missing or empty item list shows the empty state and leaves the
							// six beans and the tile counts as they were.
							if (records != null && records.getItems() != null && records.getItems().size() > 0) {
								loadingLayout.showContent();
								// Fresh beans are made for each reply so a section absent from
								// this reply does not keep the previous date's record; matched
								// items replace them below.
								amGoBean = new JXTeacherAttendanceBean();
								pmGoBean = new JXTeacherAttendanceBean();
								nightGoBean = new JXTeacherAttendanceBean();
								amLeaveBean = new JXTeacherAttendanceBean();
								pmLeaveBean = new JXTeacherAttendanceBean();
								nightLeaveBean = new JXTeacherAttendanceBean();
								// Each item is routed by section (1 morning, 2 afternoon, 3
								// evening) and goOrLeave (0 arrival, 1 departure); for example,
								// section 2 with goOrLeave 1 becomes pmLeaveBean. Other values are
								// skipped, and a later item with the same pair overwrites an
								// earlier one.
								for (int i = 0; i < records.getItems().size(); i++) {
									int section = records.getItems().get(i).getSection();
									int g_l = records.getItems().get(i).getGoOrLeave();
									switch (section) {
									case 1:
										// 上午
										if (g_l == 0) {
											amGoBean = records.getItems().get(i);
										} else if (g_l == 1) {
											amLeaveBean = records.getItems().get(i);
										}
										break;
									
									case 2:
										// 下午
										if (g_l == 0) {
											pmGoBean = records.getItems().get(i);
										} else if (g_l == 1) {
											pmLeaveBean = records.getItems().get(i);
										}
										break;
									case 3:
										// 晚间
										if (g_l == 0) {
											nightGoBean = records.getItems().get(i);
										} else if (g_l == 1) {
											nightLeaveBean = records.getItems().get(i);
										}
										break;
									}

								}

								showAmStats(amGoBean,amLeaveBean);
								showPmStats(pmGoBean,pmLeaveBean);
								showNightStats(nightGoBean,nightLeaveBean);
								
							}else{
								loadingLayout.showEmpty();
							}
							
						}

					}
				}
			} catch (Exception e) {
				// Parsing and JSON errors are only printed; tiles written before the failure keep
				// their new values.
				e.printStackTrace();
			} finally {
				DialogUtil.closeProgressDialog();
			}

		}
	}

	/**
	 * Counts above zero are drawn in red and zero in black; for example, 3 shows a red "3人" and 0
	 * a black "0人".
	 */
	private void setCountText(TextView view, int num) {
		if (num > 0) {
			view.setTextColor(getResources().getColor(R.color.red));
		} else {
			view.setTextColor(getResources().getColor(R.color.black));
		}
		view.setText(num + "人");
	}

	/**
	 * The arrival record supplies the late, not-signed and signed counts; the departure record
	 * supplies the early-leave, not-signed and signed counts. A null list counts as 0. If either
	 * bean is null nothing is written, and the tiles keep their old text.
	 */
	private void showAmStats(JXTeacherAttendanceBean go,JXTeacherAttendanceBean leave) {
		if (go != null && leave != null) {
			
			// 上午迟到
			if (go.getLates() != null) {
				setCountText(amLateNum, go.getLates().size());
			} else {
				setCountText(amLateNum, 0);
			}

			// 未刷卡
			if (go.getNotsigns() != null) {
				setCountText(amUncardNum, go.getNotsigns().size());
			} else {
				setCountText(amUncardNum, 0);
			}

			// 去校
			if (go.getSigns() != null) {
				setCountText(amGoSchoolSignNum, go.getSigns().size());
			} else {
				setCountText(amGoSchoolSignNum, 0);
			}


			// 早退
			if (leave.getLeaves() != null) {
				setCountText(amLeaveEarlyNum, leave.getLeaves().size());
			} else {
				setCountText(amLeaveEarlyNum, 0);
			}

			// 未刷卡
			if (leave.getNotsigns() != null) {
				setCountText(amLeaveUncardNum, leave.getNotsigns().size());
			} else {
				setCountText(amLeaveUncardNum, 0);
			}

			// 离校
			if (leave.getSigns() != null) {
				setCountText(amLeaveSchoolSignNum, leave.getSigns().size());
			} else {
				setCountText(amLeaveSchoolSignNum, 0);
			}

		}
	}

	/**
	 * Same mapping as showAmStats, written to the afternoon tile views.
	 */
	private void showPmStats(JXTeacherAttendanceBean go,JXTeacherAttendanceBean leave) {
		if (go != null && leave != null) {
			// 下午迟到
			if (go.getLates() != null) {
				setCountText(pmLateNum, go.getLates().size());
			} else {
				setCountText(pmLateNum, 0);
			}

			// 未刷卡
			if (go.getNotsigns() != null) {
				setCountText(pmUncardNum, go.getNotsigns().size());
			} else {
				setCountText(pmUncardNum, 0);
			}

			// 去校
			if (go.getSigns() != null) {
				setCountText(pmGoSchoolSignNum, go.getSigns().size());
			} else {
				setCountText(pmGoSchoolSignNum, 0);
			}
			
			// 早退
			if (leave.getLeaves() != null) {
				setCountText(pmLeaveEarlyNum, leave.getLeaves().size());
			} else {
				setCountText(pmLeaveEarlyNum, 0);
			}

			// 未刷卡
			if (leave.getNotsigns() != null) {
				setCountText(pmLeaveUncardNum, leave.getNotsigns().size());
			} else {
				setCountText(pmLeaveUncardNum, 0);
			}

			// 离校
			if (leave.getSigns() != null) {
				setCountText(pmLeaveSchoolSignNum, leave.getSigns().size());
			} else {
				setCountText(pmLeaveSchoolSignNum, 0);
			}
		}
	}

	/**
	 * Same mapping as showAmStats, written to the evening tile views.
	 */
	private void showNightStats(JXTeacherAttendanceBean go,JXTeacherAttendanceBean leave) {
		if (go != null && leave != null) {
			// 晚间迟到
			if (go.getLates() != null) {
				setCountText(nightLateNum, go.getLates().size());
			} else {
				setCountText(nightLateNum, 0);
			}

			// 未刷卡
			if (go.getNotsigns() != null) {
				setCountText(nightUncardNum, go.getNotsigns().size());
			} else {
				setCountText(nightUncardNum, 0);
			}

			// 去校
			if (go.getSigns() != null) {
				setCountText(nightGoSchoolSignNum, go.getSigns().size());
			} else {
				setCountText(nightGoSchoolSignNum, 0);
			}
			
			// 早退
			if (leave.getLeaves() != null) {
				setCountText(nightLeaveEarlyNum, leave.getLeaves().size());
			} else {
				setCountText(nightLeaveEarlyNum, 0);
			}

			// 未刷卡
			if (leave.getNotsigns() != null) {
				setCountText(nightLeaveUncardNum, leave.getNotsigns().size());
			} else {
				setCountText(nightLeaveUncardNum, 0);
			}

			// 离校
			if (leave.getSigns() != null) {
				setCountText(nightLeaveSchoolSignNum, leave.getSigns().size());
			} else {
				setCountText(nightLeaveSchoolSignNum, 0);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.jx_txt_class) {
			if (classList != null) {
				// Starts from the committed position, so a position left from a cancelled dialog
				// is not applied on the next confirm.
				pendingClassIndex = classIndex;
				selectClassDialog.setListView(classList, classIndex);
				selectClassDialog.show();
			}
		} else if (v.getId() == R.id.jx_txt_time) {
			datePickerDialog.show();
		} else if (v.getId() == R.id.jx_am_layout) {
			// These section numbers match the ones used to sort records in onGetResult.
			openDetail(1,amGoBean,amLeaveBean);
		} else if (v.getId() == R.id.jx_pm_layout) {
			openDetail(2,pmGoBean,pmLeaveBean);
		} else if (v.getId() == R.id.jx_night_layout) {
			openDetail(3,nightGoBean,nightLeaveBean);
		}
	}



	// 显示考勤详情
	private void openDetail(int section,JXTeacherAttendanceBean go,JXTeacherAttendanceBean leave) {
		// The intent is built even when no class is chosen but only started when classId is
		// positive; classId is 0 until applyClassItem stores a positive id.
		detailIntent = new Intent(mContext, FJTeacherAttendanceDetailActivity.class);
		detailIntent.putExtra("goBean", go);
		detailIntent.putExtra("leaveBean", leave);
		detailIntent.putExtra("type", section);
		detailIntent.putExtra("classId", classId);
		detailIntent.putExtra("time", currentTime);
		detailIntent.putExtra("className", className);
		if (classId > 0) {
			startActivity(detailIntent);
		} else {
			ToastUtil.showToast(this, "请选择你想查看的班级！");
		}
	}


	/**
	 * Stores the id and name that openDetail and date changes use, and shows the name.
	 */
	private void applyClassItem(ClassItem c) {
		classId = c.getId();
		className = c.getName();
		classText.setText(c.getName());
	}

	@Override
	public void onDatePickerLeftClick() {
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// The new date is stored before reloading so openDetail and later class changes use it;
		// the reload uses the current classId, which may still be 0 if no class was applied.
		currentTime = datePickerDialog.getDatePickTime();
		timeText.setText(DateUtil.getStandardFormatTime(datePickerDialog.getDatePickTime()) + "");
		loadAttendance(classId, currentTime);
	}

	@Override
	public void onSelectClassLeftClick() {
		selectClassDialog.dismiss();
	}

	@Override
	public void onSelectClassRightClick() {
		selectClassDialog.dismiss();
		// Commits the dialog's last reported position; the size check skips a position beyond a
		// list that was reloaded in the meantime.
		classIndex = pendingClassIndex;
		if (classList != null && classList.size() > classIndex) {
			// Uses the position last reported by updateClassPos; cancelling the dialog drops it.
			classText.setText(classList.get(classIndex).getName());

			applyClassItem(classList.get(classIndex));
			loadAttendance(classList.get(classIndex).getId(), currentTime);
		}
	}

	@Override
	public void updateClassPos(int position) {
		// Called by the dialog as positions are reported; nothing is loaded until the confirm
		// button is pressed.
		pendingClassIndex = position;
	}

}
