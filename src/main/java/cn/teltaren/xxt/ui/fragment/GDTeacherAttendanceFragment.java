/*
 * Shows a teacher the morning and afternoon attendance counts for one class on one day, and opens
 * per-student lists from those counts. onResume takes the class list from the ShareData cache or
 * requests it. The class-list reply in onGetResult fills classItems, caches it, picks the selected
 * class and requests the statistics, and the statistics reply fills the count views. The fragment
 * is registered on EventBus from onCreate to onDestroy: a DateChangedEvent or a posted ClassItem
 * sends a new statistics request while resumed, and a ClassItem also reselects the class through a
 * Handler message. The date and the selected class id are static, so every instance shares them.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.bean.GoSchoolBean;
import cn.teltaren.xxt.bean.LeaveSchoolBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.event.date.DateChangedEvent;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.GDStudentsAttendanceListActivity;
import cn.teltaren.xxt.ui.GDStudentsAttendanceStatusListActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.ContextUtil;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GDTeacherAttendanceFragment extends XXTBaseFragment implements View.OnClickListener, ResultCallback {

	/**
	 * Static, so one value is shared by all instances; initViews resets it to the current time
	 * each time a view is created, and a DateChangedEvent replaces it.
	 */
	private static long attendanceDate = 0;// 考勤日期
	/**
	 * Static like attendanceDate; written by selectClassById and by the class-list reply.
	 */
	private static long selectedClassId = 0;// 选中的班级id

	private LinearLayout amLayout;
	private LinearLayout pmLayout;
	private LinearLayout amLateLayout;
	private LinearLayout amLeaveLayout;
	private LinearLayout amUncardLayout;
	private LinearLayout amEarlyLeaveLayout;
	private LinearLayout amAbsentLayout;
	private LinearLayout pmLateLayout;
	private LinearLayout pmLeaveLayout;
	private LinearLayout pmUncardLayout;
	private LinearLayout pmEarlyLeaveLayout;
	private LinearLayout pmAbsentLayout;
	private TextView amLateNum;
	private TextView amLeaveNum;
	private TextView amUncardNum;
	private TextView amEarlyLeaveNum;
	private TextView amAbsentNum;
	private TextView pmLateNum;
	private TextView pmLeaveNum;
	private TextView pmUncardNum;
	private TextView pmEarlyLeaveNum;
	private TextView pmAbsentNum;

	private Context context;// 上下文对象
	private Intent intent;// 意图对象
	private Role currentRole;// 当前选中的角色对象

	private int viewType;// 为 0 时显示考勤统计布局

	private TextView titleText;
	private TextView checkClassButton;
	private String selectedClassName;
	/**
	 * Replaced by the cached list in onResume and onEventMainThread(ClassItem), or cleared and
	 * refilled by the class-list reply; selectedClassIndex indexes into it.
	 */
	private List<ClassItem> classItems = new ArrayList<ClassItem>();
	/**
	 * Can point past the end after the list changes; onResume and the class-list reply reset it to
	 * 0 in that case.
	 */
	private int selectedClassIndex = 0;
	private long lastRequestTime;

	/**
	 * Filled from the statistics reply; only the am and pm pairs reach the count views, and the
	 * night pair is only stored.
	 */
	GoSchoolBean amGoSchool = null;
	GoSchoolBean pmGoSchool = null;
	GoSchoolBean nightGoSchool = null;
	LeaveSchoolBean amBackLeave = null;
	LeaveSchoolBean pmBackLeave = null;
	LeaveSchoolBean nightBackLeave = null;
	/**
	 * True between onResume and onPause; the event handlers send statistics requests only while it
	 * is set.
	 */
	private boolean resumed = false;

	/**
	 * Linear search of classItems for the id, copying the matching item's index, id and name into
	 * the selection; e.g. ids [11, 22] with classId 22 give index 1. With no match the selection
	 * stays as it was, and a null list only resets the index to 0.
	 */
	private void selectClassById(int classId) {
		if (classItems != null) {
			for (int i = 0; i < classItems.size(); i++) {
				if (classId == classItems.get(i).getId()) {
					selectedClassIndex = i;
					selectedClassId = classItems.get(i).getId();
					selectedClassName = classItems.get(i).getName();
					return;
				}
			}
		} else {
			selectedClassIndex = 0;
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lets onEvent and onEventMainThread receive posts; the unregister in
		// onDestroy stops delivery to a destroyed fragment.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// viewType 0 picks the statistics layout, whose ids bindViews and bindClickListeners look
		// up.
		if (viewType == 0) {
			view = inflater.inflate(R.layout.gd_teacher_attendance_info, null);
		} else {
			view = inflater.inflate(R.layout.teacher_ask_leave_history_activity, null);
		}
		// Kept for openStatusList, openStudentList and the class-list reply, which casts it to
		// Activity to finish the host.
		context = getActivity();
		initViews(view);
		return view;
	}

	private void bindViews(View view) {
		titleText = (TextView) view.findViewById(R.id.title);
		checkClassButton = (TextView) view.findViewById(R.id.gd_teacher_attendance_check_class_btn);
		amLayout = (LinearLayout) view.findViewById(R.id.am_layout);
		pmLayout = (LinearLayout) view.findViewById(R.id.pm_layout);
		// 上午
		amLateNum = (TextView) view.findViewById(R.id.txt_am_chidao_num);
		amLeaveNum = (TextView) view.findViewById(R.id.txt_am_qingjia_num);
		amUncardNum = (TextView) view.findViewById(R.id.txt_am_uncard_num);
		amEarlyLeaveNum = (TextView) view.findViewById(R.id.txt_am_zaotui_num);
		amAbsentNum = (TextView) view.findViewById(R.id.txt_am_kuangke_num);
		// 下午
		pmLateNum = (TextView) view.findViewById(R.id.txt_pm_chidao_num);
		pmLeaveNum = (TextView) view.findViewById(R.id.txt_pm_qingjia_num);
		pmUncardNum = (TextView) view.findViewById(R.id.txt_pm_uncard_num);
		pmEarlyLeaveNum = (TextView) view.findViewById(R.id.txt_pm_zaotui_num);
		pmAbsentNum = (TextView) view.findViewById(R.id.txt_pm_kuangke_num);

		amLateLayout = (LinearLayout) view.findViewById(R.id.txt_am_chidao_linear);
		amLeaveLayout = (LinearLayout) view.findViewById(R.id.txt_am_qingjia_linear);
		amUncardLayout = (LinearLayout) view.findViewById(R.id.txt_am_uncard_linear);
		amEarlyLeaveLayout = (LinearLayout) view.findViewById(R.id.txt_am_zaotui_linear);
		amAbsentLayout = (LinearLayout) view.findViewById(R.id.txt_am_kuangke_linear);
		pmLateLayout = (LinearLayout) view.findViewById(R.id.txt_pm_chidao_linear);
		pmLeaveLayout = (LinearLayout) view.findViewById(R.id.txt_pm_qingjia_linear);
		pmUncardLayout = (LinearLayout) view.findViewById(R.id.txt_pm_uncard_linear);
		pmEarlyLeaveLayout = (LinearLayout) view.findViewById(R.id.txt_pm_zaotui_linear);
		pmAbsentLayout = (LinearLayout) view.findViewById(R.id.txt_pm_kuangke_linear);
	}

	private void initViews(View view) {
		bindViews(view);
		currentRole = BaseApplication.getRole();
		// Each new view starts at the current time and discards any date left in the static field.
		attendanceDate = DateUtil.getCurrentTime();
		bindClickListeners();
	}

	private void bindClickListeners() {
		checkClassButton.setOnClickListener(this);

		amLateLayout.setOnClickListener(this);
		amLeaveLayout.setOnClickListener(this);
		amUncardLayout.setOnClickListener(this);
		amEarlyLeaveLayout.setOnClickListener(this);
		amAbsentLayout.setOnClickListener(this);

		pmLateLayout.setOnClickListener(this);
		pmLeaveLayout.setOnClickListener(this);
		pmUncardLayout.setOnClickListener(this);
		pmEarlyLeaveLayout.setOnClickListener(this);
		pmAbsentLayout.setOnClickListener(this);
	}

	/**
	 * The dialog opened here is closed by hideProgress at the end of onGetResult; the reply comes
	 * back to this fragment through ResultCallback.
	 */
	private void loadAttendance(long classId, long dt) {
		showProgress("正在请求数据...请稍候");
		AskLeaveApi.getInstance().requestAttendanceStatistics(getActivity(), this, classId, dt);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// A non-empty cached list is used as it is; the empty case swaps in a fresh list so the
		// class-list reply can fill it.
		classItems = ShareData.getInstance().getClassList();
		if (classItems == null || classItems.size() == 0) {
			// 班级对象为空，需要网络获取
			classItems = new ArrayList<ClassItem>();
			ClassListRequester.getInstance().requestClassList(getActivity(), this);
		} else {
			// Guards against a stale index, e.g. index 3 left over when the cache now holds two
			// classes.
			if (classItems.size() <= selectedClassIndex) {
				selectedClassIndex = 0;
			}
			// Selects the class cached as current; if its id is not in the list, the earlier index
			// is kept.
			selectClassById(ShareData.getInstance().getCurrentClass().getId());
			// Because this fragment is registered, the post also reaches its own
			// onEventMainThread(ClassItem). That handler reselects the class through the handler
			// and, with resumed already true, requests statistics for it in addition to the call
			// below.
			EventBus.getDefault().post(classItems.get(selectedClassIndex));
			loadAttendance(classItems.get(selectedClassIndex).getId(), attendanceDate);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onClick(View v) {
		// Each count row opens the status list with a type and a section; per the branch comments,
		// section 1 is morning, 2 afternoon and 3 noon, and type 1 is late, 2 early leave, 3 no
		// card, 4 leave and 6 absent.
		if (v.getId() == R.id.txt_am_chidao_linear) {// 上午迟到
			openStatusList(1, 1);
		} else if (v.getId() == R.id.txt_am_qingjia_linear) {// 上午请假
			openStatusList(4, 1);
		} else if (v.getId() == R.id.txt_am_uncard_linear) {// 上午未刷卡
			openStatusList(3, 1);
		} else if (v.getId() == R.id.txt_pm_chidao_linear) {// 下午迟到
			openStatusList(1, 2);
		} else if (v.getId() == R.id.txt_pm_qingjia_linear) {// 下午请假
			openStatusList(4, 2);
		} else if (v.getId() == R.id.txt_pm_uncard_linear) {// 下午未刷卡
			openStatusList(3, 2);
		} else if (v.getId() == R.id.txt_noon_chidao_linear) {// 中午迟到
			openStatusList(1, 3);
		} else if (v.getId() == R.id.txt_noon_qingjia_linear) {// 中午请假
			openStatusList(4, 3);
		} else if (v.getId() == R.id.txt_noon_uncard_linear) {// 中午未刷卡
			openStatusList(3, 3);
		} else if (v.getId() == R.id.txt_am_zaotui_linear) {// 上午早退
			openStatusList(2, 1);
		} else if (v.getId() == R.id.txt_am_kuangke_linear) {// 上午旷课
			openStatusList(6, 1);
		} else if (v.getId() == R.id.txt_pm_zaotui_linear) {// 下午早退
			openStatusList(2, 2);
		} else if (v.getId() == R.id.txt_pm_kuangke_linear) {// 下午旷课
			openStatusList(6, 2);
		} else if (v.getId() == R.id.txt_noon_zaotui_linear) {// 中午早退
			openStatusList(2, 3);
		} else if (v.getId() == R.id.txt_noon_kuangke_linear) {// 中午旷课
			openStatusList(6, 3);
		} else if (v.getId() == R.id.gd_teacher_attendance_check_class_btn) {// 查看班级学生按钮被点击
			// The bounds check ignores the click while the class list is empty or the index is
			// stale.
			if (classItems != null && classItems.size() > selectedClassIndex) {
				openStudentList(classItems.get(selectedClassIndex).getId());
			}
		}
	}

	@Override
	public void onGetResult(String tag, String message, JSONObject obj, int status) {
		// A status of 1 means the request failed; the toast is shown and the progress dialog is
		// still closed below.
		if (status == 1) {
			ToastUtil.showToast(getActivity(), "网络连接出错，请重试...");
		} else {
			try {
				// A cmd of -1 does nothing; a missing cmd or a missing section object throws
				// JSONException, which is printed before falling through to hideProgress.
				if (obj != null && obj.getInt("cmd") != -1) {
					switch (obj.getInt("cmd")) {
					case 100121:// 考勤统计结果

						// Each section is read as an object and reparsed with FastJson into a
						// bean; go beans give the late, leave and no-card counts, and back beans
						// give the early-leave and absent counts.
						JSONObject rootObj = new JSONObject(obj.toString());
						JSONObject nightgo = rootObj.getJSONObject("nightgo");
						JSONObject amgo = rootObj.getJSONObject("amgo");
						JSONObject pmgo = rootObj.getJSONObject("pmgo");
						JSONObject nightback = rootObj.getJSONObject("nightback");
						JSONObject amback = rootObj.getJSONObject("amback");
						JSONObject pmback = rootObj.getJSONObject("pmback");
						amGoSchool = FastJsonUtil.parseObject(amgo.toString(), GoSchoolBean.class);
						pmGoSchool = FastJsonUtil.parseObject(pmgo.toString(), GoSchoolBean.class);
						nightGoSchool = FastJsonUtil.parseObject(nightgo.toString(), GoSchoolBean.class);
						amBackLeave = FastJsonUtil.parseObject(amback.toString(), LeaveSchoolBean.class);
						pmBackLeave = FastJsonUtil.parseObject(pmback.toString(), LeaveSchoolBean.class);
						nightBackLeave = FastJsonUtil.parseObject(nightback.toString(), LeaveSchoolBean.class);

						// 显示上午、下午的统计结果
						updateAmStats(amGoSchool, amBackLeave);
						updatePmStats(pmGoSchool, pmBackLeave);
						break;
					// Both reply codes are handled as a class list.
					case 50001:// 查询班级结果
					case 20005:

						if (classItems != null) {
							classItems.clear();
						}
						ClassList list = FastJsonUtil.parseObject(obj.toString(), ClassList.class);
						// With no classes, the message is shown, the host activity is finished and
						// the method returns at once.
						if (list == null || list.getItems() == null || list.getItems().size() == 0) {
							// 班级为0，显示提示消息窗口
							ContextUtil.showMessage(context, "您需要设置所属班级才能使用此功能！");
							((Activity) context).finish();

							return;
						} else {
							classItems.addAll(list.getItems());
							// 初始化班级数据到缓存中
							ShareData.getInstance().setClassList(classItems);
							// The same stale-index guard as in onResume, applied to the fresh
							// list.
							if (classItems.size() <= selectedClassIndex) {
								selectedClassIndex = 0;
							}
							// 初始化当前班级数据到缓存中
							ShareData.getInstance().setCurrentClass(classItems.get(selectedClassIndex));

							// As in onResume, this post also reaches this fragment's own
							// onEventMainThread(ClassItem).
							EventBus.getDefault().post(classItems.get(selectedClassIndex));
							selectedClassId = classItems.get(selectedClassIndex).getId();
							selectedClassName = classItems.get(selectedClassIndex).getName();
							loadAttendance(classItems.get(selectedClassIndex).getId(), attendanceDate);
						}
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		hideProgress();
	}

	/**
	 * The class id comes from the class cached in ShareData, not from selectedClassId; the date is
	 * the one whose counts are shown.
	 */
	private void openStatusList(int typeValue, int sectionValue) {
		intent = new Intent(context, GDStudentsAttendanceStatusListActivity.class);

		intent.putExtra("section", sectionValue);
		intent.putExtra("type", typeValue);
		intent.putExtra("dt", attendanceDate);
		intent.putExtra("classId", ShareData.getInstance().getCurrentClass().getId());
		startActivity(intent);
	}

	/**
	 * 打开班级人员列表
	 */
	private void openStudentList(int classId) {
		intent = new Intent(context, GDStudentsAttendanceListActivity.class);
		intent.putExtra("classId", classId);
		intent.putExtra("className", selectedClassName);
		startActivity(intent);
	}

	/**
	 * A count above zero is shown in red and zero in the muted colour; e.g. 3 becomes the text
	 * "3人" in red.
	 */
	private void setCountText(TextView tv, int count) {
		if (count > 0) {
			tv.setTextColor(getActivity().getResources().getColor(R.color.red));
		} else {
			tv.setTextColor(getActivity().getResources().getColor(R.color.black70));
		}
		tv.setText(count + "人");

	}

	/**
	 * Does nothing unless both beans parsed; the morning early-leave and absent counts come from
	 * the back bean's leave and away values.
	 */
	private void updateAmStats(GoSchoolBean gs, LeaveSchoolBean bs) {
		if (gs != null && bs != null) {
			setCountText(amLateNum, gs.getLate());
			setCountText(amLeaveNum, gs.getLeave());
			setCountText(amUncardNum, gs.getNotsign());
			setCountText(amEarlyLeaveNum, bs.getLeave());
			setCountText(amAbsentNum, bs.getAway());
		}
	}

	/**
	 * Same mapping as updateAmStats, applied to the afternoon views.
	 */
	private void updatePmStats(GoSchoolBean gs, LeaveSchoolBean bs) {
		if (gs != null && bs != null) {
			setCountText(pmLateNum, gs.getLate());
			setCountText(pmLeaveNum, gs.getLeave());
			setCountText(pmUncardNum, gs.getNotsign());
			setCountText(pmEarlyLeaveNum, bs.getLeave());
			setCountText(pmAbsentNum, bs.getAway());
		}
	}

	/**
	 * Created with the instance; onEventMainThread(ClassItem) sends it message 100.
	 */
	public Handler handler = new AttendanceHandler(this);

	// 消息处理类：收到选中班级的 id 后更新当前选中的班级
	private static class AttendanceHandler extends Handler {
		/**
		 * Holds the fragment only weakly, so a queued message does not keep a discarded fragment
		 * reachable; a cleared reference turns the message into a no-op.
		 */
		WeakReference<GDTeacherAttendanceFragment> mFragmentWR;

		public AttendanceHandler(GDTeacherAttendanceFragment gtf) {
			mFragmentWR = new WeakReference<GDTeacherAttendanceFragment>(gtf);
		}

		@Override
		public void handleMessage(Message msg) {
			// what 100 carries the chosen class id in arg1; see
			// onEventMainThread(ClassItem).
			if (msg.what == 100) {
				if (mFragmentWR == null) {
					return;
				}

				GDTeacherAttendanceFragment fragment = mFragmentWR.get();
				if (fragment == null) {
					return;
				}
				fragment.selectClassById(msg.arg1);
			}
		}
	}

	public void onEvent(ClassItem item) {

	}

	/**
	 * The new date is stored even while paused or before classes load; a request goes out only
	 * while resumed and with a valid selected index.
	 */
	public void onEventMainThread(DateChangedEvent event) {
		attendanceDate = event.getDate();
		if (classItems.size() > 0 && classItems.size() > selectedClassIndex) {
			if (resumed) {
				loadAttendance(classItems.get(selectedClassIndex).getId(), attendanceDate);
			}
		}
	}

	/**
	 * The reselection runs later as a handler message, but the statistics request uses the item's
	 * id directly and does not wait for it.
	 */
	public void onEventMainThread(ClassItem item) {
		if (item != null) {
			classItems = ShareData.getInstance().getClassList();
			Message msg = new Message();
			msg.what = 100;
			msg.arg1 = item.getId();
			if (handler != null) {
				handler.sendMessage(msg);
			}
			if (resumed) {
				loadAttendance(item.getId(), attendanceDate);
			}

		}
	}

	/**
	 * Cancelable, so the user can dismiss it before the reply arrives; hideProgress closes it
	 * through the same DialogUtil.
	 */
	public void showProgress(String msg) {
		DialogUtil.showProgressDialog(getActivity(), msg);
		DialogUtil.setDialogCancelable(true);
	}

	public void hideProgress() {
		DialogUtil.closeProgressDialog();
	}
}
