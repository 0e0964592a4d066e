/*
 * Handles taps on the class-management function grid. Each tap reads the tapped item from the view
 * holder, checks the role's level, and then records a statistic and opens a screen or web page
 * according to the item's type. Items with types above 900 open their own URL. The kid-where item
 * is the exception: it first asks the server whether the feature is open, and the answer arrives
 * in onGetResult. The listener keeps the role and the class context (id, name, members and
 * contacts group), and only the group can be replaced after construction.
 */
package cn.teltaren.xxt.listener;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.http.ResultCallback;
import cn.teltaren.ssp.xxtUitl.permission.LevelChecker;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.ClassManagementFunctionsAdapter;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.msgnotify.ui.ParentMsgNotifyListActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherCreateMsgNotifyActivity;
import cn.teltaren.xxt.schedule.ui.JXScheduleDetailActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.ui.GroupContactsActivity;
import cn.teltaren.xxt.ui.JXAttendancePremissionActivity;
import cn.teltaren.xxt.ui.JXParentAttendanceActivity;
import cn.teltaren.xxt.ui.JXTeacherAttendanceActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;
import cn.teltaren.xxt.ui.activity.ActionActivity;
import cn.teltaren.xxt.ui.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.KidWhereTipActivity;
import cn.teltaren.xxt.ui.MoreActivity;
import cn.teltaren.xxt.utils.ContactUtils;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassManagementListener implements AdapterView.OnItemClickListener, ResultCallback{
	private Activity activity;
	private Role role;
	private long classId;
	private String className;
	private ArrayList<GroupUser> groupUsers;
	private ContactsGroups contactsGroup;
	/**
	 * This flag is false while a kid-where availability request is outstanding, so extra taps send
	 * nothing. onGetResult sets it back to true for tag 100229, whether the request succeeded or
	 * failed.
	 */
	private boolean kidWhereIdle = true;//宝贝在哪儿防止多次请求接口的标识 防重复提交

	public ClassManagementListener(Activity activity, Role role, long classId,
			String className, ArrayList<GroupUser> groupUsers, ContactsGroups contactsGroup) {
		this.activity = activity;
		this.role = role;
		this.classId = classId;
		this.className = className;
		this.groupUsers = groupUsers;
		this.contactsGroup = contactsGroup;
	}

	/**
	 * Replaces the group used by the group chat and More items. The member list cannot be
	 * replaced.
	 */
	public void setContactsGroups(ContactsGroups contactsGroup) {
		this.contactsGroup = contactsGroup;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The item is taken from the holder's own list at the tapped position. This requires every
		// item view's tag to be a ClassManagementFunctionsAdapter.ViewHolder.
		ClassManagementFunctionsAdapter.ViewHolder holder = (ClassManagementFunctionsAdapter.ViewHolder) view.getTag();
		ClassManagerAppItem bean = holder.getMlist().get(position);
		int type = bean.getType();
		// role is dereferenced here, so it must be non-null. When the level check fails the tap
		// does nothing.
		if (LevelChecker.isAllowed(activity,
				role.getLevel())){
			// URL-backed items: three types record a statistic first. Any other type above 900
			// opens its URL with no statistic.
			if (type > 900){
				if(type == ContactUtils.CZBS){//模块打点
					StatisticsUploader.recordStatistic("120001");
				}else if(type == ContactUtils.HTYW){//模块打点
					StatisticsUploader.recordStatistic("130001");
				}else if(type == ContactUtils.TBKT){//模块打点
					StatisticsUploader.recordStatistic("140001");
				}else if(type == ContactUtils.KID_WHERE){//宝贝在哪里
					// The item URL is stored in kid_where_url so that onGetResult can open it when
					// the server reports state 1.
					if(kidWhereIdle){
						kidWhereIdle=false;
						ContactsRequestApi.getInstance().isOPenKidWhere(activity, this);
						kid_where_url = bean.getUrl();
					}
				}
				// Kid-where is skipped here because its page, or the tip screen, is opened from
				// the request result instead.
				if(type != ContactUtils.KID_WHERE){
					String url = bean.getUrl();
					IntentHelper.openWebView(activity, "", url, 0);
				}
			} else if (type == ContactUtils.ALBUM) {
				StatisticsUploader.recordStatistic("100001");
				IntentHelper.startActivityOfClass(activity, ClassAlbumActivity.class);
			} else if (type == ContactUtils.HOME_WORK) {
				StatisticsUploader.recordStatistic("60001");
				IntentHelper.startActivityOfClass(activity, HomeworkListActivity.class);
			} else if (type == ContactUtils.MSG_NOTIFY) {
				StatisticsUploader.recordStatistic("70001");
				// userType 1 opens the create-notification screen, and any other value opens the
				// notification list.
				if (role != null && role.getUserType() == 1) {
					IntentHelper.startActivityOfClass(activity, TeacherCreateMsgNotifyActivity.class);
				} else {
					IntentHelper.startActivityOfClass(activity, ParentMsgNotifyListActivity.class);
				}
			} else if (type == ContactUtils.ATTENDANCE) {
				// A hasAttendance value other than 1 opens the permission screen and returns
				// before the statistic is recorded.
				if (role.getHasAttendance() != 1){
					IntentHelper.startActivityOfClass(activity, JXAttendancePremissionActivity.class);
					return;
				}
				StatisticsUploader.recordStatistic("210001");
				// Only userType 1 receives the class id and name in the bundle.
				if (role.getUserType() == 1) {
					Bundle bundle=new Bundle();
					bundle.putLong("selected_class_id", classId);
					bundle.putString("selected_class_name", className);
					IntentHelper.startActivityWithBundle(activity, JXTeacherAttendanceActivity.class, bundle);
				} else {
					IntentHelper.startActivityOfClass(activity, JXParentAttendanceActivity.class);
				}
			} else if (type == ContactUtils.CONTACTS) {
				StatisticsUploader.recordStatistic("90001");
				// 班级通讯录
				IntentHelper.startActivityOfClass(activity, GroupContactsActivity.class);
			} else if (type == ContactUtils.COURSE_SCHEDULE) {
				StatisticsUploader.recordStatistic("160001");
				Bundle bundle=new Bundle();
				bundle.putLong("selected_class_id", classId);
				bundle.putString("selected_class_name", className);
				IntentHelper.startActivityWithBundle(activity, JXScheduleDetailActivity.class, bundle);
			} else if (type == ContactUtils.CHECK_SCORE) {
				StatisticsUploader.recordStatistic("170001");
				String url=URLHelper.getSCORE_URL();
				// userType 1 appends type=1 and any other value appends type=3. For example,
				// userId 5 with area abb X gives base + "&type=1&objectid=5&abb=X".
				if (role != null && role.getUserType() == 1) {// 家长
					url =url	+ "&type=1" + "&objectid="
							+ role.getUserId() + "&abb=" + role.getAreaAbb();
				} else {// 老师
					url =url 
							+ "&type=3" + "&objectid="
							+ role.getUserId() + "&abb=" + role.getAreaAbb();
				}
				IntentHelper.openWebView(activity, "", url, 0);
			} else if(type == ContactUtils.GROWTH_REPORT){
				StatisticsUploader.recordStatistic("201001");
				// The bill page URL is built from the role's area, user, type, session, class,
				// school, phone and student number.
				String url=URLHelper.ROOT_URL+"/mobile3/pull/web/ebill.do?action=index"
					+ "&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()
					+ "&RoleType="+role.getUserType()+"&Session="+role.getSession()
					+ "&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()
					+ "&phone="+role.getPhone()+"&stuNumber="+role.getStuNumber();
				IntentHelper.openWebView(activity, "", url, 0);
				
			} else if(type == ContactUtils.CZBG){
				StatisticsUploader.recordStatistic("192001");
				// This is the same URL as the growth report, and only the recorded statistic id
				// differs.
				String url=URLHelper.ROOT_URL+"/mobile3/pull/web/ebill.do?action=index"
					+ "&CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()
					+ "&RoleType="+role.getUserType()+"&Session="+role.getSession()
					+ "&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()
					+ "&phone="+role.getPhone()+"&stuNumber="+role.getStuNumber();
				IntentHelper.openWebView(activity, "", url, 0);
				
			} else if(type == ContactUtils.GROW_TREE){
				StatisticsUploader.recordStatistic("182001");
				// The host comes from the app config's address, always over http, with user id,
				// type, area and account id as parameters.
				String url="http://"+BaseApplication.getConfig().getAddress()+"/mobile3/pull/web/growtree.do?action=index&userId="+role.getUserId()
				+"&userType="+role.getUserType()+"&areaAbb="+role.getAreaAbb()+"&accountId="+role.getAccountId();
				IntentHelper.openWebView(activity, "", url, 0);
				
			} else if(type == ContactUtils.GROUP_CHAT){
				// The checks run in order: missing members first, then a missing group. The
				// statistic is recorded only when the chat actually opens.
				if (groupUsers == null) {
					ToastUtil.showLongToast(activity, "没有班群成员");
				} else if (contactsGroup == null) {
					ToastUtil.showLongToast(activity, "您已不在该班级群里");
				} else {
					StatisticsUploader.recordStatistic("150001");
					Bundle bundle=new Bundle();
					bundle.putSerializable("groups", contactsGroup);
					IntentHelper.startActivityWithBundle(activity, NewsChatActivity1.class, bundle);
				}
				
			}else if(type== ContactUtils.ACTIVITY){
				// No statistic is recorded for this item.
				IntentHelper.startActivityOfClass(activity, ActionActivity.class);
			}  else if(type==ContactUtils.MORE){//更多的点击事件
				// Passes the full class context to the More screen: the schedule's id and name
				// keys, the chat's group key and the member list.
				Bundle bundle = new Bundle();
				bundle.putLong("selected_class_id", classId);
				bundle.putString("selected_class_name", className);
				bundle.putSerializable("groups", contactsGroup);
				bundle.putParcelableArrayList("KEY_GROUPUSERS", groupUsers);
				IntentHelper.startActivityWithBundle(activity, MoreActivity.class, bundle);
			}

		}
	}

	/**
	 * Written by the kid-where tap and read only by onGetResult.
	 */
	private String kid_where_url;
	@Override
	public void onGetResult(String url, String tag, JSONObject result,
			int resultCode) {
		if (resultCode == 0 && result != null) {
			// On success, only results tagged 100229 are acted on, and results with other tags are
			// ignored.
			if ("100229".equals(tag)) {
				kidWhereIdle = true;
				try {
					// A state of 1 opens the saved kid-where URL, and any other value opens the
					// tip screen. A missing state falls through to the parsing-error toast, and
					// the flag has already been reset before that.
					int state = result.getInt("state");
					if (state == 1){//可以查询
						IntentHelper.openWebView(activity, "", kid_where_url, 0);
					}else{//不可以查询
						IntentHelper.startActivityOfClass(activity, KidWhereTipActivity.class);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToastRes(activity, R.string.toast_parsing_data_exception);
				}
			}
		} else {
			// kidWhereIdle is reset on failure too, so another tap can retry; the network toast is
			// shown for every tag.
			if ("100229".equals(tag)) {
				kidWhereIdle = true;
			}
			ToastUtil.showToastRes(activity, R.string.toast_no_network);
		}
		
	}
}
