/*
 * Lets a teacher file a leave request for a student's parents and shows the history of earlier
 * requests as a pull-to-refresh list whose header holds the form. Start-up first needs a class id:
 * it is taken from the application if set, or else fetched, and only then is the list loaded.
 * Every server reply comes back through onGetResult, which tells submit, list and class-id replies
 * apart by the "cmd" field. Parents are picked in ContactsActivity and read back from ShareData on
 * each resume, while start and end times come back through onActivityResult. Submitting sends the
 * content, times and comma-joined receiver ids, and a successful reply clears the form and reloads
 * the list.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.AskLeaveListAdapter;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.Ask4LeaveListBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.ui.attendance.DateAndTimePickerActivity;
import cn.teltaren.xxt.view.HighlightImageView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 教师代学生家长填写请假条
 * 
 *
 */
public class TeacherHelpAskLeaveActivity extends XXTBaseActivity implements
		View.OnClickListener, TextWatcher, ResultCallback {
	private static long lastTapTime = 0;

	private Context context;
	private Intent intent;
	private BaseApplication app;

	private RelativeLayout receiverLayout;
	private HighlightImageView addContactsButton;
	private EditText contentEdit;
	private TextView receiverView, titleView, startTimeView, endTimeView,
			wordCountView;
	private Button submitButton;
	private ImageView backButton;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private TextView hintView;

	/**
	 * Cursor positions saved at the start of afterTextChanged and moved back one step for each
	 * character trimmed.
	 */
	private int selectionStart;
	private int selectionEnd;

	/**
	 * Limit on the weighted length from getTextLength, where most ASCII characters count as half a
	 * character.
	 */
	private static final int MAX_WORD_COUNT = 250;

	private List<ContactsInformation> contactsList;
	private ContactsGroups contactsGroups;
	private ContactsInformation selectedContact;

	private int pendingCount = 0;
	/**
	 * Comma-terminated ids of the chosen parents, rebuilt in onResume; the empty string means no
	 * parent is chosen, and submitting is refused in that case.
	 */
	private String receiverIds = "";
	/**
	 * Time of the last accepted submit tap, used to ignore taps that come within one second of it.
	 */
	private long lastSubmitTime;
	private List<RequestReceiverBean> receivers = new ArrayList<RequestReceiverBean>();
	private String receiverNames;

	private List<Ask4LeaveListBean> leaveList = new ArrayList<Ask4LeaveListBean>();

	private AskLeaveListAdapter adapter;

	/**
	 * 上下拉刷新
	 */
	private static final int MODE_REFRESH = 1;
	private static final int MODE_LOAD_MORE = 2;
	/**
	 * Kind of the most recent list request, so that a list reply knows whether to replace the
	 * items or append to them; -1 until the first request.
	 */
	private int requestMode = -1;
	private int pageSize = 10;

	/**
	 * 起始和结束时间
	 */
	private long startTime = -1, endTime = -1;

	/**
	 * 起始和结束时间界面请求码
	 */
	private static final int REQUEST_START_TIME = 0, REQUEST_END_TIME = 1;

	/**
	 * classId
	 */
	private String classId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog shown here is closed by onGetResult once the list or class-id reply arrives.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.parent_ask_leave_management);
		initViews();
		this.showDialog("正在获取数据...");
		classId = BaseApplication.getClassId();
		// Without a class id the list cannot be asked for, so the id is fetched first and the cmd
		// 100129 reply starts the list load.
		if (classId != null&&!classId.equals("")) {
			loadList(MODE_REFRESH);
		} else {
			requestClassId();
		}
	}

	/**
	 * Header初始化
	 */
	private void initHeaderViews() {
		View headerView = getLayoutInflater().inflate(
				R.layout.teacher_help_ask_leave, null);
		// isSelectable is false, so the form header cannot be clicked as a list row and list items
		// stay below it.
		listView.addHeaderView(headerView, null, false);
		listView.setAdapter(adapter);

		receiverLayout = (RelativeLayout) findViewById(R.id.send_sms_receiver_layout);
		startTimeView = (TextView) findViewById(R.id.edit_start_time);
		endTimeView = (TextView) findViewById(R.id.edit_end_time);
		contentEdit = (EditText) findViewById(R.id.leave_edit_content);
		contentEdit.setSelection(contentEdit.length());
		receiverView = (TextView) findViewById(R.id.send_sms_receiver);
		wordCountView = (TextView) findViewById(R.id.leave_edit_word_count);
		submitButton = (Button) findViewById(R.id.btn_submit);
		addContactsButton = (HighlightImageView) findViewById(R.id.add_contacts_btn);

		addContactsButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		receiverLayout.setOnClickListener(this);

		contentEdit.addTextChangedListener(this);

		// Shows "250/250" at first, or less if the layout gives the field some starting text.
		updateWordCount();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		context = this;
		app = (BaseApplication) getApplicationContext();
		backButton = (ImageView) this.findViewById(R.id.parent_ask_leave_back);
		titleView = (TextView) this.findViewById(R.id.attendance_title);
		titleView.setText("代学生请假");

		pullRefreshList = (PullToRefreshListView) this.findViewById(R.id.parent_ask_leave_history_list);
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		pullRefreshList
				.setOnRefreshListener(new LeaveRefreshListener(TeacherHelpAskLeaveActivity.this));
		listView = pullRefreshList.getRefreshableView();
		adapter = new AskLeaveListAdapter(this, leaveList);

		// Must run after listView and adapter are set, because the header is added to that list
		// and the adapter attached there.
		initHeaderViews();
	}

	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_contacts_btn
				|| v.getId() == R.id.send_sms_receiver_layout) {
			KeyboardUtility.closeKeyboard(this);
			if (classId != null && !classId.equals("")) {
				intent = new Intent(getApplicationContext(),
						ContactsActivity.class);
				Bundle b = new Bundle();
				// These extras tell ContactsActivity how to pick; the chosen contacts come back
				// through ShareData, which onResume reads, not through a result.
				b.putString("isaddgroup", "2");
				b.putString("classId", classId);
				b.putInt("formIdentify", 1);
				b.putInt("groupType", 2);
				intent.putExtras(b);
				startActivity(intent);
			} else {
				ToastUtil.showToast(getApplicationContext(), "获取所带班级失败");
			}
		} else if (v.getId() == R.id.edit_start_time) {
			intent = new Intent(TeacherHelpAskLeaveActivity.this,
					DateAndTimePickerActivity.class);
			startActivityForResult(intent, REQUEST_START_TIME);
		} else if (v.getId() == R.id.edit_end_time) {
			intent = new Intent(TeacherHelpAskLeaveActivity.this,
					DateAndTimePickerActivity.class);
			startActivityForResult(intent, REQUEST_END_TIME);
		} else if (v.getId() == R.id.btn_submit) {
			// Taps less than 1000 ms after the last accepted one are dropped, so one request is
			// not sent twice.
			if (System.currentTimeMillis() - lastSubmitTime > 1000) {
				lastSubmitTime = System.currentTimeMillis();
				KeyboardUtility.closeKeyboard(TeacherHelpAskLeaveActivity.this);
				String receivers = receiverView.getText().toString();
				String content = contentEdit.getText().toString();
				// Checks run in order (content, parents, start, end, end after start, sensitive
				// words), and only the first failure is shown.
				if (content == null || content.length() <= 0) {
					ToastUtil.showToast(getApplicationContext(), "请填写请假理由！");
					return;
				}
				if (receiverIds == null || receiverIds.length() <= 0
						|| receiverIds.equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请选择须请假的学生家长！");
					return;
				}

				if (startTime <= 0) {
					ToastUtil.showToast(getApplicationContext(), "请填写请假起始时间！");
					return;
				} else if (endTime <= 0) {
					ToastUtil.showToast(getApplicationContext(), "请填写请假结束时间！");
					return;
				} else if (endTime <= startTime) {
					ToastUtil.showToast(getApplicationContext(), "结束时间须大于开始时间！");
					return;
				}
				if (app.isContainSensitive(backButton, content)) {
					ToastUtil.showToast(getApplicationContext(), "正文中含有敏感字符，请修改！");
					return;
				}
				DialogUtil.showProgressDialog(this, "正在请假，请稍候...");
				DialogUtil.setDialogCancelable(true);
				// The reply arrives in onGetResult as cmd 100128.
				AskLeaveApi.getInstance().askForLeave(this, this, classId, content, startTime, endTime,
						receiverIds);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Receivers are rebuilt from scratch each time the screen comes back, so returning from
		// the picker replaces the earlier choice instead of adding to it.
		receivers.clear();
		contactsGroups = ShareData.getInstance().getContactsGroups();
		StringBuffer buff = new StringBuffer();
		StringBuffer strId = new StringBuffer();
		if (contactsGroups != null) {
			contactsList = this.contactsGroups.getContactsGroupsList();
			// Cleared only when ShareData holds a group; with no group the ids from before stay.
			receiverIds = "";
			if (contactsList != null) {
				for (ContactsInformation contactsInfo : contactsList) {
					buff.append(contactsInfo.getName() + ";");
					RequestReceiverBean receiver = new RequestReceiverBean();
					receiver.setUserId((int) contactsInfo.getId());
					receiver.setUserType(contactsInfo.getType());
					receiver.setReceiverurl(contactsInfo.getAvatarThumb());
					receivers.add(receiver);

					// Each id ends with a comma, e.g. ids 12 and 34 give "12,34,".
					if (!receiverIds.equals("")) {
						receiverIds = receiverIds + contactsInfo.getId() + ",";
					} else {
						receiverIds = contactsInfo.getId() + ",";
					}
				}
			}
		}

		if (!StringUtil.isEmpty(buff.toString())) {
			// For contacts A and B this shows "A;B;...等2人".
			receiverView.setText(buff.toString() + "..." + "等" + receivers.size()
					+ "人");
			updateSubmitButton();
		} else {
			receiverView.setText("");
		}
		receiverNames = buff.toString();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared selection so the next screen that reads ShareData does not start with
		// these parents chosen.
		ShareData.getInstance().cleanGroup();
	}

	@Override
	public void afterTextChanged(Editable s) {
		selectionStart = contentEdit.getSelectionStart();
		selectionEnd = contentEdit.getSelectionEnd();
		// The listener is taken off while characters are deleted, or each delete would call this
		// method again from inside itself.
		contentEdit.removeTextChangedListener(this);
		// Deletes the character just before the cursor until the weighted length is back within
		// 250; pasted text past the limit is cut from where the cursor is.
		while (getTextLength(s.toString()) > MAX_WORD_COUNT) {
			s.delete(selectionStart - 1, selectionEnd);
			selectionStart--;
			selectionEnd--;
		}
		contentEdit.setSelection(selectionStart);
		contentEdit.addTextChangedListener(this);
		updateWordCount();
		updateSubmitButton();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 获取内容长度（ASCII字符按半个字计）
	 * 
	 * @param charSequence
	 * @return
	 */
	private long getTextLength(CharSequence charSequence) {
		// Characters with codes 1 to 126 add 0.5 and all others add 1; the sum is rounded half up,
		// so "abc" is 1.5 and counts as 2, and "ab中" counts as 2.
		double len = 0;
		for (int i = 0; i < charSequence.length(); i++) {
			int tmpint = (int) charSequence.charAt(i);
			if (tmpint > 0 && tmpint < 127) {
				len += 0.5;
			} else {
				len++;
			}

		}
		return Math.round(len);
	}

	/**
	 * 更新计数
	 */
	private void updateWordCount() {
		// Shows what is left, e.g. a weighted length of 10 gives "240/250".
		wordCountView.setText(String.valueOf((MAX_WORD_COUNT - getContentLength()))
				+ "/" + MAX_WORD_COUNT);
	}

	/**
	 * 得到内容长度
	 * 
	 * @return
	 */
	private long getContentLength() {
		return getTextLength(contentEdit.getText().toString());
	}

	/**
	 * 获取请假起始时间和结束时间结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; handleDateResult only acts on non-null data with a positive
		// "dt".
		if (requestCode == REQUEST_START_TIME) {
			handleDateResult(data, REQUEST_START_TIME);
		} else if (requestCode == REQUEST_END_TIME) {
			handleDateResult(data, REQUEST_END_TIME);
		}
	}

	/**
	 * 设置结果
	 */
	private void handleDateResult(Intent data, int identify) {
		if (data != null) {
			long dt = data.getExtras().getLong("dt");
			if (dt > 0) {
				if (identify == REQUEST_START_TIME) {
					startTime = dt;
					startTimeView.setText(""
							+ DateUtil.getYyMmDdHH(dt));
				} else if (REQUEST_END_TIME == identify) {
					endTime = dt;
					endTimeView.setText(""
							+ DateUtil.getYyMmDdHH(dt));
				}
				// Only a warning: the time is still stored, and submit checks the order again
				// before sending.
				if (startTime >= endTime && startTime > 0 && endTime > 0) {
					ToastUtil.showToast(getApplicationContext(), "结束时间请迟于起始时间！");
				}
				// Recolours the submit button so it reflects whether every field is now valid.
				updateSubmitButton();
			}
		}
	}

	/**
	 * 查询请假列表
	 * 
	 * @param mode
	 */
	void loadList(int mode) {
		if (mode == MODE_REFRESH) {
			requestMode = MODE_REFRESH;
			// A cursor of 0 asks for the newest page of pageSize items.
			AskLeaveApi.getInstance().getLeaveList(TeacherHelpAskLeaveActivity.this, this, 4, 0, 0, 0,
					pageSize);
		} else if (mode == MODE_LOAD_MORE) {
			requestMode = MODE_LOAD_MORE;
			String dt = "0";
			if (leaveList != null && leaveList.size() > 0) {
				// Paging uses the "dt" of the last item shown as the cursor, so the server returns
				// the items after it.
				dt = leaveList.get(leaveList.size() - 1).getDt();
			}
			AskLeaveApi.getInstance()
					.getLeaveList(TeacherHelpAskLeaveActivity.this, this, 4, 0, 0,
							Long.parseLong(dt), pageSize);
		} else {
			// Any other mode shows its own progress dialog, which the closeDialog call at the end
			// of onGetResult is there to close.
			DialogUtil.showProgressDialog(this, "正在查询列表，请稍候...");
			DialogUtil.setDialogCancelable(true);
			AskLeaveApi.getInstance().getLeaveList(TeacherHelpAskLeaveActivity.this, this, 4, 0, 0, 0,
					pageSize);
		}
	}
	
	
	/**
	 * 获取classId
	 */
	private void requestClassId(){
		AskLeaveApi.getInstance().getBelongClass(this,this);
	}

	/**
	 * 重新加载请假列表
	 */
	public void reloadList() {
		loadList(MODE_REFRESH);
	}

	/**
	 * 请求处理
	 */
	@Override
	public void onGetResult(String url, String catalog, JSONObject object,
			int status) {
		if (pullRefreshList != null) {
			// Ends the pull animation whatever the reply, so the list does not stay in its
			// refreshing state.
			pullRefreshList.onRefreshComplete();
		}
		// Status 1 means the request failed on the network; status 0 with a cmd other than -1 is a
		// reply to handle.
		if (status == 1) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
		} else {
			try {
				if (object != null && object.getInt("cmd") != -1
						&& (status == 0)) {
					int cmd = object.getInt("cmd");
					if (cmd == 100128) {
						if (!object.isNull("state")) {
							int state = object.getInt("state");
							// State 1 means the leave was filed, so the form is cleared and the
							// list fetched again; the server's message is shown in every case.
							if (state == 1) {
								resetForm();
								reloadList();
							}
						}
						ToastUtil.showToast(getApplicationContext(),
								object.getString("msg"));
					} else if (cmd == 100124) {
						Ask4LeaveList historyList = new Gson().fromJson(
								object.toString(), Ask4LeaveList.class);
						if (historyList == null || historyList.getItems() == null
								|| historyList.getItems().size() < 0) {
							this.closeDialog();
							return;
						}
						ArrayList<Ask4LeaveListBean> list = historyList.getItems();
						// A refresh replaces the items, while a load-more appends the next page
						// after the ones already shown.
						if (requestMode == MODE_REFRESH) {
							leaveList.clear();
						}
						leaveList.addAll(list);
						adapter.setItems(leaveList);
						adapter.notifyDataSetChanged();
					}else if(cmd==100129){
						if(!object.isNull("id")){
							classId=object.getString("id");
						}else{
							ToastUtil.showToast(getApplicationContext(),"获取所带班级失败");
						}
						// The list is asked for even when no id came back.
						loadList(MODE_REFRESH);
					}
				}
			} catch (Exception e) {
				// A parse error is only printed, and the dialog is still closed below.
				e.printStackTrace();
			} finally {

			}

		}
		this.closeDialog();
	}

	/**
	 * 更新发送按钮状态
	 */
	private void updateSubmitButton() {
		String content = contentEdit.getText().toString();
		if (content != null && content.length() > 0 && receiverIds != null
				&& receiverIds.length() > 0 && !receiverIds.equals("")
				&& startTime > 0 && endTime > 0 && endTime > startTime) {
			// Only the background changes to show whether the form is ready; the button stays
			// clickable, and onClick runs its own checks.
			submitButton.setBackgroundResource(R.drawable.btn_known);
		} else {
			submitButton.setBackgroundResource(R.drawable.btn_reject);
		}
	}

	/**
	 * Clears the text, content and times but not receiverIds or receivers, which onResume rebuilds
	 * from ShareData.
	 */
	private void resetForm() {
		receiverView.setText("");
		contentEdit.setText("");
		startTimeView.setText("");
		endTimeView.setText("");
		startTime = -1;
		endTime = -1;
		updateSubmitButton();
	}
}
