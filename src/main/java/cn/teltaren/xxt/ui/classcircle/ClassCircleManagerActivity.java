/*
 * Manages a teacher's classes and their student accounts in one of two modes, chosen by whether
 * the launching intent carries extras. Without extras the class list is fetched first, its reply
 * picks the first class and fetches that class's accounts, and tapping another class in the picker
 * repeats that fetch. With extras the class id and name come from the intent, the picker is
 * hidden, accounts load at once and a joined/not-joined summary is shown. Every server reply,
 * including the unread-request count asked for in asyncForData, arrives in onGetResult and is
 * routed by actionCode, while classId and className hold the class whose accounts are on screen.
 */
package cn.teltaren.xxt.ui.classcircle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.log.AppLogger;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.ClassAccountBean;
import cn.teltaren.xxt.bean.ClassAccountList;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class ClassCircleManagerActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
	
	/**
	 * Stored in fromType so onActivityResult knows whether to reload the whole class list or only
	 * the current class's accounts.
	 */
	private final static int FROM_MINE_CLASSES_MANAGER = 1;
	private final static int FROM_GROUP_MEMBER = 2;
	private static final int RC_ADD_STUDENT = 101;
	private static final int RC_JOIN_CLASS_LIST = 102;
	
	private Activity aContext;
	private LinearLayout business_linearlayout;
	private LinearLayout no_class_linearlayout;
	private LinearLayout llEmpty;
	private LinearLayout llLoadFail;
	private ListView list_class_circle_classfy;
	private PullToRefreshListView list_class_circle_account;
	private ImageView tv_add_student;
	private List<ClassItem> classlist = new ArrayList<ClassItem>();
	private List<ClassAccountBean> studentlist = new ArrayList<ClassAccountBean>();
	/**
	 * Filled only by categoryData, so both stay null until the first non-empty account reply in
	 * group-member mode.
	 */
	private List<ClassAccountBean> joinPersonlist;
	private List<ClassAccountBean> unJoinPersonlist;
	private ClassCircleTypeAdapter classCircleTypeAdapter;
	private ClassCircleAccountAdapter classCircleAccountAdapter;
	private TextView joinInfo_textView;
	private int selectedPosition = 0;
	
	/**
	 * 班级名称，班级id，未读数
	 */
	private String className;
	/**
	 * Shared by the picker click, the class-list reply and the intent extras; onClick passes it to
	 * AddStudentActivity and the account reply hands it to the account adapter.
	 */
	private int classId;
	/**
	 * Number of unaudited join requests, set from the 100047 reply or from the count
	 * RequestJoinListActivity hands back.
	 */
	private int count;
	
	private int fromType;

	@Override
	protected int getLayout() {
		return R.layout.activity_class_circle_manager_layout;
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void asyncForData() {
		//获取未读数
		SettingApi.getInstance().unAuditCount(this, this);
	}

	@Override
	protected void initComponent() {
		// In group-member mode initView has already started the account load, so the class list is
		// fetched only when there are no extras.
		if (getIntent().getExtras() == null) {
			loadClassGroup();
		}
	}

	private void initView() {
		aContext = this;
		joinInfo_textView = (TextView) findViewById(R.id.joinInfo_textView);
		tv_add_student = (ImageView) findViewById(R.id.student_add);
		llEmpty = (LinearLayout) findViewById(R.id.llEmpty);
		llLoadFail = (LinearLayout) findViewById(R.id.llLoadFail);
		business_linearlayout = (LinearLayout) findViewById(R.id.business_linearlayout);
		no_class_linearlayout = (LinearLayout) findViewById(R.id.no_class_linearlayout);
		list_class_circle_classfy = (ListView) findViewById(R.id.list_class_circle_classfy);
		// Extras mean group-member mode: a single known class, no picker, the add button enabled
		// at once and the summary line shown.
		if (getIntent().getExtras() != null) {
			fromType = FROM_GROUP_MEMBER;
			normalTitleBar("添加成员");
			joinInfo_textView.setVisibility(View.VISIBLE);
			list_class_circle_classfy.setVisibility(View.GONE);
			tv_add_student.setEnabled(true);
			tv_add_student.setOnClickListener(this);
			className = getIntent().getExtras().getString("className");
			classId = getIntent().getExtras().getInt("classId");
			loadAccountGroup(classId);
		} else {
			fromType = FROM_MINE_CLASSES_MANAGER;
			rightIvTitleBar("班级管理", R.drawable.request_join_class);
			iv_right2.setOnClickListener(this);
			list_class_circle_classfy.setVisibility(View.VISIBLE);
			classCircleTypeAdapter = new ClassCircleTypeAdapter(aContext, this);
			list_class_circle_classfy.setAdapter(classCircleTypeAdapter);
		}
		list_class_circle_account = (PullToRefreshListView) findViewById(R.id.list_class_circle_account);
		list_class_circle_classfy.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedPosition = position;
				classCircleTypeAdapter.setSelectedPosition(selectedPosition);
				classCircleTypeAdapter.notifyDataSetChanged();
				// Reads the tapped row from the adapter's own list, so the adapter must already
				// hold the items appended by the class-list reply.
				classId = classCircleTypeAdapter.getList().get(position).getId();
				className = classCircleTypeAdapter.getList().get(position).getName();
				loadAccountGroup(classId);
			}
		});
		// Built with the classId and className known at this moment, which in manager mode are
		// still unset; the account reply later pushes the real id through setClassId.
		classCircleAccountAdapter = new ClassCircleAccountAdapter(aContext, classId, className, this);
		list_class_circle_account.setAdapter(classCircleAccountAdapter);
	}

	private void loadAccountGroup(int classId) {
		// Each load shows a progress dialog that onGetResult dismisses first thing, whatever the
		// outcome.
		ProgressDialogHelper.showProgress(this, "正在加载中...");
		SettingApi.getInstance().getAccountGroupList(this, classId, this);
	}
	
	private void loadClassGroup() {
		ProgressDialogHelper.showProgress(this, "正在加载中...");
		SettingApi.getInstance().getClassList(this, this);
	}
	
	/**
	 * 显示未读数
	 */
	private void showCount(){
		AppLogger.debug("ClassCircleManagerActivity", "未读数:" + count);
		// Counts above 100 collapse to "99+", so 150 shows "99+"; zero or a negative count hides
		// the badge entirely.
		if (count > 0) {
			String countStr = count + "";
			tv_new_msg_count.setVisibility(View.VISIBLE);
			if (count > 100) {
				countStr = "99+";
			}
			tv_new_msg_count.setText(countStr);
		} else {
			tv_new_msg_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 将数据分类
	 * @param beans
	 */
	public void categoryData(List<ClassAccountBean> beans){
		// Both lists are rebuilt on every call, so results never pile up across reloads; with 30
		// beans of which 25 have getIsInvitedClass() equal to 0, joinPersonlist gets 25 and
		// unJoinPersonlist 5.
		joinPersonlist = new ArrayList<ClassAccountBean>();
		unJoinPersonlist = new ArrayList<ClassAccountBean>();
		for (ClassAccountBean accountBean : beans) {
			if (accountBean.getIsInvitedClass() == 0) {
				joinPersonlist.add(accountBean);
			} else {
				unJoinPersonlist.add(accountBean);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.student_add) {
			Intent intent = new Intent(this , AddStudentActivity.class);
			intent.putExtra("classId", classId);
			intent.putExtra("className", className);
			startActivityForResult(intent, RC_ADD_STUDENT);
		} else if (id == R.id.iv_common_right2) {
			Bundle bundle = new Bundle();
			bundle.putInt("count", count);
			IntentHelper.startActivityForResultWithBundle(ClassCircleManagerActivity.this,
					 RequestJoinListActivity.class, RC_JOIN_CLASS_LIST, bundle);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a student is added, manager mode moves the picker highlight back to the first row
		// and refetches classes, which in turn reloads the first class's accounts; group mode only
		// refetches the current class.
		if (resultCode == RC_ADD_STUDENT) {
			if (fromType == FROM_MINE_CLASSES_MANAGER) {
				classCircleTypeAdapter.setSelectedPosition(0);
				classCircleTypeAdapter.notifyDataSetChanged();
				loadClassGroup();
			} else if (fromType == FROM_GROUP_MEMBER) {
				loadAccountGroup(classId);
			}
		} else if (requestCode == RC_JOIN_CLASS_LIST && resultCode == RESULT_OK) {
			// Only a RESULT_OK return updates the badge, and RequestJoinListActivity reports
			// RESULT_OK only after at least one audit reply has arrived.
			count = data != null ? data.getIntExtra("count", 0) : 0;
			showCount();
		}
	}

	@Override
	public void onGetResult(String serviceCode, String actionCode, JSONObject mJson, int requestStatus) throws JSONException {
		ProgressDialogHelper.dismissProgress();
		// A transport failure or empty body shows the load-fail panel inside the business area
		// plus a toast, and leaves all data untouched.
		if (requestStatus != 0 || mJson == null) {//判断网络
            business_linearlayout.setVisibility(View.VISIBLE);
            no_class_linearlayout.setVisibility(View.GONE);
            llEmpty.setVisibility(View.GONE);
            llLoadFail.setVisibility(View.VISIBLE);
            ToastUtil.show(mContext, getString(R.string.toast_msg_get_fail));
			return;
		}
		try {
			if (mJson.getInt("state") == 1) {
				if ("50001".equals(actionCode)) {//班级列表
					if (classlist != null) {
						classlist.clear();
					}
					if (classCircleTypeAdapter != null) {
						classCircleTypeAdapter.clear();
					}
					ClassList list = JsonParser.parseObject(mJson.toString(), ClassList.class);
					Collection<ClassItem> classItems = list.getItems();
					if(classItems!=null && classItems.size() >0){
						for (ClassItem classItem : classItems) {
							classlist.add(classItem);
						}
						if (classlist != null && classlist.size() > 0) {
							business_linearlayout.setVisibility(View.VISIBLE);
				            no_class_linearlayout.setVisibility(View.GONE);
							// With exactly one class the picker is hidden and that class is used
							// directly; with several the picker is shown and filled, and the first
							// class is still loaded by default.
							if (classlist.size() == 1) {
								list_class_circle_classfy.setVisibility(View.GONE);
								className = classlist.get(0).getName();
								classId = classlist.get(0).getId();
								loadAccountGroup(classId);
							} else {
								list_class_circle_classfy.setVisibility(View.VISIBLE);
								list_class_circle_classfy.setSelection(0);
								classCircleTypeAdapter.appendToList(classlist);
								classCircleTypeAdapter.notifyDataSetChanged();
								className = classlist.get(0).getName();
								classId = classlist.get(0).getId();
								loadAccountGroup(classId);
							}
							tv_add_student.setEnabled(true);
							tv_add_student.setOnClickListener(this);
						}else{
							tv_add_student.setEnabled(false);
							tv_add_student.setOnClickListener(null);
				            business_linearlayout.setVisibility(View.GONE);
				            no_class_linearlayout.setVisibility(View.VISIBLE);
						}
					}else{
						tv_add_student.setEnabled(false);
						tv_add_student.setOnClickListener(null);
			            business_linearlayout.setVisibility(View.GONE);
			            no_class_linearlayout.setVisibility(View.VISIBLE);
					}
				} else if ("100725".equals(actionCode)) {//账号列表
					// The list and the adapter are both emptied before parsing, so every outcome
					// below starts from an empty account view.
					if (studentlist!= null) {
						studentlist.clear();
					}
					classCircleAccountAdapter.clear();
					ClassAccountList list = JsonParser.parseObject(mJson.toString(), ClassAccountList.class);
					List<ClassAccountBean> ClassAccountLists = list.getItems();
					if (ClassAccountLists != null) {
						business_linearlayout.setVisibility(View.VISIBLE);
			            no_class_linearlayout.setVisibility(View.GONE);
						// An empty item list is a valid reply and shows the empty panel, while a
						// null item list (the else branch below) is treated as a failure.
						if (ClassAccountLists.size() == 0) {
							list_class_circle_account.setVisibility(View.GONE);
							llEmpty.setVisibility(View.VISIBLE);
							llLoadFail.setVisibility(View.GONE);
						} else {
							list_class_circle_account.setVisibility(View.VISIBLE);
							llEmpty.setVisibility(View.GONE);
							llLoadFail.setVisibility(View.GONE);
							for (ClassAccountBean tempAccount : ClassAccountLists) {
								studentlist.add(tempAccount);
							}
							classCircleAccountAdapter.appendToList(studentlist);
							classCircleAccountAdapter.setClassId(classId);
							classCircleAccountAdapter.notifyDataSetChanged();
							// Only group-member mode shows the summary line; 30 accounts with 25
							// flagged 0 read as "…学生30人，已加入25人，未加入5人".
							if (getIntent().getExtras() != null) {//添加成员
								categoryData(ClassAccountLists);
								joinInfo_textView.setText(className+"学生"+studentlist.size()+"人，已加入"+joinPersonlist.size()+"人，未加入"+unJoinPersonlist.size()+"人");
							}
						}
					} else {
						business_linearlayout.setVisibility(View.VISIBLE);
			            no_class_linearlayout.setVisibility(View.GONE);
			            llEmpty.setVisibility(View.GONE);
			            llLoadFail.setVisibility(View.VISIBLE);
			            ToastUtil.show(aContext, "请求失败!");
					}
				} else if ("100724".equals(actionCode)) {
					ToastUtil.show(mContext, mJson.getString("msg"));
					loadAccountGroup(classId);
				}else if ("100047".equals(actionCode)) {//未读数
					// Reads data.count; a missing field throws JSONException, which is caught
					// below and leaves the badge unchanged.
					JSONObject data = mJson.getJSONObject("data");
					count = data.getInt("count");
					showCount();
				}
			} else {
				llEmpty.setVisibility(View.GONE);
				llLoadFail.setVisibility(View.VISIBLE);
				ToastUtil.show(this, mJson.getString("msg"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	

}
