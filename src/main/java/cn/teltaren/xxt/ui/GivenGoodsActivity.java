/*
 * Lets the user transfer a reward or a purchased good to another phone number, typed in or picked
 * from contacts. The from_type extra decides which: 3 means a Reward, and any other value means a
 * Good. That same fromType picks the title, whether a cost line shows, which transfer API is
 * called and what happens after success. A transfer needs a valid number and a verification code:
 * the code button sends a cmd 10002 request and starts a 60-second countdown, and confirm stays
 * disabled until onGetResult gets the transfer reply. Opening contacts goes through an in-app
 * consent dialog, a stored flag and a READ_CONTACTS runtime request before the picker opens.
 */
package cn.teltaren.xxt.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text2.TextHelper;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.bean.Reward;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.http.activity.ActivityRequestApi;
import cn.teltaren.xxt.http.cents.CentsRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.widget.StateButton;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 商品或奖品转赠
 */
public class GivenGoodsActivity extends BaseActivity implements
        OnClickListener, ResultCallback, EasyPermissions.PermissionCallbacks{

    private static final int RC_CONTACT = 100;
    private SPreferenceUtil sPreferenceUtil;
    private static final String[] perms = {Manifest.permission.READ_CONTACTS};
    private TextView centCost, title;
    private Reward reward;
    private Good good;
    /**
     * 3 selects the reward path; for goods, 1 and 2 also decide where the success dialog leads.
     */
    private int fromType;
    private StateButton btn_confirm, btn_gain_code;
    /**
     * Countdown from the latest code request; onGetResult cancels and resets it when that request
     * reports failure.
     */
    private CountDownTimer timer;
    private EditText et_phone_number, et_VerifictionCode;
    private ImageView iv_contacts;
    /**
     * Request code for the contact picker, checked in onActivityResult.
     */
    private static final int PICK_CONTACT = 100;

    /**
     * Custom consent dialog shown before any runtime permission request. Refusing stores
     * access_contacts false, so the next contacts tap shows this dialog again. Allowing stores
     * true, so later taps go straight to requestContacts.
     */
    private void accessContactsDialog() {
        // The dialog is shown first and then its window content is replaced by the custom layout,
        // so the buttons are looked up from that window rather than from the activity.
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.custom_dialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.public_exit_dialog);

        TextView content= (TextView) window.findViewById(R.id.public_exit_content);
        TextView cancleTv= (TextView) window.findViewById(R.id.public_exit_cancle);
        TextView submitTv = (TextView) window.findViewById(R.id.public_exit_submit);
        TextView tvTitle= (TextView) window.findViewById(R.id.public_exit_tile);
        tvTitle.setVisibility(View.VISIBLE);
        content.setText("和教育想访问您的手机通讯录");
        cancleTv.setText("拒绝");
        submitTv.setText("允许");
        cancleTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sPreferenceUtil.setBoolean("access_contacts", false);
            }
        });
        submitTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                sPreferenceUtil.setBoolean("access_contacts", true);
                requestContacts();
            }
        });
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        title = findView(R.id.tv_prize_title);
        centCost = findView(R.id.tv_cents_number);
        et_phone_number = findView(R.id.et_phone_number);
        et_VerifictionCode = findView(R.id.et_VerifictionCode);
        btn_gain_code = findView(R.id.btn_gain_code);
        iv_contacts = findView(R.id.iv_contacts);
        btn_confirm = findView(R.id.btn_confirm);
        // Reads fromType and good, so it depends on getIntentData having run first; rewards get
        // only a name here, and initComponent hides the cost view for them.
        if (fromType == 3) {
            title.setText(reward.getRewardName());
        } else {
            title.setText(good.getTitle());
            // For example, an actual cent need of 200 gives "兑换金豆: 200", which TextHelper
            // highlights in red_cent.
            String cent_cost = String.format("兑换金豆: %d", good.getActualCentNeed());
            TextHelper.setHighlightSpan(mContext, centCost," ",cent_cost, R.color.red_cent, false);
        }
    }

    /**
     * EasyPermissions calls this method again once RC_CONTACT is granted, so the picker opens
     * without a second tap.
     */
    @AfterPermissionGranted(RC_CONTACT)
    private void requestContacts() {
        // The intent type limits the picker to phone entries, so the returned URI is a phone row
        // whose NUMBER column onActivityResult can read.
        if (EasyPermissions.hasPermissions(this, perms)) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
            startActivityForResult(intent, PICK_CONTACT);
        } else {
            // Request one permission
            EasyPermissions.requestPermissions(this,
                    "需要访问您的手机通讯录联系人", RC_CONTACT, perms);
        }
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    // 格式化电话号码
    public String formatPhone(String phone) {
        // Null is returned as is; otherwise every hyphen and whitespace character is removed, e.g.
        // "123-4567 890" becomes "1234567890".
        if (phone != null) {
            phone = phone.replaceAll("[-\\s]*", "");
        }
        return phone;
    }

    @Override
    protected void getIntentData() {
        // Extras are required here; the parcelable under java_bean is cast to Reward or Good
        // according to from_type.
        Bundle bundle = getIntent().getExtras();
        fromType = bundle.getInt("from_type");
        if (fromType == 3) {
            reward = (Reward) bundle.getParcelable("java_bean");
        } else {
            good = (Good) bundle.getParcelable("java_bean");
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_given_goods;
    }

    @Override
    protected void initComponent() {
        // The consent dialog and onClick read and write the access_contacts flag through this
        // instance.
        sPreferenceUtil = SPreferenceUtil.getInstance(mContext, 0);
        if (fromType == 3) {
            centCost.setVisibility(View.GONE);
            normalTitleBar("奖品转赠");
        } else {
            normalTitleBar("商品转赠");
        }
    }

    @Override
    protected void initListener() {
        btn_gain_code.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_contacts.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PICK_CONTACT:// 选择结束
                // A cancelled pick leaves the phone field unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    String[] contacts = new String[]{Phone.NUMBER};
                    // Only the NUMBER column of the chosen row is queried; the first row is read,
                    // cleaned by formatPhone and put into the phone field.
                    Cursor mCursor = getContentResolver().query(uri, contacts,
                            null, null, null);
                    mCursor.moveToFirst();
                    int phoneColumn = mCursor.getColumnIndex(Phone.NUMBER);
                    String phoneNumber = formatPhone(mCursor.getString(phoneColumn));
                    et_phone_number.setText(phoneNumber);
                    mCursor.close();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both fields are read and trimmed on every click, including taps that only open contacts.
        final String code = et_VerifictionCode.getText().toString().trim();
        final String receivePhone = et_phone_number.getText().toString().trim();
        if (id == R.id.iv_contacts) {
            // The flag defaults to false, so the first tap always shows the consent dialog.
            if (!sPreferenceUtil.getBoolean("access_contacts", false)) {
                accessContactsDialog();
            } else {
                requestContacts();
            }
        }else if (id == R.id.btn_confirm) {//提交
            if (!TextHelper.isPhoneNumber(receivePhone)) {
                ToastUtil.showToast(mContext, "请输入正确的手机号码");
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.showToast(mContext, "请填写验证码");
            } else {
                showDialog("正在转赠给好友，请稍后");
                // Rewards go to the activity API with the reward and user-reward ids; goods go to
                // the cents API with the good and record ids. Both take the receiver and the code.
                if (fromType == 3) {
                    ActivityRequestApi.getInstance().exchangeReword(mContext, code, 2, receivePhone, reward.getRewardId(), reward.getUserRewardId(), this);
                } else {
                    CentsRequestApi.getInstance().exchangeGood(mContext, 1, receivePhone, good.getGoodId(), good.getRecordId(), code, this);
                }
                // Confirm stays disabled until a transfer reply reaches onGetResult, so repeated
                // taps cannot send a second transfer meanwhile.
                btn_confirm.setEnabled(false);
                btn_confirm.setClickable(false);
            }
        } else if (id == R.id.btn_gain_code) {// 获取验证码
            if (!TextHelper.isPhoneNumber(receivePhone)) {
                ToastUtil.showToast(mContext, "请输入正确的手机号码");
                return;
            }
            // The throttle runs after validation, so an invalid number shows a toast on every tap.
            if (ClickThrottle.isRapidClick()) return;//防手速过快
            HashMap<String, Object> map = new HashMap<>();
            // The code is requested for the current role's own phone number; receivePhone only has
            // to pass validation here.
            map.put("phoneNumber", role.getPhone());
            map.put("type", 5);
            map.put("cmd", "10002");
            LoginRequestApi.getInstance().loginMobile(this, map, this);
            // A 60000 ms timer ticking every 1000 ms relabels the button 59秒, 58秒 and so on in
            // grey; onFinish restores the label, the theme colour and clickability.
            timer = new CountDownTimer(60000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    btn_gain_code.setText(millisUntilFinished / 1000 + "秒");
                    btn_gain_code.setNormalBackgroundColor(getResources().getColor(R.color.gray_txt_light));
                }

                @Override
                public void onFinish() {
                    btn_gain_code.setText("重新获取验");
                    btn_gain_code.setClickable(true);
                    btn_gain_code.setNormalBackgroundColor(getResources().getColor(R.color.app_theme_color1));
                }
            }.start();
            // Only the timer's onFinish makes the code button clickable again.
            btn_gain_code.setClickable(false);
        }
    }

    @Override
    public void onGetResult(String request, String cmd, final JSONObject response, int status) {
        // Runs for every reply, including the code request, which opened no progress dialog.
        closeDialog();
        // Transfer replies re-enable confirm before status is checked, so a failed or
        // network-error transfer can be retried.
        if ("100119".equals(cmd) || "100903".equals(cmd)) {
            btn_confirm.setEnabled(true);
            btn_confirm.setClickable(true);
        }
        if (status == 0 && response != null) {
            try {
                int state = response.getInt("state");
                if ("10002".equals(cmd)) {
                    // CountDownTimer.cancel does not call onFinish, so it is called directly to
                    // let the user ask for a code again at once.
                    if (state == 1) {
                        btn_confirm.setEnabled(true);
                    } else {
                        timer.cancel();
                        timer.onFinish();
                    }
                    ToastUtil.showToast(mContext, response.getString("msg"));
                } else if ("100119".equals(cmd) || "100903".equals(cmd)) {//赠送奖品
                    if (state == 1) {
                        if (fromType == 3) {
                            // A SQLException is only logged, so the activity still returns
                            // RESULT_OK and finishes.
                            try {
                                MessageRecordDBHelper.getInstance(mContext).updateGiftState("" + reward.getUserRewardId(), "3");
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // fromType 2 returns RESULT_OK and closes, 1 opens the exchange record
                            // screen and stays open, and any other value only dismisses the
                            // dialog.
                            DialogHelper.showUpdateDialog(1, this, "提示", "转赠给好友成功,在兑换记录页面查看", "确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (fromType == 2) {
                                        setResult(RESULT_OK);
                                        finish();
                                    } else if (fromType == 1) {
                                        IntentHelper.startActivityOfClass(GivenGoodsActivity.this, ExchangedRecordActivity.class);
                                    }
                                    DialogHelper.dismissCurrent();
                                }
                            },"");
                        }
                    } else {
                        ToastUtil.showToast(mContext, response.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                // A missing state or msg field lands here and shows the parse-error toast.
                e.printStackTrace();
                ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
            }
        } else {
            // A non-zero status or a null response both show the network toast.
            ToastUtil.showToast(mContext, getString(R.string.toast_no_network));
        }
    }

    // 申请读取联系人的权限
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial offers the system settings screen; the cancel toast is shown in
        // either case.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
        ToastUtil.showToast(mContext,"您取消授权访问手机通讯录");
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The only request, RC_CONTACT, is handled by the @AfterPermissionGranted method, which
        // starts the contact picker.
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls the callbacks above and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
