/*
 * Loads a class's member list from the server and shows it, with a view that depends on the
 * signed-in role. onCreate reads the class id and name from the intent, sets up the views through
 * initViews, then calls loadMembers, which shows a progress dialog and sends the request with this
 * activity as the callback. onGetResult handles two commands: "100215" rebuilds the member lists,
 * and "100211" reports the result of an invite. A role with sub-role type 5 whose class id matches
 * sees joined and not-joined members in separate lists, plus a manage link and an invite button.
 * Any other role sees one merged list. Whether the user has already invited is kept in shared
 * preferences under a per-user key, and that flag decides whether the invite button can be tapped.
 */
package cn.teltaren.xxt.classmsg.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.classmsg.ClassMemberBean;
import cn.teltaren.xxt.classmsg.adapter.ClassMemberAdapter;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ToastUtil2;
import cn.teltaren.xxt.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成员列表
 */
public class ClassMembersListActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

    private ImageView  backButton;
    private TextView   modifyText;
    private ScrollView scrollView;
    
    private RelativeLayout  notInMemberLayout;
    private TextView        notInMemberCount;
    TextView            inviteButton;
    private NoScrollListView notInMemberList;
    private ClassMemberAdapter notInMemberAdapter;
    
    private TextView        memberCount;
    private NoScrollListView memberList;

    private ClassMemberAdapter memberAdapter;

    /**
     * Members who have not joined yet. Each "100215" result refills this list, and the invite
     * click checks it before opening the confirmation dialog.
     */
    List<ClassMemberBean>      notInMembers = new ArrayList<ClassMemberBean>();
    /**
     * Members who have joined. For roles that are not managers, the not-joined members are
     * appended here so that a single list shows everyone.
     */
    private List<ClassMemberBean> members      = new ArrayList<ClassMemberBean>();

    /**
     * Set from the "classId" extra, or 0 when the extra is missing. It is compared with
     * role.getClassId() to decide whether the manager view applies.
     */
    private long classId;
    private String className;
    
    private boolean pendingInvite = false;

    private SharedPreferences invitePrefs = null;
    /**
     * Read once in initViews from the per-user key. In onGetResult it keeps the invite button
     * disabled.
     */
    private boolean invited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.classinfo_members_list_activity);
        classId = getIntent().getLongExtra("classId", 0);
        className = getIntent().getStringExtra("className");
        // Must be assigned before initViews runs, because initViews reads the invited flag from
        // these preferences.
        invitePrefs = this.getSharedPreferences("classMembersInvite.xml", MODE_PRIVATE);
        initViews();

        loadMembers();
    }
    
    @SuppressLint("NewApi") private void initViews() {

        // The key joins area abbreviation, user type and user id. For example, "ab", 1 and 42 give
        // "ab_1_42_invited". onGetResult writes the same key after a successful invite.
        String invitedKey = role.getAreaAbb() + "_" + role.getUserType() + "_" + role.getUserId() + "_invited";
        invited = invitePrefs.getBoolean(invitedKey, false);

        this.backButton = (ImageView) this.findViewById(R.id.btn_back);
        this.backButton.setOnClickListener(this);

        this.modifyText = (TextView) this.findViewById(R.id.txt_modify);
        this.scrollView = (ScrollView) this.findViewById(R.id.scorll_view);
        
        notInMemberLayout = (RelativeLayout)findViewById(R.id.notin_member_layout);
        notInMemberCount = (TextView)findViewById(R.id.notin_member_count);
        inviteButton = (TextView)findViewById(R.id.invite_btn);
        // Stays hidden until the first server result arrives; onGetResult then shows it in a
        // disabled state.
        inviteButton.setVisibility(View.GONE);
        notInMemberList = (NoScrollListView) this.findViewById(R.id.notin_member_list);
        
        memberCount = (TextView)findViewById(R.id.member_count);
        memberList = (NoScrollListView) this.findViewById(R.id.member_list);
        
        // 本班子角色类型为5时可以管理成员
        if (role != null && role.getSubRoleType() == 5 && role.getClassId() == classId) {
            modifyText.setVisibility(View.VISIBLE);
            modifyText.setOnClickListener(this);
            inviteButton.setOnClickListener(this);
            notInMemberLayout.setVisibility(View.VISIBLE);
            notInMemberList.setVisibility(View.VISIBLE);
        } else {
            modifyText.setVisibility(View.GONE);
            notInMemberLayout.setVisibility(View.GONE);
            notInMemberList.setVisibility(View.GONE);
        }
    }

    private void loadMembers() {
        // Closed in the finally block of onGetResult, so every response ends the spinner.
        DialogUtil.showProgressDialog(mContext, "正在加载...");
        // The response comes back through onGetResult with cmd "100215".
        ApiRequestManager.getInstance(mContext).getClassMembers(classId, this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.txt_modify) {
            // The dialog is shown first so that the custom layout placed on its window replaces
            // the default alert content.
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.public_no_title_multi_msg_dialog);

            TextView title = (TextView) window.findViewById(R.id.public_no_title_content1);
            TextView content = (TextView) window.findViewById(R.id.public_no_title_content2);
            TextView submitText = (TextView) window.findViewById(R.id.public_no_title_submit);
            LinearLayout multiLayout = (LinearLayout) window.findViewById(R.id.multi_btn_layout);

            title.setMovementMethod(ScrollingMovementMethod.getInstance());
            title.setText("管理成员");
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setText("请使用和教育WEB端进行管理");
            submitText.setText("好");
            multiLayout.setVisibility(View.GONE);
            submitText.setOnClickListener(new ExitDialogListener(this, dialog));
        } else if (id == R.id.invite_btn) {
        	// Stops the dialog from opening when the last load found no one left to invite.
        	if(notInMembers == null || notInMembers.size() == 0){
        		ToastUtil2.show(mContext, "没有可邀请的对象");
        		return;
        	}
            AlertDialog dialog = new AlertDialog.Builder(mContext).create();
            dialog.show();
            Window window = dialog.getWindow();
            window.setContentView(R.layout.public_msg_dialog);

            TextView content = (TextView) window.findViewById(R.id.public_no_title_content2);
            TextView cancleBtn = (TextView) window.findViewById(R.id.public_cancle_btn);
            TextView submitBtn = (TextView) window.findViewById(R.id.public_submit_btn);

            String userName = "";
            if (role != null && role.getUsername() != null) {
                userName = role.getUsername();
            }
            // This local shadows the field. A null name becomes "" so that the formatted text does
            // not print "null".
            String className = this.className == null ? "" : this.className;
            
            content.setMovementMethod(ScrollingMovementMethod.getInstance());
            // The format arguments go in order: the inviting user's name first, then the class
            // name.
            content.setText(String.format(getResources().getString(R.string.classinfo_invit_msg), userName,
                    className));

            cancleBtn.setOnClickListener(new InviteCancelListener(this, dialog));
            submitBtn.setOnClickListener(new InviteSubmitListener(this, dialog));
        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject obj, int status) {
        try {
            // On the first result, the manager's invite button appears grey and cannot be tapped.
            // The block at the end of the "100215" branch decides whether to enable it.
            if(role != null && role.getSubRoleType() == 5 && role.getClassId() == classId){
            if(inviteButton.getVisibility() == View.GONE){
                    inviteButton.setVisibility(View.VISIBLE);
                    inviteButton.setOnClickListener(null);
                    inviteButton.setBackgroundResource(R.drawable.public_gray_soild_text_btn);
                    inviteButton.setClickable(false);
            }
            }
            // In this callback, any status other than 1 with a non-null obj counts as a usable
            // reply. Status 1 or a null obj falls through to the network-error toast.
            if(status != 1 && obj != null){
            	if("100215".equals(cmd)){//获取班级成员列表
                   
                    // Both lists are cleared before the state check, so a failed reply leaves them
                    // empty.
                    members.clear();
                    notInMembers.clear();
                    // getString throws when "msg" is absent, and that sends control to the catch
                    // block. So the parsing branch runs only when state is 1.
                    if(obj.getInt("state") != 1 && obj.getString("msg") != null){
                        ToastUtil.showToast(mContext, obj.getString("msg"));
                    }else{
                       
                        // Each field of an item is optional. A field that is missing keeps the
                        // bean's default value.
                        if(obj.has("items")){//已经加入进来的成员
                            
                            JSONArray array = (JSONArray)obj.get("items");
                            for(int i=0;i<array.length();i++){
                                JSONObject tempObj = (JSONObject)array.get(i);
                                ClassMemberBean bean = new ClassMemberBean();
                                if(tempObj.has("userId")){
                                    bean.setUserId(tempObj.getLong("userId"));
                                }
                                if(tempObj.has("userName")){
                                    bean.setUserName(tempObj.getString("userName"));
                                }
                                if(tempObj.has("userThumb")){
                                    bean.setUserThumb(tempObj.getString("userThumb"));
                                }
                                if(tempObj.has("userType")){
                                    bean.setUserType(tempObj.getInt("userType"));
                                }
                                members.add(bean);
                            }
                            
                        }
                        
                        if(obj.has("notInItems")){//还没有加入进来的成员
                            
                            JSONArray array = (JSONArray)obj.get("notInItems");
                            for(int i=0;i<array.length();i++){
                                JSONObject tempObj = (JSONObject)array.get(i);
                                ClassMemberBean bean = new ClassMemberBean();
                                if(tempObj.has("userId")){
                                    bean.setUserId(tempObj.getLong("userId"));
                                }
                                if(tempObj.has("userName")){
                                    bean.setUserName(tempObj.getString("userName"));
                                }
                                if(tempObj.has("userThumb")){
                                    bean.setUserThumb(tempObj.getString("userThumb"));
                                }
                                if(tempObj.has("userType")){
                                    bean.setUserType(tempObj.getInt("userType"));
                                }
                                notInMembers.add(bean);
                            }
                            
                        }
                        
                        // Managers get two adapters, and each adapter is given the TextView that
                        // shows its count.
                        if(role != null && role.getSubRoleType() == 5 && role.getClassId() == classId){
                            memberAdapter = new ClassMemberAdapter(this,classId, members,memberCount);
                            memberList.setAdapter(memberAdapter);
                            notInMemberAdapter = new ClassMemberAdapter(this,classId, notInMembers,notInMemberCount);
                            notInMemberList.setAdapter(notInMemberAdapter);
                            memberCount.setText(String.format(getResources().getString(R.string.classinfo_in_members_count), members.size()));
                            notInMemberCount.setText(String.format(getResources().getString(R.string.classinfo_notin_members_count), notInMembers.size()));
                        }else{
                            // Merging here means, for example, that 3 joined and 2 not-joined
                            // members show as 5 rows under the plain members_count text.
                            members.addAll(notInMembers);
                            memberAdapter = new ClassMemberAdapter(this,classId, members,memberCount);
                            memberList.setAdapter(memberAdapter);
                            memberCount.setText(String.format(getResources().getString(R.string.classinfo_members_count), members.size()));
                        }
                       // Scrolls back to the top after the lists are rebuilt, so a reload always
                       // starts at the first row.
                       scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                    // This runs even when state was not 1. In that case notInMembers was just
                    // cleared, so the button ends up disabled.
                    if(role != null && role.getSubRoleType() == 5 && role.getClassId() == classId){
                   
                        // The button is disabled when there is no one to invite or this user has
                        // already invited. Otherwise it becomes blue and tappable.
                        if(notInMembers == null|| notInMembers.size() == 0 || invited){
                            inviteButton.setOnClickListener(null);
                            inviteButton.setBackgroundResource(R.drawable.public_gray_soild_text_btn);
                            inviteButton.setClickable(false);
                        }else{
                            inviteButton.setOnClickListener(this);
                            inviteButton.setBackgroundResource(R.drawable.public_blue_solid_text_btn);
                            inviteButton.setClickable(true);
                        }
                }
                }else if("100211".equals(cmd)){
                    // A failed invite shows the server message and re-enables the button so the
                    // user can try again.
                    if(obj.getInt("state") != 1){
                        
                        ToastUtil.showToast(mContext, obj.getString("msg"));
                        
                        inviteButton.setOnClickListener(this);
                        inviteButton.setBackgroundResource(R.drawable.public_blue_solid_text_btn);
                        inviteButton.setClickable(true);
                        
                    }else{
                        ToastUtil.showToast(mContext, "邀请成功");
                        // Saves the flag under the same key that initViews reads, so the next time
                        // this screen opens the invite button starts disabled.
                        String invitedKey = role.getAreaAbb() + "_" + role.getUserType() + "_" + role.getUserId() + "_invited";
                        SharedPreferences.Editor editor = invitePrefs.edit();
                        editor.putBoolean(invitedKey, true);
                        // commit writes the preference synchronously before the handler returns.
                        editor.commit();
                    }
                }
            }else{
                ToastUtil.showToast(mContext, "网络连接出错，请重试...");
            }
        } catch (Exception e) {
        	ToastUtil.showToast(mContext, "网络连接出错，请重试...");
            e.printStackTrace();
        } finally {
            // Runs on every path, including early returns and exceptions, so the progress dialog
            // is never left open.
            DialogUtil.closeProgressDialog();
        }
    }

}
