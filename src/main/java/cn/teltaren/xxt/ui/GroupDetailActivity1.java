/*
 * Shows a chat group's details: the member grid, name, introduction and the user's group card,
 * plus actions to share the class, open the album, clear the chat history and exit. The creator of
 * a type 21 group can also rename it or change its members. initComponent requests the member
 * list, and onGetResult, the callback for every request, dispatches on the reply's cmd, posting
 * member replies to mHandler. Member edits go through the contacts picker via ContactsCache, and
 * onResume diffs the result into addUsers and delUsers. Renames and member changes share cmd
 * 10023, so ismodifygroupname tells the replies apart.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;
import core.common.base.util.state.GroupChangeState;

import cn.teltaren.xxt.adapter.StudentsInfoAdapter1;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.GroupUserList;
import cn.teltaren.xxt.bean.MessageRecordBean;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.classmsg.ui.ShareClassQrCode;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.db.SessionDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.NoScrollGridView;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 群详情
 */
public class GroupDetailActivity1 extends BaseActivity implements ResultCallback, View.OnClickListener{
    private NoScrollGridView studentsGridView;
    private StudentsInfoAdapter1 studentsInfoAdapter;
    private TextView tv_clear_chat_record;
    private LinearLayout ll_mygroup_card;
    private TextView exit_group,tv_class_album;
    private ContactsGroups groups;
    private String groupname;
    /**
     * Member list from the latest 10026 reply, null until one arrives; mHandler trims its last one
     * or two entries after giving it to the adapter, so the title count and the members screen get
     * the trimmed list.
     */
    private ArrayList<GroupUser> groupUsers;
    private GroupUserList groupUserList;
    private TextView  tv_group_name,grouperInfo,tv_shareClass,groupCard,tv_classIntroduction,introduction_text;
    private long classId;
    private String className;
    private String groupsId;
    private String mChatType;
    private String sessionId;
    /**
     * oldUsers is rebuilt from each 10026 reply with only id and type set; onResume fills delUsers
     * and addUsers against it, editGroup(1) sends them as they stand, and the 10023 reply counts
     * them again.
     */
    private List<ContactsInformation> delUsers=new ArrayList<ContactsInformation>();//删除的人
    private List<ContactsInformation> oldUsers=new ArrayList<ContactsInformation>();//原来的人
    private List<ContactsInformation> addUsers=new ArrayList<ContactsInformation>();//增加的人
    /**
     * True while a rename request is pending, so onGetResult reads the next 10023 reply as a
     * rename rather than a member change; it is cleared there.
     */
    private boolean ismodifygroupname;
    /** Set while the picker changes the members; onResume then sends what changed. */
    private boolean isAdd;
    /**
     * Bound to the looper of the thread that constructs the activity, so the grid and title are
     * filled there after onGetResult posts what 0 for a member reply; any other code is ignored.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                if(studentsInfoAdapter==null){
                    // Created once and reused when members are fetched again after an edit.
                    studentsInfoAdapter = new StudentsInfoAdapter1(mContext,role);
                }
                // An empty description falls back to "这是" plus the class name, and an empty card
                // to the "去设置" prompt, which onClick turns back into an empty string.
                introduction_text.setText(TextUtils.isEmpty(groupUserList.getGroupdesc()) ? "这是"+className : groupUserList.getGroupdesc());
                groupCard.setText(TextUtils.isEmpty(groupUserList.getGroupCard()) ? "去设置" : groupUserList.getGroupCard());
                studentsGridView.setAdapter(studentsInfoAdapter);
                studentsInfoAdapter.setStudentList(groups.getName(),classId,groupUsers);
                // After the adapter has the list, its last entry is dropped, or the last two when
                // the user's type is 1, and the title counts what is left; 12 entries with type 1
                // give groupname(10人).
                int n=groupUsers.size();
                if (role.getUserType()==1) {
                    groupUsers.remove(n-1);
                    groupUsers.remove(groupUsers.size()-1);
                }else {
                    groupUsers.remove(n-1);
                }
                title.setText(groupname+"("+groupUsers.size()+"人"+")");
            }
        };
    };
    @Override
    protected int getLayout() {
        return R.layout.classmanagment_layout1;
    }

    @Override
    protected void findWidgets() {
        // Reads groups, so getIntentData must already have set it; this title shows the intent's
        // count until a member reply replaces it.
        normalTitleBar(groups.getName()+"("+groups.getCount()+")");
        studentsGridView=(NoScrollGridView) findView(R.id.studentsInfo_gridview);
        tv_group_name=(TextView) findView(R.id.tv_group_name);
        grouperInfo=(TextView) findView(R.id.grouperInfo);
        tv_shareClass=(TextView) findView(R.id.tv_shareClass);
        tv_classIntroduction=(TextView) findView(R.id.tv_classIntroduction);
        introduction_text=(TextView) findView(R.id.introduction_text);
        ll_mygroup_card=(LinearLayout) findView(R.id.ll_mygroup_card);
        groupCard=(TextView) findView(R.id.groupCard);
        tv_clear_chat_record=(TextView) findView(R.id.tv_clear_chat_record);
        exit_group=(TextView) findView(R.id.tv_exit_group);
        tv_class_album=(TextView) findView(R.id.tv_class_album);
    }

    @Override
    protected void getIntentData() {
        // groupsId comes from the group object rather than its own extra; with no extras nothing
        // here is set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            groups = (ContactsGroups) bundle.getSerializable("contactsGroups");
            mChatType = bundle.getString("mChatType");
            sessionId = bundle.getString("sessionId");
            classId = bundle.getLong("selected_class_id");
            className = bundle.getString("selected_class_name");
            groupsId=groups.getId();
        }
    }

    @Override
    protected void initComponent() {
        // With no group from the intent no listener is wired here and no member request is sent.
        if (groups!=null) {
            // Only the creator of a type 21 group gets a click listener on the rename row, and on the
            // members, which opens the contacts picker with the members ticked to add or remove some.
            if (role.getUserId() == groups.getCreater() && groups.getType() == 21) {
                ((RelativeLayout) findView(R.id.rl_set_groupname)).setOnClickListener(this);
                studentsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Set before leaving so the next onResume knows to read the picker's
                        // result.
                        isAdd = true;
                        ContactsGroups members = new ContactsGroups();
                        // The picker gets a new list, so ticking or unticking there leaves
                        // oldUsers as it was for the comparison in onResume; the elements
                        // themselves are shared.
                        members.setContactsGroupsList(new ArrayList<ContactsInformation>(oldUsers));
                        // ContactsCache carries the selection both ways: this stores the starting
                        // members and onResume reads back the checked group after the picker
                        // closes.
                        ContactsCache.getInstance().setCheckedGroup(members);
                        Bundle bundle = new Bundle();
                        bundle.putString("isaddgroup", "1");
                        bundle.putString("iscanceldata", "0");
                        bundle.putInt("formIdentify", 1);
                        ActivityNavigator.startActivityWithExtras(GroupDetailActivity1.this, PrefKeys.CONTACTS, bundle);
                    }
                });
            }
            // Type 20 is the class group: its exit row is hidden here and onClick also refuses to
            // exit it.
            if (groups.getType() == 20) {
                exit_group.setVisibility(View.GONE);
            } else {
                exit_group.setVisibility(View.VISIBLE);
            }
            groupname=groups.getName();
            tv_group_name.setText(groupname);
            // The reply is handled in onGetResult; a successful one with members fills oldUsers
            // and the grid.
            ProgressDialogHelper.showProgress(mContext, "正在加载群信息...");
            ContactsRequestApi.getInstance().addFriends(GroupDetailActivity1.this, groupsId, this);

        }
    }

    @Override
    protected void initListener() {
        grouperInfo.setOnClickListener(this);
        tv_shareClass.setOnClickListener(this);
        tv_classIntroduction.setOnClickListener(this);
        ll_mygroup_card.setOnClickListener(this);
        tv_clear_chat_record.setOnClickListener(this);
        exit_group.setOnClickListener(this);
        tv_class_album.setOnClickListener(this);
    }
    /** Back from the picker: the members it left ticked against the old ones; what changed goes to the server (10023). */
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume passes here, including the first one and returns from other screens, so
        // only a return from the picker goes on.
        if (!isAdd) {
            return;
        }
        isAdd = false;
        ContactsGroups picked = ContactsCache.getInstance().getCheckedGroup();
        // nobody left ticked (or the picker cancelled) changes nothing
        if (picked == null || picked.getContactsGroupsList() == null || picked.getContactsGroupsList().isEmpty()) {
            return;
        }
        // Both lists are rebuilt from scratch: an old member no longer ticked goes to delUsers, a
        // ticked one not among the old goes to addUsers; old {A, B} and ticked {B, C} give del {A}
        // and add {C}.
        addUsers.clear();
        delUsers.clear();
        for (ContactsInformation old : oldUsers) {
            if (!contains(picked.getContactsGroupsList(), old)) {
                delUsers.add(old);
            }
        }
        for (ContactsInformation user : picked.getContactsGroupsList()) {
            if (!contains(oldUsers, user)) {
                addUsers.add(user);
            }
        }
        // Nothing is sent when the ticked members equal the old ones.
        if (addUsers.size() > 0 || delUsers.size() > 0) {
            editGroup(1);
        }
    }

    /**
     * Linear scan matching id and type together, so the same id with another type counts as a
     * different member.
     */
    private static boolean contains(List<ContactsInformation> users, ContactsInformation user) {
        for (ContactsInformation u : users) {
            if (u.getId() == user.getId() && u.getType() == user.getType()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is passed back up before the null check, so callers see a
        // change even when no data came back.
        if (resultCode==RESULT_OK) {
            setResult(RESULT_OK);
            if (data==null) {
                return;
            }
            // Request codes match those given in onClick: 1 is the group card, 2 the introduction;
            // empty results get the same fallbacks mHandler uses.
            if (requestCode==1) {
                groupCard.setText(TextUtils.isEmpty(data.getStringExtra("groupCard")) ? "去设置" : data.getStringExtra("groupCard"));
            }else if (requestCode==2) {
                introduction_text.setText(TextUtils.isEmpty(data.getStringExtra("introduction")) ? "这是"+className :data.getStringExtra("introduction"));
            }
        }
    }
    @Override
    public void onClick(View v) {
        Bundle bundle=new Bundle();
        int viewId = v.getId();
        if (viewId == R.id.grouperInfo) {//群成员
            // Passes groupUsers as mHandler left it after trimming.
            bundle.putParcelableArrayList("KEY_GROUPUSERS", groupUsers);
            ActivityNavigator.startActivityWithExtras(this,ActivityNames.groupMembersActivity,bundle);
        } else if (viewId == R.id.tv_shareClass) {//分享班级
            bundle.putString("className", className);
            bundle.putLong("classId", classId);
            IntentHelper.startActivityWithBundle((Activity) mContext, ShareClassQrCode.class, bundle);
        } else if (viewId == R.id.tv_classIntroduction) {//班级简介
            bundle.putInt("type", 2);
            // An empty introduction is sent as the default text, so the editor opens with the text
            // the screen would fall back to.
            if (TextUtils.isEmpty(introduction_text.getText().toString())) {
                bundle.putString("introduction", "这是"+className);
            }else {
                bundle.putString("introduction", introduction_text.getText().toString());
            }

            bundle.putString("groupId", groupsId);
            ActivityNavigator.startActivityForResultWithExtras(this,ActivityNames.editGroupMaterialActivity,2,bundle);
        } else if (viewId == R.id.ll_mygroup_card) {//我的群名片
            bundle.putInt("type", 1);
            // The placeholder is not a real card, so it is sent as an empty string.
            if (groupCard.getText().toString().equals("去设置")) {
                bundle.putString("groupCard", "");
            } else {
                bundle.putString("groupCard", groupCard.getText().toString());
            }
            bundle.putString("groupId", groupsId);
            ActivityNavigator.startActivityForResultWithExtras(this,ActivityNames.editGroupMaterialActivity,1,bundle);
        } else if (viewId == R.id.tv_clear_chat_record) {//清空聊天记录
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle("提示");
            builder.setMessage("确定是否删除本群的所有聊天记录！");
            // The confirm action sits on the negative button; "暂不" on the neutral one only closes
            // the dialog.
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (MessageRecordDBHelper.getInstance(mContext).deleteMsgRecordBySessionId(mChatType, sessionId)) {
                            // Only after the messages are deleted: the session's last-message JSON
                            // is loaded, its content and sender name blanked and written back, so
                            // the session stays but shows nothing; any exception on the way is
                            // printed and the screen stays open.
                            MessageRecordBean bean = JsonParser.fromJson(SessionDBHelper.getInstance(mContext).queryNewSessionById(sessionId).getMsgRescordJson(), MessageRecordBean.class);
                            bean.setContent("");
                            FriendBean friendBean = JsonParser.fromJson(bean.getSenderJson(), FriendBean.class);
                            friendBean.setUserName("");
                            bean.setSenderJson(JsonParser.toJson(friendBean));
                            // On success the shared change flag is set, the screen closes and an
                            // Intent with IS_SUCCESS 1 is posted on the default EventBus.
                            if (SessionDBHelper.getInstance(mContext).updateMsgRescordJson(sessionId, bean)) {
                                GroupChangeState.changed = true;
                                GroupDetailActivity1.this.finish();
                                EventBus.getDefault().post(new Intent().putExtra("IS_SUCCESS", 1));
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNeutralButton("暂不", null);
            builder.create().show();
        } else if (viewId == R.id.tv_exit_group) {//退出按钮
            if (groups.getType() == 20) {
                Toast.makeText(mContext, "此群为班级群不能退出！", Toast.LENGTH_LONG).show();
            } else {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(mContext);
                builder1.setTitle("提示");
                builder1.setMessage("退出后,将不再接收此群聊消息");
                builder1.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (groups != null) {
                            // Both branches send the exit request; only the creator also sets the
                            // shared change flag.
                            if (role.getUserId() == groups.getCreater()) {
                                GroupChangeState.changed = true;
                                editGroup(0);
                            } else {
                                editGroup(0);
                            }
                        }
                    }
                });
                builder1.setNeutralButton("暂不", null);
                builder1.create().show();
            }
        } else if (viewId == R.id.tv_class_album) {//共享相册
            bundle.putLong("selected_class_id", classId);
            bundle.putString("selected_class_name", className);
            ActivityNavigator.startActivityWithExtras(this,ActivityNames.framgentActivity,bundle);
        } else if (viewId == R.id.rl_set_groupname) {//更名称
            ModifyGroupNameDialog();
        }
    }
    /**
     * 0 sends an exit request; 1 sends a modify request with the name on screen and the current
     * addUsers and delUsers; any other value sends nothing.
     */
    private void editGroup(int state) {
        //state==0代表退出
        if (state==0) {
            ContactsRequestApi.getInstance().exitGroup(this, groupsId, this);
        }else if (state==1) {
            //1代表更改群名称或者增减群成员
            ContactsRequestApi.getInstance().modifyGroup(this, groupsId, tv_group_name.getText().toString(), delUsers, addUsers, this);
        }
    }
    @Override
    public void onGetResult(String url, String cmd, JSONObject json,
                            int status) {
        // closeDialog runs first for every reply; a non-zero status shows the network toast, and a
        // reply whose state is not 1 is dropped without a message.
        closeDialog();
        if (status!=0) {
            ToastUtil.showToast(this, R.string.toast_no_network);
            return;
        }
        try {
            int code = json.getInt("state");
            if (code!=1) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (cmd.equals("10026")) {//获取群成员
            // An empty or missing member list leaves oldUsers, groupUsers and the grid as they
            // were.
            groupUserList=JsonParser.fromJson(json.toString(), GroupUserList.class);
            if (groupUserList!=null&&groupUserList.getUsers()!=null&&groupUserList.getUsers().size()>0) {
                groupUsers=groupUserList.getUsers();
                // the members as the server has them, before the grid's list is trimmed
                oldUsers.clear();
                for (GroupUser user : groupUsers) {
                    ContactsInformation member = new ContactsInformation();
                    member.setId(user.getId());
                    member.setType(user.getType());
                    oldUsers.add(member);
                }
                // Posted rather than applied here, so the views are updated on the handler's
                // thread.
                Message msg = new Message();
                msg.what=0;
                mHandler.sendMessage(msg);
            }
        }else if ("10024".equals(cmd)) {//删除群
            try {
                // The group is removed from the local store first; the session is deleted and the
                // screen closed only when removing its messages reports success.
                ContactsDBHelper.getInstance(mContext).deleteGroups(groups);
                if (MessageRecordDBHelper.getInstance(mContext).deleteMsgRecordBySessionId(mChatType, sessionId)) {
                    SessionDBHelper.getInstance(this).deleteSessionById(sessionId);
                    GroupChangeState.changed = true;
                    GroupDetailActivity1.this.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("10023".equals(cmd)) {//修改群
            // ismodifygroupname set means this reply answers ModifyGroupName; otherwise it answers
            // a member change sent from onResume.
            if (!ismodifygroupname) {
                ProgressDialogHelper.showProgress(mContext, "正在更新群信息...");
                try {
                    int addCount;
                    int delCount;
                    if (addUsers==null&&addUsers.size()<=0) {
                        addCount=0;
                    }else {
                        addCount=addUsers.size();
                    }
                    if (delUsers==null&&delUsers.size()<=0) {
                        delCount=0;
                    }else {
                        delCount=delUsers.size();
                    }
                    // Stored as text; 5 old members with 2 added and 1 removed give 6.
                    int groupCount=oldUsers.size()+addCount-delCount;
                    ContactsDBHelper.getInstance(mContext).UpdateGroups(groups,String.valueOf(groupCount));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                // If the shared change flag is already set the screen closes; otherwise the
                // members are fetched again, which rebuilds oldUsers and the grid for the next
                // edit.
                if (GroupChangeState.changed) {
                    GroupDetailActivity1.this.finish();
                } else {
                    ContactsRequestApi.getInstance().addFriends(GroupDetailActivity1.this, groupsId, this);
                }
            } else {
                // Cleared so the next 10023 reply is read as a member change; groupname already
                // holds the new name from the dialog.
                ismodifygroupname = false;
                tv_group_name.setText(groupname);
                // groupUsers is only set after a "10026" reply; before that the count from groups
                // is shown.
                if (groupUsers != null) {
                    title.setText(groupname+"("+groupUsers.size()+"人"+")");
                } else {
                    title.setText(groupname+"("+groups.getCount()+")");
                }
                try {
                    ContactsDBHelper.getInstance(mContext).modifyGroups(groupsId, groupname);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Shows the dialog before setting its content view, so the views are looked up only after
     * setContentView; the field starts with the current name and the cursor at its end.
     */
    public void ModifyGroupNameDialog(){
        final Dialog dialog=new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle("修改群组名称");
        dialog.show();
        dialog.setContentView(R.layout.modifygroupname_layout);
        final EditText medittext=(EditText) dialog.findViewById(R.id.modifygroupname_edit);
        medittext.setText(tv_group_name.getText().toString());
        medittext.setSelection(tv_group_name.getText().toString().length());
        Button mcancel=(Button) dialog.findViewById(R.id.modifygroupedit_cancel);
        Button mok=(Button) dialog.findViewById(R.id.modifygroupedit_ok);
        mcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        mok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed, must not be empty and may have at most 10 chars as
                // String.length counts them, so 11 Chinese characters are rejected; groupname
                // takes the new value now, while the label changes only on a successful reply.
                String groupNme= medittext.getEditableText().toString().trim();
                if (TextUtils.isEmpty(groupNme)) {
                    ToastUtil.showToast(mContext, "群组名称不能为空");
                }else if (groupNme.length()>10) {
                    ToastUtil.showToast(mContext, "群组名称长度不能超过10个");
                } else {
                    groupname=groupNme;
                    dialog.dismiss();
                    ModifyGroupName();
                }

            }
        });
    }
    /**
     * Marks the pending 10023 reply as a rename and sends null for both member lists.
     */
    private void ModifyGroupName(){
        ismodifygroupname=true;
        ContactsRequestApi.getInstance().modifyGroup(this, groupsId, groupname,null,null, this);
    }

}
