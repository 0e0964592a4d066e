/*
 * Shows the user's tasks in a pull-to-refresh list, and when a task that is not yet completed is
 * tapped, opens the screen or web page where it can be done. setItemsData replaces the adapter's
 * contents. onItemClick maps the tapped row to its Task, and gotoCompleteTask dispatches on the
 * task code. The chat task reads contact groups from the database inside a TaskExecutor task and
 * navigates only if one is found. findWidgets must have run before setItemsData or a click,
 * because it creates the adapter those use.
 */
package cn.teltaren.xxt.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.adapter.TaskAdapter;
import cn.teltaren.ssp.config.QtsppApplication;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.Task;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.ui.BaseFragment;

import async.task.BackgroundTask;
import async.task.TaskExecutor;

import java.sql.SQLException;
import java.util.List;

public class TaskFragment extends BaseFragment implements
		OnItemClickListener {

	private PullToRefreshListView listView;
	private TaskAdapter taskAdapter;
	
	/**
	 * Written from inside the chat task: it holds the first group returned by the query, and is
	 * replaced on each successful query.
	 */
	private ContactsGroups contactsGroups;

	private void initView() {
		listView = (PullToRefreshListView) findView(R.id.lv_task);
		taskAdapter = new TaskAdapter(mContext, 1);
		listView.setAdapter(taskAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initComponent() {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_task;
	}

	/**
	 * 前往完成对应任务
	 * 
	 */
	public void gotoCompleteTask(String task) {
		// A switch on a String throws NullPointerException for a null code, and any code not
		// listed reaches default and does nothing.
		switch (task) {
		case "D100000":// 布置作业
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.homeworkCreateActivity);
		
			break;

		case "D100001":// 发布家园通知
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.teacherCreateMsgNotifyActivity);
			break;

		case "D100002":// 发布班级照片
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.classAlbumActivity);
			break;

		case "D100004":// 分享班级二维码
				// Only user type 2 opens the QR share screen directly; every other type goes to
				// grade selection first.
				if (role.getUserType() == 2) {
					ActivityNavigator.startActivity(mActivity,
							ActivityNames.shareClassQrCodeActivity);
				} else {
					ActivityNavigator.startActivity(mActivity,
							ActivityNames.selectGradeActivity);
				}
			break;

		case "D100009":// 批改家庭作业
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.homeworkListActivity);
			
			break;
			
		case "D100012":// 与学生聊天
			// Declared final because the anonymous task below captures it and fills it later.
			final Bundle bundle = new Bundle();
			// The query and the navigation that depends on its result are both done inside the
			// task handed to TaskExecutor, not in this method's own body.
			TaskExecutor.getInstance().execute(new BackgroundTask("从数据库查询contactsGroup") {
				
				@Override
				public void doTask(Object rootDomain) {
					try {
						List<ContactsGroups> groups = ContactsDBHelper
								.getInstance(mContext).queryGroups(20);
						
						// With a null or empty result no screen opens and nothing is shown to the
						// user; a SQLException is only printed.
						if (groups != null && groups.size() > 0) {
							contactsGroups = groups.get(0);
							
							bundle.putSerializable("contactsGroups",
									contactsGroups);
							bundle.putString("type", "gChat");
							// Concatenating with an empty string turns the class id into the
							// String the chat screen receives.
							bundle.putString("classId", ""
									+ role.getClassId());
							bundle.putString("className", role
									.getClassName());
							ActivityNavigator.startActivityWithExtras(mActivity,
									ActivityNames.newsChatActivity, bundle);
						}
						
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});
			break;
			
		case "D100018":// 分享APP二维码
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.shareClassQrCodeActivity);
			break;
			
		case "D100021":
			Bundle bundle21 = new Bundle();
			bundle21.putInt("from_type", 1);
			ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeActivity, bundle21);
			break;
		
		// Same target and extras as D100021, so both codes lead to the home screen with from_type
		// 1.
		case "D100022":
			Bundle bundle22 = new Bundle();
			bundle22.putInt("from_type", 1);
						
			ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.homeActivity, bundle22);
						
			break;
			
		case "D100023":// 家长辅导
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.classAlbumActivity);
			break;
		case "D100024":// 种树
			// The address comes from the app config, and four fields of the current role are
			// appended as query parameters.
			String url = "http://" + QtsppApplication.getConfig().getAddress()+"/mobile3/pull/web/growtree.do?action=index&userId="+role.getUserId()+"&userType="
					+ role.getUserType()+"&areaAbb="+role.getAreaAbb()+"&accountId="+role.getAccountId();
			IntentHelper.openWebView(mActivity, "", url,0);
			break;
		case "S100015":// 个人信息补全
			ActivityNavigator.startActivity(mActivity,
					ActivityNames.myDetailsInfoActivityJx);
			break;
		case "S100027":// 完善家庭信息
			Bundle bundleInfo = new Bundle();

			bundleInfo.putString("details", "");
			bundleInfo.putString("type", "1");
			bundleInfo.putInt("isChangePhone", 0);
			ActivityNavigator.startActivityWithExtras(mActivity,
					ActivityNames.contactsDetailsActivity, bundleInfo); 
			break;
			
		default:
			break;
		}
	}

	/**
	 * 设置listView数据
	 * 
	 * @param tasks
	 */
	public void setItemsData(List<Task> tasks) {
		// The adapter is cleared and refilled before a single notifyDataSetChanged, so the list
		// redraws once; an empty list leaves it blank.
		taskAdapter.clearNoRefresh();
		taskAdapter.appendToList(tasks);
		taskAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id) {
		// 列表带有下拉刷新头部，位置需减一
		int position = listPosition - 1;
		Task task = taskAdapter.getItem(position);
		String taskCode = task.getTaskCode();
		int isCompleted = task.getIsCompleted();
			// Any non-zero value counts as completed, and tapping such a row does nothing.
			if (isCompleted == 0) {
				gotoCompleteTask(taskCode);
			}
	}

}
