/*
 * Lets a teacher write a text notice, send it to chosen groups and contacts, and then record the
 * sent notice locally. onCreate runs a send-limit check, takes receivers either from intent extras
 * (a resend) or from the shared checked-group selection, sets up the views and asks the server for
 * signatures. Both server replies, the signature list and the send result, come back through
 * onGetResult and are told apart by response code. Typing is capped by a weighted length in which
 * ASCII characters count as half. After a successful send the receivers are saved as sorted id and
 * type strings in the message database and the screen closes.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.signature.SignatureApi;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.bean.request.RequestGroupBeanForNotify;
import cn.teltaren.xxt.bean.request.RequestReceiverBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.widget.ResizeFrameLayout;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.ContactUtil;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.ForceScrollEditText;
import cn.teltaren.xxt.view.SelectListItemPopupWindow;
import cn.teltaren.xxt.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, as the network ResultCallback for both the signature query and
 * the send request, and as the TextWatcher that enforces the content length cap.
 */
public class TeacherCreateMsgNotifyActivityFJ extends XXTBaseActivity implements View.OnClickListener, ResultCallback,
        TextWatcher {

    /* <收件人请求参数*/
    private List<RequestGroupBeanForNotify> groupRequests = new ArrayList<RequestGroupBeanForNotify>();
    private List<RequestReceiverBean> receiverRequests = new ArrayList<RequestReceiverBean>(); //用于发送消息，保存接收人信息
    /* 收件人请求参数>*/
    private static final int MAX_CONTENT_LENGTH = 250;
    private TextView titleView;
    private TextView receiverText;
    private TextView receiverCountText;
    private ImageView backBtn;
    private Button sendBtn;
    private RelativeLayout receiverBtn;
    private ForceScrollEditText contentEdit;
    private TextView textSizeView;
    private CheckBox sendWithMeCheck;

    private Intent intent;
    private Context context;
    private ContactsInformation personContact;
    private List<ContactsGroups> groupList;
    private String receiverNames;
    /**
     * Counts people, not entries: a whole group adds its member count, and each individually
     * picked contact adds one.
     */
    private int receiverCount;
    private String content;
    private BaseApplication app;
    private long lastSendTime = 0; //连续输错后记录的时间
    private long nowTime = 0;// 当前时间
    private static final byte TYPE_SINGLE = 0x01;//单人
    private static final byte TYPE_MULTI = 0x02;//多人
    private RelativeLayout signatureView;
    TextView signatureText;
    SelectListItemPopupWindow signaturePopup;
    /**
     * Signature texts from the server, with the entry 无签名 always appended last, so after a
     * successful query the list is never empty.
     */
    List<String> signs;
    private ChatMessageDao msgDb = null;

    SharedPreferences loginPrefs;

    private ResizeFrameLayout frameLayout;
    private ScrollView scrollView;
    private ContactsGroups group;
    private List<ContactsInformation> contactsList;
    /**
     * Cursor positions captured in afterTextChanged before trimming; both move back one step for
     * each character the trim loop removes.
     */
    private int selectionStart;
    private int selectionEnd;
    private Handler handler;
    private ContactsDBHelper contactsDb;

    //再发一条
    private boolean sendMore = false;//判断是否继发

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order of the following calls matters: findViews reads loginPrefs set in initData,
        // and initReceiverState needs both the views and the receiver data. checkSendLimit may
        // call finish(), but onCreate still runs to the end because finish() does not return
        // early.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_notify_send_layout_fj);
        context = this;
        app = (BaseApplication) getApplicationContext();
        checkSendLimit();
        initData();
        findViews();
        bindListeners();
        initReceiverState();
        requestSignatures();
    }

    /**
     * 初始化页面数据
     */
    private void initData() {
        loginPrefs = getSharedPreferences("login.xml",
                Context.MODE_PRIVATE);
        try {
            msgDb = ChatMessageDao.getInstance(context);
            contactsDb = ContactsDBHelper.getInstance(context);
        } catch (SQLException e) {
            ToastUtil.showToast(context, R.string.msg_notify_get_contact_db_error);
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        intent = getIntent();
        Bundle arguments = intent.getExtras();
        if (arguments != null) {
            //判断是否为再发一条
            if (arguments.getString("sendmore") != null && arguments.getString("sendmore").equals("1")
                    && arguments.getString("addnewsms") != null) {
                sendMore = true;
                receiverNames = arguments.getString("name");
                String userTypeList = arguments.getString("usertype");
                String userIdList = arguments.getString("addnewsms");
                // addnewsms and usertype are parallel semicolon lists matched by index, so both
                // must hold numeric values and have the same number of entries. For example
                // "12;34" with "1;2" gives receivers (12, type 1) and (34, type 2). String.split
                // drops trailing empty strings, so "12;34;" also gives two.
                String[] userIds = userIdList.split(";");//先分号分
                String[] userTypes = userTypeList.split(";");
                for (int i = 0; i < userIds.length; i++) {
                    RequestReceiverBean rb = new RequestReceiverBean();
                    rb.setUserId(Integer.parseInt(userIds[i]));
                    rb.setUserType(Integer.parseInt(userTypes[i]));
                    try {
                        // Only the avatar comes from the local contacts database; if the lookup
                        // finds nothing or fails, the receiver is still added without a thumbnail.
                        ContactsInformation info = ContactsDBHelper.getInstance(context).queryInformationById(userIds[i]);
                        if (info != null) {
                            rb.setReceiverurl(info.getAvatarThumb());
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    receiverRequests.add(rb);
                }
                receiverCount = receiverRequests.size();
            } else {
                personContact = (ContactsInformation) arguments.getSerializable("personContacts");
            }
        }
        if (!sendMore) {
            // loadReceivers replaces groupList right after this with the shared checked selection,
            // and that replacement is what the rest of the screen uses.
            groupList = ContactUtil.getContactsGroups(personContact, this.contactsDb);
            loadReceivers();
        }

    }

    private void initReceiverState() {
        if (sendMore) {
            titleView.setText("再发一条");
            // In resend mode the receivers are fixed by the intent, so removing the click listener
            // stops the user from opening the receiver picker.
            receiverBtn.setOnClickListener(null);
        }
        updateReceiverText();
    }

    /**
     * 查找界面布局
     */
    private void findViews() {
        frameLayout = (ResizeFrameLayout) findViewById(R.id.msg_notify_send_frame_layout);
        scrollView = (ScrollView) findViewById(R.id.send_notice_scroll_view);
        backBtn = (ImageView) findViewById(R.id.send_msg_notify_back_btn);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendBtn = (Button) findViewById(R.id.send_msg_notify_bt);
        receiverBtn = (RelativeLayout) findViewById(R.id.chose_receiver_bt);
        receiverText = (TextView) findViewById(R.id.msg_notify_receiver_text_view);
        receiverCountText = (TextView) findViewById(R.id.receiver_count_text_view);
        contentEdit = (ForceScrollEditText) findViewById(R.id.send_msg_notify_content);
        contentEdit.setSelection(contentEdit.length()); // 将光标放在末尾
        textSizeView = (TextView) findViewById(R.id.send_notice_content_text_size);
        signatureView = (RelativeLayout) findViewById(R.id.msg_notify_signature_view);
        signatureText = (TextView) findViewById(R.id.msg_notify_signature_tv);
        sendWithMeCheck = (CheckBox) findViewById(R.id.checkbox_sendWithMe);
        // The send-to-self choice is kept per user under the key userId + "_isSendToSelf" and
        // defaults to unchecked.
        if (true == loginPrefs.getBoolean(role.getUserId() + "_isSendToSelf",
                false)) {
            sendWithMeCheck.setChecked(true);
        } else {
            sendWithMeCheck.setChecked(false);
        }
        sendWithMeCheck
                .setOnCheckedChangeListener(new SendWithMeCheckListener(this));

        signaturePopup = new SelectListItemPopupWindow(this, "选择签名");
        signaturePopup.setOnDismissListener(new SignaturePopupDismissListener(this));
    }

    /**
     * 初始化接收人列表
     */
    private void loadReceivers() {
        // Clearing first lets this run again after the picker returns (request code 2) without
        // keeping receivers from an earlier selection.
        receiverRequests.clear();
        groupRequests.clear();
        receiverCount = 0;
        groupList = ShareData.getInstance().getCheckedContactsGroups();
        StringBuffer sb = new StringBuffer();
        // First pass: whole checked groups, so group names always come before individual names in
        // receiverNames.
        if (groupList != null && groupList.size() > 0) {
            for (ContactsGroups group : groupList) {
                if (group.isCheckGroup()) {// 整个班级被选中
                    RequestGroupBeanForNotify rgb = new RequestGroupBeanForNotify();
                    rgb.setGroupId(group.getId());
                    rgb.setGroupType(group.getType());
                    groupRequests.add(rgb);
                    sb.append(group.getName() + ";");
                    receiverCount += group.getCount();
                }
            }
        }
        // Second pass: only groups that are not fully checked add their checked contacts one by
        // one, so a fully checked group's members are never sent twice. Example: a fully checked
        // group A of 30 plus two contacts x and y picked from group B gives names "A;x;y;" and a
        // count of 32.
        if (groupList != null && groupList.size() > 0) {
            for (ContactsGroups group : groupList) {
                if (!group.isCheckGroup()) {// 组里只有部分人被选中
                    List<ContactsInformation> list = group.getContactsGroupsList();
                    for (ContactsInformation information : list) {
                        if (information.isCheck()) {
                            RequestReceiverBean rrb = new RequestReceiverBean();
                            rrb.setUserId((int) information.getId());
                            rrb.setUserType(information.getType());
                            rrb.setReceiverurl(information.getAvatarThumb());
                            receiverRequests.add(rrb);
                            sb.append(information.getName() + ";");
                            receiverCount++;
                        }
                    }
                }
            }
        }
        receiverNames = sb.toString();
    }

    /**
     * 更新接收人
     */
    private void updateReceiverText() {
        if (!StringUtil.isEmpty(receiverNames)) {
            // receiverNames already ends with a semicolon, so the label reads like
            // "A;x;y;...等32人".
            receiverText.setText(receiverNames + "...等" + receiverCount + "人");
            receiverCountText.setText("共" + receiverCount + "人");
        } else {
            receiverText.setText("");
        }
    }

    private void checkSendLimit() {
        // The lock applies only when the application's password state is set and the role's user
        // type is 1. A value of 0 from app.getDataTime() means no lock time is recorded. Example:
        // a lock 60 seconds ago shows 300 - 60 = 240 seconds left and closes the screen.
        nowTime = System.currentTimeMillis();
        lastSendTime = app.getDataTime();
        if (app.getPasswordState()) {
            if (role.getUserType() == 1) {
                if ((nowTime - lastSendTime) < 5 * 60 * 1000 && lastSendTime != 0) {
                    ToastUtil.showToast(this, "由于你之前连续输错3次，请等" + (300 - ((nowTime - lastSendTime) / 1000))
                            + "秒后在试！");
                    finish();
                } else {
                    delayInit();
                }
            }
        }
    }

    private void delayInit() {
        // Posts DelayInitRunnable 200 ms later on the main thread. This is reached only when the
        // lock check passes for a type 1 user.
        new Handler().postDelayed(new DelayInitRunnable(this), 200);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ShareData.getInstance().cleanGroup();
    }

    /**
     * 事件绑定
     */
    private void bindListeners() {
        contentEdit.addTextChangedListener(this);
        backBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        receiverBtn.setOnClickListener(this);
        signatureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Opens the picker with request code 2; onActivityResult rebuilds the receivers when it
        // returns OK.
        if (id == R.id.chose_receiver_bt) {
            // 跳转到收件人选择界面
            Bundle bundle = new Bundle();
            bundle.putInt("fromType", 1);
            RouteNavigator.navigate(this,
                    RouteConstants.CHOOSE_RECEIVER, 2, bundle);
        } else if (id == R.id.send_msg_notify_back_btn) {
            KeyboardUtility.closeKeyboard(this);
            finish();
        } else if (id == R.id.send_msg_notify_bt) {
            // Checks run in order: receivers, then content, then the sensitive-word test. The
            // progress dialog is shown only after all three pass, so returning early never leaves
            // it open.
            if (StringUtil.isEmpty(receiverNames)) {
                ContextUtil.showMessage(this, "接收人不能为空");
            } else {
                content = contentEdit.getText().toString();
                if (StringUtil.isEmpty(content)) {
                    ContextUtil.showMessage(this, "短信内容不能为空");
                } else {
                    KeyboardUtility.closeKeyboard(this);
                    if (app.isContainSensitive(backBtn, content)) {
                        return;
                    }
                    DialogUtil.showProgressDialog(context, "正在发送...");
                    boolean sendToSelf = false;
                    if (sendWithMeCheck.isChecked()) {
                        sendToSelf = true;
                    }
                    // 无签名 is the placeholder for no signature, so it is sent as an empty string
                    // rather than as signature text.
                    String signatureStr = signatureText.getText() == null ? "" : signatureText.getText().toString();
                    if (signatureStr != null && signatureStr.equals("无签名")) {
                        signatureStr = "";
                    }
                    // Groups and individual receivers go out in one request; the reply arrives in
                    // onGetResult with response code 100104.
                    MsgNotifyRequestApi.getInstance().SendMsgNotify(
                            this,
                            groupRequests,
                            receiverRequests,
                            content,
                            signatureStr,
                            0, 1, -1, null, null, this);
                }
            }

        } else if (id == R.id.msg_notify_signature_view) {
            // signs stays null until the signature reply arrives, and the popup gets whatever list
            // is current when it is tapped.
            signaturePopup.setData(signs);
            signaturePopup.showPopupWindows(v);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                case 1:
                    if (data != null) {
                        String status = data.getStringExtra("content");
                        // A returned content of "200" closes this screen; "100" or any other value
                        // keeps it open.
                        if (!status.equals("100")) {
                            if (status.equals("200")) {
                                finish();
                            }
                        }
                    }
                    break;
                case 2:
                    // Rebuilds receivers from the shared selection the picker left and refreshes
                    // both labels.
                    loadReceivers();
                    updateReceiverText();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = contentEdit.getSelectionStart();
        selectionEnd = contentEdit.getSelectionEnd();
        // The listener is detached during trimming because s.delete would otherwise call
        // afterTextChanged again from inside this method.
        contentEdit.removeTextChangedListener(this);
        // Removes the character before the cursor until the weighted length fits. For example,
        // pasting that brings the text to 501 ASCII characters (250.5, rounded to 251) removes one
        // character, leaving 500 (250).
        while (calcLength(s.toString()) > MAX_CONTENT_LENGTH) {
            s.delete(selectionStart - 1, selectionEnd);
            selectionStart--;
            selectionEnd--;
        }
        contentEdit.setSelection(selectionStart);
        contentEdit.addTextChangedListener(this);
        updateCountText();
    }


    /**
     * ASCII 字符按半个字计算，其余字符按一个字计算
     */
    private long calcLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            // Characters with codes 1 to 126 count 0.5. Code 0, code 127 and every non-ASCII
            // character, such as a Chinese character, count 1.
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        // Math.round rounds halves up, so "abc" (1.5) counts as 2, and two ASCII letters plus one
        // Chinese character count as 2.
        return Math.round(len);
    }

    private void updateCountText() {
        long nUsedLength = getContentLength();
        // Shows remaining over maximum; for example, three Chinese characters display "247/250".
        textSizeView.setText(String.valueOf(MAX_CONTENT_LENGTH - nUsedLength)
                + "/" + MAX_CONTENT_LENGTH);
    }

    private long getContentLength() {
        return calcLength(contentEdit.getText().toString());
    }

    @Override
    public void onGetResult(String resultCode, String responseCode,
                            JSONObject response, int applyCode) {

        // Both requests show the progress dialog, so closing it here first covers every reply
        // path, including failures.
        DialogUtil.closeProgressDialog();
        // applyCode 0 means a reply was received; then a state other than 1 shows the server's msg
        // text instead of acting on the data.
        if (applyCode == 0) {
            try {
                int state = response.getInt("state");
                if (state == 1) {
                    if ("1001012".equals(responseCode)) {
                        String signStr = response.getString("signs");
                        signs = FastJsonUtil.parseObject(signStr, List.class);
                        if (signs == null) {
                            signs = new ArrayList<String>();
                        }
                        // The no-signature option is added after parsing, so it is always the last
                        // choice and there is still an entry when the server returns none.
                        signs.add(signs.size(), "无签名");
                        if (signs != null && signs.size() > 0) {
                            // The label shows the signature at the popup's current selected index.
                            String sign = signs.get(signaturePopup.getSelectIndex());
                            if (sign.equals("无签名")) {
                            }
                            signatureText.setText(sign);
                        }
                    } else if ("100104".equals(responseCode)) {
                        long dt = response.getLong("dt");
                        ToastUtil.showToast(this.context, "发送成功");
                        // For a normal send, the receiver list is rebuilt from every contact whose
                        // check flag is set in any group of groupList. This way the stored record
                        // names individual users. In resend mode the list from the intent is kept.
                        if (!sendMore) {
                            receiverRequests.clear();
                            if (groupList != null && groupList.size() > 0) {
                                Iterator<ContactsGroups> iterator = groupList.iterator();
                                while (iterator.hasNext()) {
                                    List<ContactsInformation> list = iterator.next().getContactsGroupsList();
                                    for (ContactsInformation information : list) {
                                        if (information.isCheck()) {
                                            RequestReceiverBean rrb = new RequestReceiverBean();
                                            rrb.setUserId((int) information.getId());
                                            rrb.setUserType(information.getType());
                                            rrb.setReceiverurl(information.getAvatarThumb());
                                            receiverRequests.add(rrb);
                                        }
                                    }
                                }
                            }
                        }
                        String[] strs = receiverNames.split(";");
                        String[] ids = new String[receiverRequests.size()];
                        String[] types = new String[receiverRequests.size()];
                        for (int i = 0; i < receiverRequests.size(); i++) {
                            ids[i] = String.valueOf(receiverRequests.get(i).getUserId());
                        }
                        // The ids are sorted as strings, not as numbers, so 12 and 3 become
                        // "12;3;".
                        Arrays.sort(ids);
                        StringBuffer idsBuffer = new StringBuffer();
                        StringBuffer typesBuffer = new StringBuffer();
                        for (int i = 0; i < ids.length; i++) {
                            idsBuffer.append(ids[i] + ";");
                        }
                        // Types are matched to the sorted ids by looking up the first receiver
                        // with that id, which keeps the id and type strings aligned position by
                        // position.
                        for (int j = 0; j < ids.length; j++) {
                            for (int i = 0; i < receiverRequests.size(); i++) {
                                if (String.valueOf(receiverRequests.get(i).getUserId()).equals(ids[j])) {
                                    types[j] = String.valueOf(receiverRequests.get(i).getUserType());
                                    break;
                                }
                            }
                        }
                        for (int j = 0; j < types.length; j++) {
                            typesBuffer.append(types[j] + ";");
                        }
                        //将已发送的消息保存到数据库
                        try {
                            SendGroupsMsgBean msg = new SendGroupsMsgBean();
                            msg.setContent(content);
                            msg.setDt(dt);
                            msg.setSenderId(Long.parseLong(String.valueOf(role.getUserId())));
                            msg.setSenderType(role.getUserType());
                            // With a single receiver the record's thumbnail is that receiver's
                            // avatar; otherwise it is the sender's own.
                            if (receiverRequests.size() == 1) {
                                msg.setSenderThumb(receiverRequests.get(0).getReceiverurl());
                            } else {
                                msg.setSenderThumb(role.getAvatarThumb());
                            }
                            msg.setSenderName(role.getUsername());

                            msg.setRecevierName(receiverNames);

                            msg.setReceiverId(idsBuffer.toString());
                            msg.setReceiverType(typesBuffer.toString());
                            msg.setIsReaded(1);
                            msg.setMsgType("0");
                            msg.setSendType(4);
                            msgDb.saveSendGroupsMsg(msg);
                            // The screen closes only after the record is saved; if saving throws,
                            // it stays open after the success toast.
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    ToastUtil.showToast(this.context, response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToast(this.context,
                        R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToast(this.context, R.string.toast_msg_get_fail);
        }
    }

    /**
     * 查询当前可用的签名列表
     */
    private void requestSignatures() {
        // The reply arrives in onGetResult with response code 1001012, which fills signs and sets
        // the signature label.
        DialogUtil.showProgressDialog(context, R.string.load_ing);
        SignatureApi.getInstance().querySignatures(context, this);
    }
}
