/*
 * Lists the class members of a group (GroupUser entries with type 2) for checking, so that a
 * class-change reminder can be sent for the checked ones. initData filters the passed list, gives
 * each member an initial letter from the pinyin of its name, sorts the list and binds it to the
 * adapter and side bar. If no members are found, an empty notice with a clickable support link is
 * shown instead. The title-bar button checks or unchecks all members. The remind button gathers
 * the checked ids and posts them with classId, and onGetResult handles the reply.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import common.app.base.util.log.AppLogger;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.adapter.DeleteGroupMembersAdapter;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.view.CharacterParser;
import cn.teltaren.xxt.view.PinyinComparator;
import cn.teltaren.xxt.view.SideBar;

import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DeleteGroupMembersActivity 
 * @Description: 提醒转班
 *
 */
public class DeleteGroupMembersActivity extends BaseActivity 
		implements ResultCallback {
	
	private EditText contacts_search_edit;
	private SideBar sideBar;
	private TextView dialog,tv_remind,tv_check_all,tv_empty;
	private ListView groupMembersListView;
	/**
	 * Members as received in the intent, before filtering.
	 */
	private ArrayList<GroupUser> sourceDateList;
	/**
	 * Filtered class members. The adapter, the search screen and the check-all toggle all share
	 * this list.
	 */
	private ArrayList<GroupUser> parentDataList;
	private DeleteGroupMembersAdapter groupMembersAdapter;//群成员适配器
	/** 汉字转换成拼音的类 */
	private CharacterParser characterParser;
	
	/**
	 * Ids of members reminded so far. Each remind attempt appends to this list without clearing
	 * it.
	 */
	private List<Long> select_ids=new ArrayList<Long>();
	private ArrayList<String> names;
	
	private LinearLayout linearlayout_empty,linearlayout_data;
	
	private int classId;
	
	@Override
	protected int getLayout() {
		return R.layout.delete_groupmembers_layout;
	}
	
	@Override
	protected void findWidgets() {
		initView();
	}
	
	@Override
	protected void initComponent() {
		initData();
	
	}
	
	@Override
	protected void getIntentData() {
		Bundle bl = getIntent().getExtras();
		// The extras bundle must be present. The member list is expected to be non-null, since
		// categoryData iterates it.
		classId = bl.getInt("classId");
		sourceDateList = bl.<GroupUser>getParcelableArrayList("KEY_GROUPUSERS");
	}

	@Override
	protected void initListener() {
		addListener();
	}
	
	private void initView(){
		contacts_search_edit = (EditText) this.findViewById(R.id.contacts_search_edit);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		groupMembersListView = (ListView) findViewById(R.id.groupMember_listview);
		tv_remind=(TextView) findViewById(R.id.tv_remind);
		tv_check_all=(TextView) findViewById(R.id.tv_common_right1);
		linearlayout_empty=(LinearLayout) findViewById(R.id.linearlayout_empty);
		linearlayout_data=(LinearLayout) findViewById(R.id.linearlayout_data);
		tv_empty=(TextView) findViewById(R.id.tv_empty);
	}

	/**
	 * @Description: 初始化数据
	 * @param
	 * @return void
	 */
	private void initData(){
		// Expects the views from initView and the list from getIntentData to be set already. This
		// replaces parentDataList, which filledData then annotates.
		categoryData(sourceDateList);
		// Must be set before filledData, which uses it for every named member.
		characterParser = CharacterParser.getInstance();
		PinyinComparator pinyinComparator = new PinyinComparator();
		parentDataList = filledData(parentDataList);
		if(parentDataList!=null&&parentDataList.size()>0){
			linearlayout_empty.setVisibility(View.GONE);
			linearlayout_data.setVisibility(View.VISIBLE);
			contacts_search_edit.setVisibility(View.VISIBLE);
			tv_check_all.setVisibility(View.VISIBLE);
			//根据a-z进行排序
			System.setProperty("java.util.Arrays.useLegacyMergeSort","true");
			Collections.sort(parentDataList, pinyinComparator);
			groupMembersAdapter = new DeleteGroupMembersAdapter(this,parentDataList);
			groupMembersListView.setAdapter(groupMembersAdapter);
			sideBar.setListView(groupMembersListView);
			sideBar.setTextDialog(dialog);
			//自定义的titlebar
			rightTvTitleBar("群成员", "全选");
		}else{
			linearlayout_empty.setVisibility(View.VISIBLE);
			linearlayout_data.setVisibility(View.GONE);
			contacts_search_edit.setVisibility(View.GONE);
			tv_check_all.setVisibility(View.GONE);
			// The link text is appended after this sentence. The span covers both characters (0 to
			// 2) of "客服".
			tv_empty.setText("您当前尚未加入班级，请联系管理员设置，如有疑问，请联系");
			SpannableString spanableInfo = new SpannableString("客服");
			spanableInfo.setSpan(new ClickableSpan() {
				@Override  
				public void onClick(View widget) {
					// Uses the inherited role. Levels 2 and 3 open the customer question screen,
					// and any other level gets the activation dialog.
					if(role.getLevel()==2||role.getLevel()==3){
						ActivityNavigator.startActivity(DeleteGroupMembersActivity.this, ActivityNames.jxCustomQuestionMainActivity);
					}else{
						UiUtil.showActivateDialog((Activity) DeleteGroupMembersActivity.this);
					}
				} 
				 @Override
                 public void updateDrawState(TextPaint ds) {
                   super.updateDrawState(ds);
                   ds.setColor(getResources().getColor(R.color.app_theme_color1));
                   ds.setUnderlineText(true);
                 }
       	   },0,2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	   tv_empty.append(spanableInfo);
    	   tv_empty.setMovementMethod(LinkMovementMethod.getInstance());
			normalTitleBar("群成员");
		}
	}
	
	/**
	 * 为ListView填充数据
	 * @param list
	 * @return
	 */
	private ArrayList<GroupUser> filledData(ArrayList<GroupUser> list){
		
		// Sets each member's sort letter from the first pinyin letter. For example, pinyin "abc"
		// gives "A", and pinyin starting with a digit, or empty pinyin, gives "#". Members with an
		// empty name keep whatever sort letter they had. The same list is changed in place and
		// returned.
		if(list!=null&&list.size()>0){
			for(int i=0;i<list.size();i++){
				//汉字转换成拼音
				if(!TextUtils.isEmpty(list.get(i).getName())){
					String pinyin = characterParser.getSelling(list.get(i).getName());
					AppLogger.log("pinyin",pinyin);
					if(!TextUtils.isEmpty(pinyin)){
						String sortString = pinyin.substring(0, 1).toUpperCase();
						// 正则表达式，判断首字母是否是英文字母  
						if(sortString.matches("[A-Z]")){
							list.get(i).setSortLetters(sortString.toUpperCase());
						}else{
							list.get(i).setSortLetters("#");
						}
					}
					else{
						list.get(i).setSortLetters("#");
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * 
	 * @Description: 向列表中添加监听事件
	 * @param
	 * @return void
	 */
	private void addListener(){
		contacts_search_edit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes the full filtered list to the search screen, tagged with this from_type.
				Bundle bundle = new Bundle();
				bundle.putString("from_type", "GroupMembersActivity");
				bundle.putParcelableArrayList("KEY_GROUPUSERS", parentDataList);
				IntentHelper.startActivityWithBundle(DeleteGroupMembersActivity.this, SearchContactsActivity.class,bundle);
			}
		});
		
		tv_check_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The state is taken from the button label. "全选" checks everyone and relabels the
				// button, and the other label unchecks everyone.
				if("全选".equals(tv_check_all.getText().toString().trim())){
					tv_check_all.setText("取消全选");
					for(int i=0;i<parentDataList.size();i++){
						parentDataList.get(i).setChecked(true);
					}
				}else{
					tv_check_all.setText("全选");
					for(int i=0;i<parentDataList.size();i++){
						parentDataList.get(i).setChecked(false);
					}
				}
				// The flags are changed on the shared list objects, so the adapter is handed the
				// same list to redraw.
				groupMembersAdapter.setData(parentDataList);
			}
		});
		
		tv_remind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				remindConvertClass();
			}
		});
		
		groupMembersListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The clicked member is looked up in the local contacts database by id. A
				// SQLException is printed, which leaves information null, so the toast branch
				// runs.
				GroupUser groupUser = (GroupUser) groupMembersAdapter.getItem(position);
				long userId =groupUser.getId();
				ContactsInformation information  = null;
			
				try {
						information = ContactsDBHelper.getInstance(DeleteGroupMembersActivity.this).queryInformationById(userId+"");
					}
				catch (SQLException e) {
					e.printStackTrace();
				}
				if(information != null){
					// The group's avatar and name override the stored ones for the details screen,
					// which is opened with from_type 400.
					information.setAvatarThumb(groupUser.getAvatarThumb());
					information.setName(groupUser.getName());
					Bundle bundle = new Bundle();
					bundle.putSerializable("ContactsInformation", information);
					if(!TextUtils.isEmpty(groupUser.getSubject())){
						bundle.putString("selected_subject", groupUser.getSubject());
					}
					 bundle.putInt("from_type", 400);
					IntentHelper.startActivityWithBundle(DeleteGroupMembersActivity.this, ContactsDetailsActivity1.class, bundle);
				}else {
					String userName = "";
					if(groupUser.getName()==null||"".equals(groupUser.getName())){
						userName = "此用户";
					}else{
						userName = groupUser.getName();
					}
					// The not_read_userinfo string is formatted with the member's name, or "此用户"
					// when the name is null or empty.
					String toast = String.format(mContext.getResources().getString(R.string.not_read_userinfo),userName);
					ToastUtil.showToast(mContext, toast);
				}
			}
		});
	}
	
	/**
	 * 
	 * @Description: 分类成员
	 * @param
	 * @return void
	 */
	public void categoryData(List<GroupUser> sourceDateList){
		// Starts a new list each call and keeps only members whose type is 2, in their original
		// order.
		parentDataList = new ArrayList<GroupUser>();
		for(GroupUser user : sourceDateList){
			//班级成员分类
			if(user.getType()==2){
				parentDataList.add(user);
			}
		}
	}
	
	/**
	 * @Description: 提醒选中的班级成员
	 */
	private void remindConvertClass(){
		// Does nothing if no adapter exists, which is the case when the member list was empty.
		if(groupMembersAdapter!=null){
			List<GroupUser> data = groupMembersAdapter.getData();
			if(data!=null&&data.size()!=0){
				List<String> ids = new ArrayList<String>();
				if(data.size()>0){
					for (GroupUser user : data) {
						// Each checked member's id goes to the request list as a string and to
						// select_ids as a long.
						if(user.isChecked()){
							ids.add(user.getId()+"");
							select_ids.add(user.getId());
							names = new ArrayList<String>();
							names.add(user.getName());
						}
					}
				}
				if(ids.size()>0){
					for(int i=0;i<ids.size();i++){
						AppLogger.log("remind","班级成员id为："+ids.get(i));
					}
					// Both empty cases below are handled by a toast, without any request.
					remindConvertClass(ids);
				}else{
					ToastUtil.showToast(this, "请选择要提醒的班级成员！");
				}
			}else{
				ToastUtil.showToast(this, "您当前未选择任何班级成员！");
			}
		}
	}
	
	/**
	 * @Description: 提醒转班
	 * @param
	 * @return void
	 */
	public void remindConvertClass(List<String> ids){
		
		// The progress dialog stays up until onGetResult dismisses it. This activity is the result
		// callback.
		ProgressDialogHelper.showProgress(mContext, "正在发送，请稍后...");
		ContactsRequestApi.getInstance().remindConvertClass(this,classId+"",ids, this);

	}
	

	@Override
	public void onGetResult(String url, String cmd, JSONObject result, int status)
			throws JSONException {
		ProgressDialogHelper.dismissProgress();
		// Replies with a non-zero status are ignored apart from dismissing the progress.
		if(status==0){
			try {
				// Only the "100728" cmd is handled; the msg toast is shown and the screen
				// finishes whatever the state value is.
				if("100728".equals(cmd)){
					// A missing "state" or "msg" key throws into the catch below. In that case no
					// toast shows and the screen stays open.
					if(result.getInt("state")==1){
						//发送成功
						SPreferenceUtil util=SPreferenceUtil.getInstance(DeleteGroupMembersActivity.this, 2);
						String className=util.getString("selected_class_name", "");
						for(int i=0;i<select_ids.size();i++){
							
						}
					}
					ToastUtil.showToast(mContext,result.getString("msg"));
					this.finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
