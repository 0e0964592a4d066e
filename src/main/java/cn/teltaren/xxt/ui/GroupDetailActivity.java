/*
 * Shows one chat group's details: its name, its member grid, and actions to leave the group,
 * rename it, clear its chat history or open the class album. initComponent asks the server for the
 * member list. onGetResult turns cmd 10026 into the grid data and passes it to the UI through
 * mHandler message 2. Member edits go through the contacts picker: tapping the "xxtAdd" entry
 * opens it, and the ShareData singleton carries the member list both ways. onResume then compares
 * the returned list with oldUsers and sends the additions and removals. Static AppStateFlags
 * values decide whether the page finishes and whether an edit request is still pending.
 */
package cn.teltaren.xxt.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.xxtUitl.state.AppStateFlags;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.adapter.GroupInfoAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.GroupUserList;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONObject;

/**
 * 群信息页面
 * 
 * @ClassName: GroupDetailActivity 
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ResultCallback{

	private GroupInfoAdapter adapter;
	private GridView gridview;
	private TextView groupName;
	private TextView exit_group;
	private LinearLayout class_album;
	/**
	 * Set to 1 when the "xxtAdd" grid entry is tapped; onResume only computes a member diff while
	 * this is 1.
	 */
	private int isAdd;
	private ContactsGroups groups;
	/**
	 * Member list built from the latest 10026 reply; message 2 publishes it to ShareData so the
	 * contacts picker starts from the current members.
	 */
	private ContactsGroups tempgroups;
	private List<ContactsInformation> contactsInfList;
	private List<GroupUser> userList;
	/**
	 * addUsers and delUsers hold the result of the onResume diff against oldUsers; both go to
	 * modifyGroup in editGroup(1).
	 */
	List<ContactsInformation> addUsers = new ArrayList<ContactsInformation>();
	List<ContactsInformation> delUsers = new ArrayList<ContactsInformation>();
	List<ContactsInformation> oldUsers = new ArrayList<ContactsInformation>();
	private GroupUserList mlist;
	private TextView mclearview;
	/**
	 * Member count as text, e.g. 5 users become "5" and the title becomes "name(5人)".
	 */
	private String groupnumbers;
	/**
	 * 1 when the logged-in user's id equals the group's creator id, otherwise 0; passed to the
	 * adapter in message 2.
	 */
	private int isMeCreated = 0;
	private String mChatType;
	
	private String sessionId;
	private Dialog mDialog;
	
	/**
	 * Runs UI updates on the main thread: message 1 only closes the progress dialog, while message
	 * 2 repaints the title and grid from mlist, groupnumbers and isMeCreated.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				DialogUtil.closeProgressDialog();
				break;
			case 2:
				title.setText(groups.getName()+"("+groupnumbers+"人)");
				// Makes the fresh member list the shared selection, so a later onResume with an
				// unchanged pick produces an empty diff.
				ShareData.getInstance().setContactsGroups(tempgroups);
				adapter.setIsMeCreated(isMeCreated);
				adapter.setGroupUserList(mlist);
				adapter.notifyDataSetChanged();
				DialogUtil.closeProgressDialog();
				break;

			default:
				break;
			}
		}
		
	};
	
	/**
	 * 从上一页面获得相关信息。
	 */
	@Override
	protected void getIntentData() {
		// Reads the serialized group plus the chat type and session id; the last two are needed to
		// delete this group's message records and session.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			groups = (ContactsGroups) bundle.getSerializable("groups");
			mChatType = bundle.getString("mChatType");
			sessionId = bundle.getString("sessionId");
		}
		
	}

	@Override
	protected void findWidgets() {
		initView();
		normalTitleBar("群组信息");
	}

	@Override
	protected void initComponent() {
		// Type 20 is treated as a class group: the exit entry is hidden here, and onClick refuses
		// both exiting and renaming for it.
		if(groups!=null){
			groupName.setText(groups.getName());
			//判断是否为群主
			if(role.getUserId()==groups.getCreater()){
				isMeCreated = 1;
			}
			if(groups.getType() == 20){
				exit_group.setVisibility(View.GONE);
			}
		}
		DialogUtil.showProgressDialog(mContext, "正在加载群信息...");
		// Requests the member list for this group id; the reply reaches onGetResult because this
		// activity is passed as the callback.
		ContactsRequestApi.getInstance().addFriends(this, groups.getId(), this);
	}

	@Override
	protected int getLayout() {
		return R.layout.groupinfo_activity;
	}
	
	/**
	 * 初始化试图
	 */
	private void initView(){
		groupName = (TextView) findViewById(R.id.textview_groupinfo_activity_groupname);
		groupName.setOnClickListener(this);
		exit_group = (TextView) findViewById(R.id.exit_group);
		exit_group.setOnClickListener(this);
		class_album = (LinearLayout) findViewById(R.id.class_album);
		class_album.setOnClickListener(this);
		mclearview = (TextView)findViewById(R.id.textview_groupinfo_activity_cleargroup_count);
		mclearview.setOnClickListener(this);
		gridview = (GridView) findViewById(R.id.gridview);
		adapter = new GroupInfoAdapter(mContext);
		gridview.setAdapter(adapter);
		gridview.setVisibility(View.VISIBLE);
		gridview.setOnItemClickListener(this);
		gridview.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				adapter.notifyDataSetChanged();
				return false;
			}
		});
	}
	
	@Override
	public void back(View v) {
		// Clears the shared group selection before leaving; dispatchKeyEvent does the same for the
		// hardware back key.
		ShareData.getInstance().cleanGroup();
		super.back(v);
	}
	

	/**
	 * 控件单击事件监听
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Leaving is confirmed through a dialog whose negative button is the confirm action; both
		// branches call editGroup(0), and only the creator branch also sets needRefresh.
		if(id == R.id.exit_group){
			if(groups.getType() == 20){
				Toast.makeText(mContext, "此群为班级群不能退出！", Toast.LENGTH_LONG).show();
			}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("退出后,将不再接收此群聊消息");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(groups != null){
						if(role.getUserId()==groups.getCreater()){
						AppStateFlags.needRefresh = true;
						editGroup(0);
						}else{
						editGroup(0);
					 }
				  }
				}
			});
			builder.setNeutralButton("暂不", null);
			builder.create().show();
			}
		}
		
		// Clearing history first deletes the records for this chat type and session. It then
		// rewrites the session's stored last record with empty content and an empty sender name.
		// Flags are set and the page finishes only if both steps report success; any exception is
		// printed and the page stays open.
		if(id == R.id.textview_groupinfo_activity_cleargroup_count){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("确定是否删除本群的所有聊天记录！");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						boolean isTrue = MessageRecordDBHelper.getInstance(mContext).deleteMsgRecordBySessionId(mChatType, sessionId);
						if(isTrue){
							MessageRecordBean bean = JsonParser.fromJson(SessionDBHelper.getInstance(mContext).querySessionNews(sessionId).getMsgRescordJson(), MessageRecordBean.class);
							bean.setContent("");
							FriendBean f = JsonParser.fromJson(bean.getSenderJson(), FriendBean.class);
							f.setUserName("");
							bean.setSenderJson(JsonParser.toJson(f));
							boolean isTrue2 = SessionDBHelper.getInstance(mContext).updateMsgRescordJson(sessionId, bean);

							if(isTrue2){
								AppStateFlags.needRefresh = true;
								AppStateFlags.clearState = 1;
								finish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNeutralButton("暂不", null);
			builder.create().show();
		}
		
		if(id == R.id.textview_groupinfo_activity_groupname){
		  // Renaming is offered only to the creator and only for groups whose type is not 20.
		  if(role.getUserId()==groups.getCreater() && groups.getType() !=20){
			ModifyGroupNameDialog();
		  }
		}
		
		if (id == R.id.class_album) {
			Bundle bundle = new Bundle();
			// User types 2 and 3 open the album of their own class by id and name; every other
			// user goes to the generic fragment activity instead.
			if (role != null && (role.getUserType()==2||role.getUserType()==3)) {
				bundle.putString("selected_class_id", String.valueOf(role.getClassId()));
				bundle.putString("name", role.getClassName());
				ActivityNavigator.startActivityWithExtras(this, ActivityNames.classAlbumActivity, bundle);
			}else {
				ActivityNavigator.startActivity(this, ActivityNames.framgentActivity);
			}
		}
	}
	
	/**
	 * 编辑群聊
	 * @Title: editGroup 
	 * @return void
	 */
	private void editGroup(int PageType){
		// 0 sends an exit request and 1 sends a member edit with the current name and the diff
		// lists; any other value sends nothing.
		if(PageType == 0){
			ContactsRequestApi.getInstance().exitGroup(GroupDetailActivity.this, String.valueOf(groups.getId()),GroupDetailActivity.this);
		}else if(PageType == 1){
			ContactsRequestApi.getInstance().modifyGroup(GroupDetailActivity.this,String.valueOf(groups.getId()),groupName.getText().toString(), delUsers, addUsers, GroupDetailActivity.this);
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isAdd == 1){
			delUsers.clear();
			addUsers.clear();
			// This local shadows the groups field and holds the picker's result, not the group
			// being shown.
			ContactsGroups groups = ShareData.getInstance().getContactsGroups();
			if(groups != null){
				List<ContactsInformation> entityList = groups.getContactsGroupsList();
				// An empty or missing picker result restores the current members into ShareData
				// and returns without sending any edit.
				if (entityList == null ||entityList.size() == 0) {
					tempgroups = new ContactsGroups();
					tempgroups.setContactsGroupsList(contactsInfList);
					ShareData.getInstance().setContactsGroups(tempgroups);
					return;
				}
				
				// Members match only when both id and type are equal. For example, with oldUsers
				// {A,B,C} and a pick of {B,C,D}, this loop puts A in delUsers and the next loop
				// puts D in addUsers.
				for (ContactsInformation oldEntity : oldUsers) {
					boolean hasEntity = false;
					for (ContactsInformation e : entityList) {
						if (oldEntity.getId() == e.getId()
								&& oldEntity.getType() == e.getType()) {
							hasEntity = true;
							break;
						}
					}

					if (!hasEntity) {
						delUsers.add(oldEntity);
					}
				}

				for (ContactsInformation e : entityList) {
					boolean hasEntity = false;
					for (ContactsInformation oldEntity : oldUsers) {
						if (oldEntity.getId() == e.getId()
								&& oldEntity.getType() == e.getType()) {
							hasEntity = true;
							break;
						}
					}

					if (!hasEntity) {
						addUsers.add(e);
					}
				}
			}else{
			    tempgroups = new ContactsGroups();
			    tempgroups.setContactsGroupsList(contactsInfList);
			    ShareData.getInstance().setContactsGroups(tempgroups);
			}
			
			// The pending flag is reset to "0" before the request, so a later resume does not send
			// the same edit again.
			if((addUsers.size() > 0 || delUsers.size() > 0 ) && AppStateFlags.groupEditPending.equals("1") ){
				AppStateFlags.groupEditPending = "0";
				editGroup(1);//编辑群聊
			}
		}
	}

	
	/**
	 * 按下回退键调用
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-up of back clears the shared group; the event is still passed on so normal
		// back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			ShareData.getInstance().cleanGroup();
		}
		return super.dispatchKeyEvent(event);
	}

	/*
	 *网络请求结果回调
	 * @see cn.teltaren.ssp.request.ResultCallback#onGetResult(java.lang.String, java.lang.String, org.json.JSONObject, int)
	 */
	@Override
	public void onGetResult(String requestTag, String cmd,
			JSONObject result, int status) {
		// The dialog is closed for every reply, including failures, before status is checked.
		DialogUtil.closeProgressDialog();
		// Only status 0 is handled; result null or unknown cmds are
		// ignored after the loading dialog is closed.
		if (status == 0) {
			if (result != null) {
				// Cmd 10026 carries the member list; its users become both the current list and
				// oldUsers, the baseline for the diff in onResume.
				if ("10026".equals(cmd)) {
					// The whole reply is mapped onto GroupUserList; a null result or null users
					// list leaves the grid and oldUsers unchanged.
					mlist = JsonParser.fromJson(result.toString(),
							GroupUserList.class);
					if (mlist != null && mlist.getUsers() != null) {
						groupnumbers = String.valueOf(mlist.getUsers().size());
						userList = mlist.getUsers();
						tempgroups = new ContactsGroups();
						oldUsers.clear();
						contactsInfList = new ArrayList<ContactsInformation>();
						if(userList != null && userList.size()>0){
							for(GroupUser user: userList){
							
							ContactsInformation cInf = new ContactsInformation();
							cInf.setId(user.getId());
							cInf.setType(user.getType());
							// The contacts side keys entries by defineid, so the numeric id is
							// copied into it as a string.
							cInf.setDefineid(String.valueOf(user.getId()));
							contactsInfList.add(cInf);
							oldUsers.add(cInf);
							}
						}
						
						tempgroups.setContactsGroupsList(contactsInfList);
						// The grid update is posted through mHandler rather than done here
						// directly.
						mHandler.sendEmptyMessage(2);

					}
				}
				// Cmd 10024 means leaving the group succeeded; local group, messages and
				// session are removed, but the page only closes if the message delete reports
				// success.
				if ("10024".equals(cmd)) {
					try {
						ContactsDBHelper.getInstance(mContext).deleteGroups(groups);
						boolean isTrue = MessageRecordDBHelper.getInstance(mContext).deleteMsgRecordBySessionId(mChatType, sessionId);
						if(isTrue){
							SessionDBHelper.getInstance(this).deleteSessionById(sessionId);
							AppStateFlags.needRefresh = true;
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				
				// Cmd 10023 answers both a member edit and a rename; ismodifygroupname, set in
				// ModifyGroupName, tells which one it was.
				if ("10023".equals(cmd)) {
					//编辑群成员或群名称
					if(!ismodifygroupname){
					// The stored member count is recomputed instead of reloaded. For example, 5
					// old members plus 2 added minus 1 removed stores "6".
					DialogUtil.showProgressDialog(mContext, "正在更新群信息...");
					try {
						
						int addCount;
						int delCount;
						
						if (addUsers == null || addUsers.size() <=0) {
							addCount = 0;
						} else {
							addCount = addUsers.size();
						}

						if (delUsers == null || delUsers.size() <=0) {
							delCount = 0;
						} else {
							delCount = delUsers.size();
						}
						ContactsDBHelper.getInstance(mContext).UpdateGroups(groups, String.valueOf(oldUsers.size()+addCount-delCount));
					} catch (SQLException e) {
						e.printStackTrace();
					}
					
					
					// When needRefresh is already set the page closes. Otherwise the member list
					// is requested again, and its 10026 reply rebuilds oldUsers and the grid.
					if(AppStateFlags.needRefresh){
						finish();
					}
					else{
					ContactsRequestApi.getInstance().addFriends(GroupDetailActivity.this,groups.getId(),GroupDetailActivity.this);
					}
				  }else{
				        // The rename branch clears its flag first and then shows the new name in
				        // both views. It saves the name to AppStateFlags and the local database,
				        // and finally empties groupname.
				        ismodifygroupname = false;
				        groupName.setText(groupname);
					    title.setText(groupname+"("+groupnumbers+"人)");
				        AppStateFlags.modifiedGroupName = groupname;
				        try {
							ContactsDBHelper.getInstance(mContext).modifyGroups(String.valueOf(groups.getId()), groupname);
						} catch (SQLException e) {
							e.printStackTrace();
						}
				        groupname = "";
				  }
				}		
			}
		}
	}


	/**
	 * adapter 子view点击事件的处理
	 * 添加成员时isAdd值为1
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The grid position indexes userList directly; this is the same list the adapter received
		// through mlist.
		GroupUser user = userList.get(position);
		if (user.getName() != null && user.getName().equals("xxtAdd")) {
			// The add flow marks this page and the global flag as having an edit pending, then
			// opens the contacts picker in add-to-group mode. The changes are applied when
			// onResume runs after the picker returns.
			isAdd = 1;
			AppStateFlags.groupEditPending = "1";
			Bundle bundle = new Bundle();
			bundle.putString("isaddgroup", "1");
			bundle.putString("iscanceldata", "0");
			bundle.putInt("formIdentify", 1);
			ActivityNavigator.startActivityWithExtras(this, PrefKeys.CONTACTS, bundle);
		} else {
			// 若群聊的成员在自己的通讯录中可点击头像跳转联系人详情页面，
			// 若该成员非自己好朋友，需提示“用户信息无法查看”
			long friendId = user.getId();
			// Only members found in the local contacts table open the details page, with from_type
			// 400 and the avatar from the group reply. Others get a formatted toast that falls
			// back to "此用户" when the name is empty.
			ContactsInformation inf = null;
			try {
				inf = ContactsDBHelper.getInstance(this).queryInformationById(
						friendId + "");
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (inf != null) {
				inf.setAvatarThumb(user.getAvatarThumb());
				Bundle bundle = new Bundle();
				bundle.putSerializable("ContactsInformation", inf);
				bundle.putInt("from_type", 400);
				app.navigation.IntentHelper.startActivityWithBundle(this, ContactsDetailsActivity1.class,
						bundle);
			} else {
				String username = TextUtils.isEmpty(user.getName()) ? "此用户"
						: user.getName();
				String warning = String.format(mContext.getResources()
						.getString(R.string.can_not_read_userinfo), username);
				ToastUtil.show(mContext, warning);
			}
		}
		
	}
	
	
	// 修改群组名称
	private String groupname = "";
	/**
	 * Set only by ModifyGroupName; it makes the next 10023 reply take the rename branch instead of
	 * the member-edit branch.
	 */
	private boolean ismodifygroupname = false;
	public void ModifyGroupNameDialog(){
		mDialog = new Dialog(this);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setTitle("修改群组名称");
		mDialog.show();
		mDialog.setContentView(R.layout.modifygroupname_layout);
		// The field values are looked up on the dialog after setContentView; the text box starts
		// with the name currently shown.
		final EditText editText = (EditText)mDialog.findViewById(R.id.modifygroupname_edit);

		editText.setText(groupName.getText().toString());
		Button cancel = (Button)mDialog.findViewById(R.id.modifygroupedit_cancel);
		Button ok = (Button)mDialog.findViewById(R.id.modifygroupedit_ok);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				mDialog.dismiss();
				
			}
		});
		
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Names that are empty after trimming are rejected with a toast, and the dialog
				// stays open.
				if(editText.getEditableText().toString().trim().length() == 0){
					ToastUtil.show(mContext, "群组名称不能为空");
				}else{
					groupname = editText.getEditableText().toString().trim();
					mDialog.dismiss();
					ModifyGroupName();
				}
				
			}
		});
		
		
	}
	
	
	private void ModifyGroupName(){
		// The flag is set before the request so the reply is handled as a rename; null add and
		// remove lists mean members are left as they are.
		ismodifygroupname = true;
		ContactsRequestApi.getInstance().modifyGroup(GroupDetailActivity.this,String.valueOf(groups.getId()),groupname,null,null,GroupDetailActivity.this);
	}
	
	
	
}
