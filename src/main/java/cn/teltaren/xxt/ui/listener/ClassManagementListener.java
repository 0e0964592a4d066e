/*
 * Routes a tapped class-management app item to a screen or a web page. The item's type and the
 * stored Role decide the target. response stores the item, so onClick can replay the last one.
 * Types at or above ContactUtils.CP become URLs: subscribed items go to a CpVerifyListener when
 * one is set. KID_WHERE sends a request and opens its page only from the reply in onGetResult.
 * Attendance and group chat go through selectClass. selectClass picks the class, from clazz or
 * from a cached list, and then calls openActivity or opens a class chooser.
 */
package cn.teltaren.xxt.ui.listener;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import common.app.base.util.json.JsonParser;
import app.http.ResultCallback;
import app.core.lib.common.account.AccountUtil;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import app.ui.dialog.ToastUtil;
import app.ui.UiUtil;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.msgnotify.ui.ParentMsgNotifyListActivity;
import cn.teltaren.xxt.msgnotify.ui.SchoolPlanCreateMsgNotifyActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherCreateMsgNotifyActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherDocumentListActivity;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.schedule.ui.JXScheduleDetailActivity;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.CentsMainActivityJx;
import cn.teltaren.xxt.ui.ClassAlbumActivity;
import cn.teltaren.xxt.ui.GroupContactsActivity;
import cn.teltaren.xxt.ui.JXAttendancePremissionActivity;
import cn.teltaren.xxt.ui.JXParentAttendanceActivity;
import cn.teltaren.xxt.ui.JXTeacherAttendanceActivity;
import cn.teltaren.xxt.ui.KidWhereTipActivity;
import cn.teltaren.xxt.ui.NewsChatActivity1;
import cn.teltaren.xxt.ui.SelectGradeActivity;
import cn.teltaren.xxt.ui.activity.ActionActivity;
import cn.teltaren.xxt.ui.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.homework.create.ChooseHomeWorkTypeActivity;
import cn.teltaren.xxt.ui.util.MoreUtil;
import cn.teltaren.xxt.utils.ContactUtils;

import cn.teltaren.xxt.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**班级管理界面事件监听器
 */
public class ClassManagementListener implements View.OnClickListener,ResultCallback{
    private static final String TAG ="ClassManagementListener";
	/**
	 * Host screen used as the context for every toast, dialog and navigation call here.
	 */
	private BaseActivity activity;
	/**应用是否开通*/
	public static final int STATUS_OPEN = 1;
	public static final int STATUS_RRT = 0;
	public static final int STATUS_CP = -1;
	/**
	 * Last item passed to response. onClick replays it, so a click does nothing until response has
	 * run once with a non-null item.
	 */
	private ClassManagerAppItem item;
    /**
     * Teacher class list given through setClazz. When it is null, selectClass falls back to the
     * JSON cached under "class_list".
     */
    private ClassList clazz;

	/**
	 * When set, it takes over subscribed items of type at or above CP. When null, those items
	 * follow the normal URL path.
	 */
	private CpVerifyListener listener;
	/**角色信息*/
    private Role role;

	/**
	 * Guards the kid-where check. It is cleared when a request is sent and set again when the
	 * reply for that request comes back, whether it succeeded or failed.
	 */
	private boolean flag=true;
    /**
     * URL of the KID_WHERE item, saved when the check is sent and opened by onGetResult if the
     * reply's state is 1.
     */
    private String kid_where_url;
	/**
	 * role must not be null, because response reads it before choosing any branch.
	 */
	public ClassManagementListener(BaseActivity activity, Role role){
		this.activity = activity;
		this.role = role;
	}

	@Override
	public void onClick(View v) {
		response(item);
	}



	@Override
	public void onGetResult(String servName, String tag, JSONObject jo, int code) {
		if (code == 0&&jo!=null) {
			if("100229".equals(tag)){
				// The flag is reset before parsing, so a parse failure still allows the next
				// check.
				flag=true;
				try {
					if(jo.getInt("state")==1){
						IntentHelper.openWebView(activity,"",kid_where_url,0);
					}else{
						IntentHelper.startActivityOfClass(activity, KidWhereTipActivity.class);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.show(activity,R.string.toast_parsing_data_exception);
				}
			}
		}else{
			if("100229".equals(tag)){
				flag=true;
			}
			ToastUtil.show(activity,R.string.toast_no_network);
		}
	}

	/**反应*/
	public void response(ClassManagerAppItem item) {
		// A null item is ignored and leaves the stored item unchanged.
		if (null == item){
            return;
        }
        // The item is stored before the account check, so a later onClick retries it even if this
        // call stops there.
        this.item=item;
		// 类型
		int type = item.getType();

		// An invalid account stops here, before the item is recorded as a recent click.
		if (AccountUtil.isAccountInvalid((Context) activity, role.getUserId())){
            return;
        }
		// 记录最近点击
		MoreUtil.add(item);
		// 角色身份
		int userType = role.getUserType();
		if(type >= ContactUtils.CP){
			/**是否CP或者CP开通*/
			boolean isCp = item.getSubscribe() != 0;
			// A subscribed item with no listener set falls through to the URL handling below.
			if (isCp && null != listener){
                listener.verifyCpPermission(item);
                return;
            }
			String url = item.getUrl();
			if(type == ContactUtils.CZBS){
				StatisticsUploader.recordStatistic("120001");
			}else if(type==ContactUtils.HTYW){
				StatisticsUploader.recordStatistic("130001");
			}else if(type == ContactUtils.TBKT){
				StatisticsUploader.recordStatistic("140001");
			} else if(type==ContactUtils.KID_WHERE){
				// While a check is outstanding the flag is false, so repeat taps send nothing and
				// open nothing.
				if(flag){
					flag =false;
					ContactsRequestApi.getInstance().isOPenKidWhere(activity,this);
					kid_where_url=item.getUrl();
				}
			} else if(type>910){
				int isOpen=item.getIsOpen();
				if(isOpen==0){
					UiUtil.showActivateDialog((Activity) activity);
					return ;
				}else if(isOpen==-1){
					UiUtil.showOpenCpTip(activity,item.getName());
					return ;
				}else if(isOpen==1){
					if(!url.contains("?")){
						url+="?";
					}else{
						url+="&";
					}
					url+="RoleType="+role.getUserType()+"&phone="+role.getPhone()+"&accountId="+role.getAccountId()+"&platform=android";
				}
			}
			// KID_WHERE opens its page only from onGetResult, so it is skipped here.
			if(type!=ContactUtils.KID_WHERE){
				IntentHelper.openWebView(activity, "", url, 0);
			}
		}else if(type == ContactUtils.ALBUM){
			StatisticsUploader.recordStatistic("100001");
			IntentHelper.startActivityOfClass(activity, ClassAlbumActivity.class);
		}else if(type==ContactUtils.HOME_WORK){
			StatisticsUploader.recordStatistic("60001");
			// userType 1 (teacher) gets the create screen; any other value gets the list.
			if(userType==1){
				IntentHelper.startActivityOfClass(activity, ChooseHomeWorkTypeActivity.class);
			}else{
				IntentHelper.startActivityOfClass(activity, HomeworkListActivity.class);
			}
		}else if(type==ContactUtils.MSG_NOTIFY){
			StatisticsUploader.recordStatistic("70001");
			if(userType==1){
				IntentHelper.startActivityOfClass(activity, TeacherCreateMsgNotifyActivity.class);
			}else{
				IntentHelper.startActivityOfClass(activity, ParentMsgNotifyListActivity.class);
			}
		}else if(type == ContactUtils.ATTENDANCE || type == ContactUtils.GROUP_CHAT){
			// Both types need a chosen class first, so selectClass resolves it before opening
			// anything.
			selectClass(userType, type);
		}else if(type == ContactUtils.COURSE_SCHEDULE){
			StatisticsUploader.recordStatistic("160001");
			IntentHelper.startActivityOfClass(activity, JXScheduleDetailActivity.class);
		}else if(type==ContactUtils.CONTACTS){
			StatisticsUploader.recordStatistic("90001");
			IntentHelper.startActivityOfClass(activity, GroupContactsActivity.class);
		}else if(type==ContactUtils.CHECK_SCORE){
			StatisticsUploader.recordStatistic("170001");
			// The score URL is extended with "&", so it must already hold a query string. The two
			// branches differ only in type, 1 for userType 1 and 3 otherwise.
			String url1 = URLHelper.getSCORE_URL();
			if(role!=null&&userType==1){
				url1+="&type=1";
				url1+="&objectid="+role.getUserId();
				url1+="&abb="+role.getAreaAbb();
			}else{
				url1+="&type=3";
				url1+="&objectid="+role.getUserId();
				url1+="&abb="+role.getAreaAbb();
			}
			IntentHelper.openWebView(activity, "", url1, 0);
		}else if(type==ContactUtils.GROWTH_REPORT){
			StatisticsUploader.recordStatistic("201001");
			String ebill_url=URLHelper.ROOT_URL+"/mobile3/pull/web/ebill.do?action=index&token=";
			try {
				// The parameters are encrypted with PasswordEncryptor, then URL-encoded twice and
				// appended as the token. If any step throws, the trace is printed and the page
				// opens with an empty token.
				String param="CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+userType +"&Session="+role.getSession()+
						"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone()+"&stuNumber="+role.getStuNumber();
				ebill_url+=URLEncoder.encode(URLEncoder.encode(PasswordEncryptor.encrypt(param)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			IntentHelper.openWebView(activity, "", ebill_url, 0);
		}else if(type==ContactUtils.CZBG){
			StatisticsUploader.recordStatistic("192001");
			String ebill_url=URLHelper.ROOT_URL+"/mobile3/pull/web/ebill.do?action=index&token=";
			try {
				// Same token building and endpoint as the growth-report branch above.
				String param="CityId="+role.getAreaAbb()+"&UserId="+role.getUserId()+"&RoleType="+userType +"&Session="+role.getSession()+
						"&classId="+role.getClassId()+"&schoolId="+role.getSchoolId()+"&phone="+role.getPhone()+"&stuNumber="+role.getStuNumber();
				ebill_url+=URLEncoder.encode(URLEncoder.encode(PasswordEncryptor.encrypt(param)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			IntentHelper.openWebView(activity, "", ebill_url, 0);
		}else if(type==ContactUtils.GROW_TREE){
			StatisticsUploader.recordStatistic("182001");
			String ebill_url=URLHelper.ROOT_URL+"/mobile3/pull/web/growtree.do?action=index&token=";
			try {
				// This page takes a smaller parameter set and is opened with a title.
				String param="userId="+role.getUserId()+"&userType="+userType +"&areaAbb="+role.getAreaAbb()+
						"&accountId="+role.getAccountId();
				ebill_url+=URLEncoder.encode(URLEncoder.encode(PasswordEncryptor.encrypt(param)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			IntentHelper.openWebView(activity, "成长树", ebill_url, 0);
		}else if(type==ContactUtils.ACTIVITY){
			IntentHelper.startActivityOfClass(activity,ActionActivity.class);
		}else if(type==ContactUtils.CENTS){
			IntentHelper.startActivityOfClass(activity, CentsMainActivityJx.class);
		}else if(type==ContactUtils.SCHOOLBACK){
			// userType 1 gets the create screen; others get the document list.
			if(userType==1){
				IntentHelper.startActivityOfClass(activity, SchoolPlanCreateMsgNotifyActivity.class);
			}else{
				IntentHelper.startActivityOfClass(activity, TeacherDocumentListActivity.class);
			}
		}
	}

	/**跳转页面*/
	private void openActivity(int userType, int type, Bundle data){
        // Target screen class. It stays null for any type other than ATTENDANCE or GROUP_CHAT, the
        // only two types selectClass passes in.
        Class<?> activity = null;
        /**课堂考勤*/
        if(type == ContactUtils.ATTENDANCE){
            // 打点
			StatisticsUploader.recordStatistic("210001");
            if(userType == 1){
                activity = JXTeacherAttendanceActivity.class;
            }else{
                activity = JXParentAttendanceActivity.class;
            }
        }else if(type == ContactUtils.GROUP_CHAT){
            // The bundle's groupId is used first. If it is empty, the id is looked up from the
            // user type and the role's class name.
            String groupId = data.getString("groupId");
			if(TextUtils.isEmpty(groupId)){
				groupId = UiUtil.getGroupId(this.activity, role.getUserType(), role.getClassName());
			}
			if (TextUtils.isEmpty(groupId)){
				ToastUtil.show(this.activity, "您已不在该班级群里,请尝试刷新通讯录后操作");
                return;
            }

            // Without a chosen class id no chat is opened. Parents always carry one, and teachers
            // get one after choosing a class.
            if (!data.containsKey("selected_class_id")){
                return;
            }
            // group
            ContactsGroups groups =new ContactsGroups();
            groups.setId(groupId);
            groups.setName(data.getString("selected_class_name"));
            groups.setType(20);
            // The group travels in the same bundle that is handed to the chat screen.
            data.putSerializable("contactsGroups", groups);
            // 打点
			StatisticsUploader.recordStatistic("150001");
            activity = NewsChatActivity1.class;
        }
        IntentHelper.startActivityWithBundle(this.activity, activity, data);
    }

    /**选择班级*/
    private void selectClass(int userType, int type){
        // Attendance needs getHasAttendance() == 1, or the permission screen opens instead. Group
        // chat has no such check.
        if(role.getHasAttendance() != 1 && type == ContactUtils.ATTENDANCE){
            // 没有权限
            IntentHelper.startActivityOfClass(activity, JXAttendancePremissionActivity.class);
        }else{
            // 数据
            Bundle data = new Bundle();
            if(userType == 1){
                // 班级列表
                // 老师, 获取缓存
                SPreferenceUtil spf = SPreferenceUtil.getInstance(activity, 2);
                List<ClassItem> classList = null;
                // A list given through setClazz wins over the cached JSON.
                if(null != clazz){
                    classList = clazz.getItems();
                }else {
                    String jsArray = spf.getString("class_list", "");
                    if (null != jsArray) {
                        classList = JsonParser.parseList(jsArray, ClassItem.class);
                    }
                }

                // With three classes, the list and type_page go to SelectGradeActivity so the user
                // picks one. With exactly one class, it is chosen directly and openActivity runs.
                if (null != classList && classList.size() > 0) {
					StatisticsUploader.recordStatistic("51001");
                    int count = classList.size();
                    // The cast requires the list to be an ArrayList of Parcelable items, or it
                    // throws.
                    data.putParcelableArrayList("class_list", (ArrayList<? extends Parcelable>) classList);
                    if (count > 1) {
                        data.putInt("type_page", type);
                        // 跳转到页面选择
                        IntentHelper.startActivityWithBundle(activity, SelectGradeActivity.class, data);
                    } else {
                        // 存储到缓存
                        ClassItem classItem = classList.get(0);
                        data.putString("selected_class_name", classItem.getName());
                        data.putLong("selected_class_id", classItem.getId());
                        data.putString("groupId", classItem.getGroupId());
                        // The single class is also written to the same preference file as the
                        // selected class.
                        spf.setInt("selected_class_id", classItem.getId());
                        spf.setString("selected_class_name", classItem.getName());
						openActivity(userType, type, data);
                    }
                } else {
                    // With no classes, attendance still opens with a bundle that holds no class,
                    // while group chat stops after the toast.
                    ToastUtil.show(activity, "该老师暂无所带班级,请添加后操作");

					if (type == ContactUtils.GROUP_CHAT){
						return;
					}
					openActivity(userType, type, data);
                }
            } else {
                // 家长, 读取角色
                data.putString("selected_class_name", role.getClassName());
                data.putLong("selected_class_id", role.getClassId());
                data.putString("groupId", role.getGroupId());
                // 跳转界面
                openActivity(userType, type, data);
            }
        }
    }

	/**获取*/
	public CpVerifyListener getListener() {
		return listener;
	}

	/**设置*/
	public void setListener(CpVerifyListener listener) {
		this.listener = listener;
	}

    /**
     * A non-null list here replaces the cached list in later selectClass calls.
     */
    public void setClazz(ClassList clazz) {
        this.clazz = clazz;
    }

}
