/*
 * Shows one class group's member grid, count, group card, introduction and a grid of class apps.
 * initData takes the class name, class id and group id from intent extras, falling back to the
 * role and the local contacts database. It then fires two requests whose replies meet in
 * onGetResult, which parses each one and posts a message to mHandler to fill the views. The card
 * and introduction rows open EditGroupMaterial for a result, and onActivityResult writes the
 * edited text back. EventBus registration in initComponent is paired with unregistration in
 * onDestroy, and onEvent passes a ContactsGroups from the bus on to the item listener.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import cn.teltaren.xxt.adapter.ClassManagementFunctionsAdapter;
import cn.teltaren.xxt.adapter.StudentsInfoAdapter;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.bean.ClassManagerAppList;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.bean.GroupUserList;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.listener.ClassManagementListener;
import cn.teltaren.xxt.view.NoScrollGridView;

import cn.teltaren.xxt.R;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Description: 班级应用界面
 */
public class ClassManagementActivity extends BaseActivity implements View.OnClickListener, ResultCallback, EasyPermissions.PermissionCallbacks {
    /**
     * Set only when a member reply holds at least one user, so it stays null after an empty or
     * failed reply; the member-list click checks that null.
     */
    private ArrayList<GroupUser> groupUsers;
    /**
     * Stays 0 unless the launching intent carries a non-zero "isHead" extra.
     */
    private int isHead;
    private TextView studentsNum, introductionText, groupCard;
    private NoScrollGridView functionsGridView, studentsGridView;
    private StudentsInfoAdapter studentsInfoAdapter;
    private ClassManagementFunctionsAdapter functionsAdapter;
    private GroupUserList groupUserList;
    /**
     * Filled by addAll in the handler; this list, not groupUsers, is what the member screen
     * receives.
     */
    private ArrayList<GroupUser> listTemp = new ArrayList<GroupUser>();
    private long classId;
    private String className;
    /**
     * Can stay null: no extra, user type 1, no matching database group, or a database error. The
     * member request is still sent with it.
     */
    private String groupId;
    private List<ClassManagerAppItem> classManagerAppItems;
    private ClassManagementListener managementListener;
    /**
     * Read from the local database by groupId, passed into ClassManagementListener, and later
     * replaced on that listener through onEvent.
     */
    private ContactsGroups contactsGroup;

    @Override
    protected void getIntentData() {
        initData();
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected void initComponent() {
        normalTitleBar("班群管理");
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.classmanagment_layout;
    }

    private void initData() {
        Intent intent = getIntent();
        // An empty extra counts as absent, so the role's class name is used.
        if (!TextUtils.isEmpty(intent.getStringExtra("className"))) {
            className = intent.getStringExtra("className");
        } else {
            className = role.getClassName();
        }
        // A classId extra of 0 counts as absent. The role default inside getLongExtra on the next
        // line never applies, because that branch runs only when the extra is non-zero. For
        // example, an extra of 0 leads to role.getClassId().
        if (intent.getLongExtra("classId", 0) != 0) {
            classId = intent.getLongExtra("classId", role.getClassId());
        } else {
            classId = role.getClassId();
        }
        if (!TextUtils.isEmpty(intent.getStringExtra("groupId"))) {
            groupId = intent.getStringExtra("groupId");
        } else {
            // Users of type 1 skip the database lookup, so their groupId stays null when no extra
            // is given.
            if (role.getUserType() != 1) {
                try {
                    List<ContactsGroups> groups = ContactsDBHelper.getInstance(mContext).querygroup2(className);
                    if (null != groups && groups.size() > 0) {
                        // Takes only the first group that querygroup2 returns for the class name.
                        groupId = groups.get(0).getId();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        if (intent.getIntExtra("isHead", 0) != 0) {
            isHead = intent.getIntExtra("isHead", 0);
        }

        // Both requests start here. Their replies arrive in onGetResult, which tells them apart by
        // cmd.
        initClassManagerApplication();
        loadStudentsData(groupId);

        if (!TextUtils.isEmpty(groupId)) {
            try {
                contactsGroup = ContactsDBHelper.getInstance(mContext).queryContactsGroupsById(groupId);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The function grid gets no item listener here; onGetResult attaches one when the member reply
     * arrives.
     */
    private void initView() {
        functionsGridView = (NoScrollGridView) findViewById(R.id.classmanager_gridview);
        LinearLayout shareClass = (LinearLayout) findViewById(R.id.shareClass);
        shareClass.setOnClickListener(this);
        groupCard = (TextView) findViewById(R.id.groupCard);
        LinearLayout linearlayoutGroupCard = (LinearLayout) findViewById(R.id.linearlayoutGroupCard);
        linearlayoutGroupCard.setOnClickListener(this);
        LinearLayout grouperInfo = (LinearLayout) findViewById(R.id.grouperInfo);
        grouperInfo.setOnClickListener(this);
        studentsNum = (TextView) findViewById(R.id.studentsNum);
        studentsGridView = (NoScrollGridView) findViewById(R.id.studentsInfo_gridview);
        TextView classIntroduction = (TextView) findViewById(R.id.classIntroduction);
        classIntroduction.setOnClickListener(this);
        introductionText = (TextView) findViewById(R.id.introduction_text);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.linearlayoutGroupCard) {
            if (TextUtils.isEmpty(className)) {
                ToastUtil.show(mContext, "您当前还未加入班级,请联系管理员设置！");
                return;
            }
            Intent intent = new Intent(ClassManagementActivity.this, EditGroupMaterial.class);
            intent.putExtra("type", 1);
            // "去设置" is the placeholder that the handler and onActivityResult show when no card is
            // set. It is turned back into an empty string so the editor does not start with the
            // placeholder text.
            if (groupCard.getText().toString().equals("去设置")) {
                intent.putExtra("groupCard", "");
            } else {
                intent.putExtra("groupCard", groupCard.getText().toString());
            }
            // When groupId is null or empty, the literal "CLADIS" is sent in its place.
            intent.putExtra("groupId", TextUtils.isEmpty(groupId) ? "CLADIS" : groupId);
            // Request code 1 tells onActivityResult to update the group card.
            startActivityForResult(intent, 1);
        } else if (id == R.id.shareClass) {
            if (TextUtils.isEmpty(className)) {
                ToastUtil.show(mContext, "您当前还未加入班级,请联系管理员设置！");
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("className", className);
            bundle.putLong("classId", classId);
            ActivityNavigator.startActivityWithExtras((Activity) mContext, ActivityNames.shareClassQrCodeActivity, bundle);
        } else if (id == R.id.grouperInfo) {//班级成员

            if (TextUtils.isEmpty(className)) {
                ToastUtil.show(mContext, "您当前还未加入班级,请联系管理员设置！");
                return;
            }

            // Blocks the member screen until a non-empty member reply has arrived.
            if (groupUsers == null) {
                ToastUtil.show(mContext, "您当前还没有任何班级成员,请联系管理员设置！");
                return;
            }

            Bundle binder = new Bundle();
            binder.putParcelableArrayList("KEY_GROUPUSERS", listTemp);
            IntentHelper.startActivityWithBundle(this, GroupMembersActivity.class, binder);
        } else if (id == R.id.classIntroduction) {
            if (TextUtils.isEmpty(className)) {
                ToastUtil.show(mContext, "您当前还未加入班级,请联系管理员设置！");
                return;
            }
            Intent intent2 = new Intent(ClassManagementActivity.this, EditGroupMaterial.class);
            intent2.putExtra("type", 2);
            // With no introduction shown yet, the editor starts from the same default text that
            // the handler builds, "这是" plus the class name.
            if (TextUtils.isEmpty(introductionText.getText().toString())) {
                intent2.putExtra("introduction", "这是" + className);
            } else {
                intent2.putExtra("introduction", introductionText.getText().toString());
            }
            intent2.putExtra("groupId", TextUtils.isEmpty(groupId) ? "CLADIS" : groupId);
            // Request code 2 reaches the introduction branch of onActivityResult.
            startActivityForResult(intent2, 2);
        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject jsonBody, int status) throws JSONException {
        // Closes the single progress dialog for either reply, failed ones included. If the
        // app-list reply comes first, it closes the dialog opened for the member request.
        DialogUtil.closeProgressDialog();
        // A non-zero status or a null body is ignored, so no item listener is attached in that
        // case.
        if (status == 0 && jsonBody != null) {
            // Cmd "10026" is the member-list reply. The click listener for the function grid is
            // built even when the list is empty, so groupUsers may still be null when it reaches
            // ClassManagementListener.
            if (cmd.equals("10026")) {
                groupUserList = JsonParser.fromJson(jsonBody.toString(), GroupUserList.class);
                if (groupUserList != null) {
                    if (groupUserList.getUsers() != null && groupUserList.getUsers().size() > 0) {
                        groupUsers = groupUserList.getUsers();
                        Message msg = new Message();
                        msg.what = 0;
                        mHandler.sendMessage(msg);
                    }
                }
                // Built again on every "10026" reply with status 0, even when parsing gave null,
                // using whatever contactsGroup holds at that moment.
                managementListener = new ClassManagementListener(this, role, classId, className, groupUsers, contactsGroup);
                functionsGridView.setOnItemClickListener(managementListener);
            } else if (cmd.equals("100228")) {
                ClassManagerAppList classManagerAppList = JsonParser.fromJson(jsonBody.toString(), ClassManagerAppList.class);
                classManagerAppItems = classManagerAppList.getItems();
                // Message 1 makes the handler show and fill the function grid.
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);

            }
        }
    }

    /**
     * The dialog shown here is closed by onGetResult, and the reply returns as cmd "10026".
     */
    public void loadStudentsData(String groupId) {
        DialogUtil.showProgressDialog(mContext, "正在获取班级成员列表，请稍后...");
        ContactsRequestApi.getInstance().addFriends(this, groupId, this);
    }

    /**
     * Updates the views from parsed replies: what 0 fills the member section and what 1 the
     * function grid.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // The adapter is created once and reused on later replies; only its student list
                // is reset.
                if (studentsInfoAdapter == null) {
                    studentsInfoAdapter = new StudentsInfoAdapter(mContext, role);
                }
                // For example, three users give the text "3人".
                studentsNum.setText(String.valueOf(groupUsers.size()) + "人");
                listTemp.addAll(groupUsers);
                // groupUserList is non-null here, because message 0 is posted only after that
                // check passed. An empty description falls back to "这是" plus the class name.
                introductionText.setText((TextUtils.isEmpty(groupUserList.getGroupdesc())) ? "这是" + className : groupUserList.getGroupdesc());
                groupCard.setText((TextUtils.isEmpty(groupUserList.getGroupCard())) ? "去设置" : groupUserList.getGroupCard());
                studentsGridView.setAdapter(studentsInfoAdapter);
                studentsInfoAdapter.setStudentList(className, classId, groupUsers);
            } else if (msg.what == 1) {
                // The adapter takes classManagerAppItems only when it is first created.
                if (functionsAdapter == null) {
                    functionsAdapter = new ClassManagementFunctionsAdapter(mContext, classManagerAppItems);
                }
                // The function grid becomes visible only once the app list has arrived.
                functionsGridView.setVisibility(View.VISIBLE);
                functionsGridView.setAdapter(functionsAdapter);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, such as from a cancelled editor that set no result data, leaves both
        // texts unchanged.
        if (data != null) {
            if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                groupCard.setText(TextUtils.isEmpty(data.getStringExtra("groupCard")) ? "去设置" : data.getStringExtra("groupCard"));
            } else {
                // Any other result that carries data, including request 2 with any result code,
                // updates the introduction. An empty value restores the default text.
                introductionText.setText(TextUtils.isEmpty(data.getStringExtra("introduction")) ? "这是" + className : data.getStringExtra("introduction"));
            }
        }
    }

    /**
     * 获取班级管理应用列表
     */
    private void initClassManagerApplication() {
        // The reply comes back to onGetResult as cmd "100228".
        ContactsRequestApi.getInstance().getClassManagerApplication(this, String.valueOf(classId), 0, this);
    }

    @Override
    public void back(View v) {
        super.back(v);
        // An empty Intent is posted on the bus for subscribers of Intent events as the user leaves
        // this screen.
        EventBus.getDefault().post(new Intent());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        EventBus.getDefault().post(new Intent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }


    /**
     * EventBus calls this for each posted Intent while the activity is registered. The
     * "contactsGroup" extra is cast to ContactsGroups and handed to the listener.
     */
    public void onEvent(Intent data) {
        // the listener exists only once the member list request has answered
        if (managementListener == null) {
            return;
        }
        managementListener.setContactsGroups((ContactsGroups) data.getSerializableExtra("contactsGroup"));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initComponent, so the bus no longer delivers events to
        // this activity once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
