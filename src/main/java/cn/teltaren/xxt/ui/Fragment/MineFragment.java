/*
 * Builds the account tab: findWidgets binds the views that initComponent and initListener then
 * use, and initComponent shapes the menu from the inherited role, showing a login/register panel
 * for the unlogged user id and role-specific entries for user types 1 and 2 otherwise. Every menu
 * view routes to onClick, which first lets AccountUtil veto the tap and then opens the matching
 * screen. Logout goes through a confirm dialog, stops the ServiceManager and sends a sign-out
 * request whose reply arrives in onGetResult. Request code 100 serves both the profile screens,
 * whose successful return refreshes the avatar, and the camera permission, whose permanent denial
 * leads to the settings dialog.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import app.common.PermissionHelper;
import app.core.lib.common.screen.AppVersionUtil;
import app.core.lib.common.account.AccountUtil;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import app.ui.UiUtil;

import cn.teltaren.order.ui.OrdersActivity;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.classmsg.ui.ClassOrQrCodeActivity;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.ui.ContactsDetailsActivity1;
import cn.teltaren.xxt.ui.MyDetailsInfoActivityJX;
import cn.teltaren.xxt.ui.classcircle.RequestJoinListActivity;
import cn.teltaren.xxt.ui.customservice.JXCustomQuestionMainActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.login.QuickLoginActivity;
import cn.teltaren.xxt.ui.setting.GDSettingSelectRoleActivity;
import cn.teltaren.xxt.ui.setting.SettingAccountChangePasswordActivity;
import cn.teltaren.xxt.ui.setting.SettingDetailActivity;
import cn.teltaren.xxt.ui.share.ShareToWX;
import cn.teltaren.xxt.ui.zxing.CaptureActivity;
import cn.teltaren.xxt.widget.StateButton;
import cn.teltaren.xxt.xmppcore.ServiceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

//“我”
public class MineFragment extends BaseFragment implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks, ResultCallback {
    public static final String TAG = "MineFragment";

    private static final int CODE_CENT = 101;

    private ImageView iv_back;
    // 个人信息相关
    private ImageView iv_avator;
    private TextView tv_circle_name;
    private TextView tv_school_info;
    private TextView user_name_txt;
    private RelativeLayout lv_user_name;
    private TextView iv_saoyisao; // 扫一扫

    private TextView item_data_modify; // 资料修改
    private TextView item_share; // 分享有礼
    private TextView item_kefu; // 我的客服
    private TextView item_kehufuwu;
    private TextView item_setting; // 设置
    private TextView btn_modify_pwd,btn_login_out;

    private TextView item_change_role;
    private TextView item_order_form;
    private TextView item_open_business;
    private TextView item_apply_for_approval;
    private TextView item_class_qrcode;
    private TextView tv_qrcode;
    /**
     * Copied from the role in initComponent; 1 and 2 select the two menu layouts, and any other
     * value keeps the layout's default visibility, apart from the school line.
     */
    private int userType;
    private int userRole;
    private StateButton btn_login, btn_register;
    private LinearLayout ll_no_login;
    /**
     * Filled from the "isChangePhone" field of a successful "100018" reply in onGetResult.
     */
    private int isChangePhone;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void findWidgets() {
        iv_back = findView(R.id.iv_back);
        // 个人信息相关
        iv_avator = findView(R.id.user_imageview);
        user_name_txt = findView(R.id.user_name_txt);
        tv_circle_name = findView(R.id.tv_circle_name);
        tv_school_info = findView(R.id.tv_school_info);
        lv_user_name = findView(R.id.lv_user_name);
        iv_saoyisao = findView(R.id.item_saoyisao); // 扫一扫

        item_data_modify = findView(R.id.item_data_modify); // 资料修改
        item_share = findView(R.id.item_share); // 分享有礼
        item_kefu = findView(R.id.item_kefu); // 我的客服
        item_kehufuwu = findView(R.id.item_kehufuwu);
        item_setting = findView(R.id.item_setting); // 设置
        // 修改密码
        btn_modify_pwd = findView(R.id.btn_modify_pwd);
        btn_login_out = findView(R.id.btn_login_out);
        btn_register = findView(R.id.btn_register);
        btn_login = findView(R.id.btn_login);
        ll_no_login = findView(R.id.ll_no_login);
        item_change_role = findView(R.id.item_change_role);
        item_order_form = findView(R.id.item_order_form);
        item_open_business = findView(R.id.item_open_business);
        item_apply_for_approval = findView(R.id.item_apply_for_approval);
        item_class_qrcode = findView(R.id.tv_class_qrcode);
        tv_qrcode = findView(R.id.tv_qrcode);
    }

    @Override
    protected void initComponent() {
        userType = role.getUserType();
        String userName = role.getUsername();
        user_name_txt.setText(userName);
        // Type 1 skips this school/class line; its school name alone is set further down, and only
        // when logged in. The placeholder needs both values empty: school "A" with an empty class
        // gives "A  " instead.
        if (userType != 1) {
            if (TextUtils.isEmpty(role.getSchoolName())
                    && TextUtils.isEmpty(role.getClassName())) {
                tv_school_info.setText("暂无学校  暂无班级");
            } else {
                tv_school_info.setText(role.getSchoolName() + "  "
                        + role.getClassName());
            }
        }

        // 112 为未登录用户
        if (role.getUserId() != 112) {

            if (userType == 2) {
                item_open_business.setVisibility(View.VISIBLE);
                item_class_qrcode.setVisibility(View.VISIBLE);
                tv_qrcode.setVisibility(View.VISIBLE);
                item_kefu.setVisibility(View.GONE);
                iv_saoyisao.setVisibility(View.GONE);
                item_kehufuwu.setVisibility(View.VISIBLE);
                item_apply_for_approval.setVisibility(View.GONE);
            } else if (userType == 1) {
                // Subrole 5 is the only case that reveals the approval entry; for other subroles
                // it keeps the visibility the layout gives it.
                if(role.getSubRoleType() == 5)
                {
                    item_apply_for_approval.setVisibility(View.VISIBLE);
                }
                // INVISIBLE rather than GONE keeps the entry's space in the row while hiding it.
                item_class_qrcode.setVisibility(View.INVISIBLE);
                tv_qrcode.setVisibility(View.VISIBLE);
                iv_saoyisao.setVisibility(View.GONE);
                item_order_form.setVisibility(View.GONE);
                item_open_business.setVisibility(View.GONE);
                iv_saoyisao.setVisibility(View.GONE);
                tv_school_info.setText(role.getSchoolName());
            }

            String thumb = role.getAvatarThumb();
            // The avatar is loaded only for logged-in users; the unlogged branch hides both avatar
            // views instead.
            UiUtil.loadAvatarWithMode(mActivity, userName, thumb,
                    tv_circle_name, iv_avator, false, true);
            ll_no_login.setVisibility(View.GONE);
        } else {
            // Unlogged branch: hides the profile views, the logout and password buttons, shows the
            // login panel, and wires its two buttons here, because initListener never registers
            // them.
            mView.findViewById(R.id.divider_view).setVisibility(View.GONE);
            user_name_txt.setText(getString(R.string.tip_no_login));
            tv_circle_name.setVisibility(View.GONE);
            iv_avator.setVisibility(View.GONE);
            tv_school_info.setVisibility(View.GONE);
            ll_no_login.setVisibility(View.VISIBLE);
            item_apply_for_approval.setVisibility(View.GONE);
            btn_login_out.setVisibility(View.GONE);
            btn_modify_pwd.setVisibility(View.GONE);
            btn_register.setOnClickListener(this);
            btn_login.setOnClickListener(this);
        }
        iv_back.setVisibility(View.INVISIBLE);
        // The check reads the text as set above, even when the view is hidden. A text longer than
        // 12 characters gets a LengthFilter sized by screen width: a width of 720 gives 6, 1080
        // gives 8 and 1440 gives 12.
        if (tv_school_info.getText().toString().length() > 12) {
            if (AppVersionUtil
                    .getScreenWidth(mContext) <= 720) {
                tv_school_info.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
            } else if (AppVersionUtil
                    .getScreenWidth(mContext) <= 1080) {
                tv_school_info.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
            } else {
                tv_school_info.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
            }
        }

    }

    @Override
    protected void initListener() {
        // btn_login and btn_register are left out on purpose; only the unlogged branch of
        // initComponent makes them clickable.
        iv_back.setOnClickListener(this);
        iv_avator.setOnClickListener(this);
        tv_circle_name.setOnClickListener(this);
        lv_user_name.setOnClickListener(this);
        item_data_modify.setOnClickListener(this);
        iv_saoyisao.setOnClickListener(this);
        item_share.setOnClickListener(this);
        item_class_qrcode.setOnClickListener(this);
        item_kefu.setOnClickListener(this);
        item_order_form.setOnClickListener(this);
        btn_modify_pwd.setOnClickListener(this);
        item_setting.setOnClickListener(this);
        btn_login_out.setOnClickListener(this);
        item_change_role.setOnClickListener(this);
        item_open_business.setOnClickListener(this);
        item_apply_for_approval.setOnClickListener(this);
        item_kehufuwu.setOnClickListener(this);
    }

    @SuppressWarnings("static-access")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with code 100 is handled. Both profile screens started by
        // goToMyInformation use that code, so returning from either reloads the avatar into the
        // name and image views and stores the new thumbnail through updateAvatarThumb.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {// 资料编辑
                UiUtil.loadAvatar(mActivity,
                        role.getUsername(), role.getAvatarThumb(),
                        tv_circle_name, iv_avator, false);
                UiUtil.updateAvatarThumb(mContext,
                        role.getAvatarThumb());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Register is the one view exempt from the AccountUtil check, so it stays usable when that
        // check would block other taps for the current user id; a true result swallows the click
        // entirely.
        if (v.getId() != R.id.btn_register) {
            if (AccountUtil.shouldInterceptClick((Context) mActivity,
                    role.getUserId()))
                return;
        }

        switch (v.getId()) {
            case R.id.btn_modify_pwd:
                // A null role or level 0 opens the login screen instead of the password screen,
                // and return skips the break below.
                if (role == null || role.getLevel() == 0) {
                    IntentHelper.startActivityOfClass(mActivity,
                            NewsLoginActivity.class);
                    return;
                }
                IntentHelper.startActivityOfClass(mActivity,
                        SettingAccountChangePasswordActivity.class);
                break;
            case R.id.btn_login_out:
                exitDialog();
                break;
            case R.id.tv_circle_name:
            case R.id.user_imageview:
            case R.id.lv_user_name:
                goToMyInformation();
                break;
            case R.id.item_saoyisao:// 扫一扫
                // The scanner opens only when the helper returns true; a denial reported for code
                // 100 is handled in onPermissionsDenied.
                if (PermissionHelper.requestCameraPermission(MineFragment.this, 100)){
                    IntentHelper.startActivityOfClass(mActivity,
                        CaptureActivity.class);
                }
                break;
            case R.id.item_data_modify:
                goToMyInformation();

                break;
            case R.id.item_open_business:// 开通业务
                StatisticsUploader.recordStatistic("112001");
                IntentHelper.openWebView(mActivity, "",
                        "", 7);
                break;
            case R.id.item_apply_for_approval:// 申请审批

                startActivity(new Intent(mContext,
                        RequestJoinListActivity.class));
                break;
            // The braces give this case its own scope, so the change-role case below can declare
            // another bundle with the same name.
            case R.id.btn_register: {// 注册
                Bundle bundle = new Bundle();
                bundle.putInt("type", 3);
                IntentHelper.startActivityWithBundle(getActivity(), QuickLoginActivity.class, bundle);
                break;
            }
            case R.id.item_kefu:// 我的客服
            case R.id.item_kehufuwu:
                IntentHelper.startActivityOfClass(mActivity,
                        JXCustomQuestionMainActivity.class);
                break;
            case R.id.item_order_form:// 我的订单
                IntentHelper.startActivityOfClass(mActivity,
                        OrdersActivity.class);
                break;
            case R.id.item_share:// 分享有礼
                IntentHelper.startActivityOfClass(mActivity,
                        ShareToWX.class);
                break;
            case R.id.item_change_role: {// 切换角色
                Bundle bundle = new Bundle();
                bundle.putInt("from_type", 2);
                IntentHelper.startActivityWithBundle( mActivity, GDSettingSelectRoleActivity.class, bundle);
                break;
            }
            case R.id.item_setting:// 设置
                IntentHelper.startActivityOfClass(mActivity,
                              SettingDetailActivity.class);
                break;
            case R.id.btn_login:// 登录
                IntentHelper.startActivityOfClass(mActivity, NewsLoginActivity.class);
                break;
            case R.id.tv_class_qrcode:
                IntentHelper.startActivityOfClass(mActivity,
                        ClassOrQrCodeActivity.class);
                break;
            default:
                break;
        }
    }

    /**
     * 进入我的资料界面
     */
    private void goToMyInformation() {
        // Same gate as the password button: a null role or level 0 leads to login instead of the
        // profile.
        if (role == null || role.getLevel() == 0) {
            ActivityNavigator.startActivity(mActivity, ActivityNames.newsLoginActivity);
            return;
        }
        // Type 2 opens one profile screen and every other type opens ContactsDetailsActivity1 with
        // from_type 600; both use request code 100, which onActivityResult answers.
        if (role.getUserType() == 2) {
            IntentHelper.startFragmentForResultOfClass(this,MyDetailsInfoActivityJX.class,100);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("from_type", 600);
            IntentHelper.startFragmentForResultWithBundle(this,
                ContactsDetailsActivity1.class, 100, bundle);
        }
    }

    public void exitDialog() {
        // Shows a two-button dialog with the exit prompt; only the confirm button carries a
        // listener, so cancel just closes it.
        DialogHelper.showUpdateDialog(2, mActivity, "", getResources()
                        .getString(R.string.exit_login), "确定",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Order matters: the confirm dialog closes, the progress shows before the
                        // request so onGetResult can dismiss it, and the service stops before the
                        // sign-out call that reports back to this fragment.
                        DialogHelper.dismissCurrent();
                        ProgressDialogHelper
                                .showProgress(mContext, "正在退出登录...");
                        ServiceManager.getInstance(mContext).stopService();
                        LoginRequestApi.getInstance().exitSign(mContext,
                                MineFragment.this);
                    }
                }, "取消");
    }

    @Override
    public void onGetResult(String action, String cmd,
                            JSONObject jsonObject, int status) {
        // Dismissed first for every reply, success or failure, so the logout progress never stays
        // on screen.
        ProgressDialogHelper.dismissProgress();
        // Only status 0 with a body is parsed; any other status or a null body gives the
        // request-failure toast.
        if (status == 0 && jsonObject != null) {
            try {
                // A reply without "state", or a failed reply without "msg", throws JSONException
                // and ends in the parse-failure toast below.
                if (jsonObject.getInt("state") == 1) {
                    // 请求成功，10005 为退出登录
                    if ("10005".equals(cmd)) {
                        // A successful "10005" reply logs the user out through UiUtil.
                        UiUtil.logout(mActivity, true);
                    } else if (cmd.equals("100018")) {
                        try {
                            // Own try block, so a "100018" reply lacking the field only logs the
                            // stack trace and skips the parse-failure toast.
                            isChangePhone = jsonObject.getInt("isChangePhone");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // 提示返回异常
                    ToastUtil.showToast(mActivity,
                            jsonObject.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showToastRes(mActivity,
                        R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToastRes(mActivity,
                    R.string.toast_request_fail);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Nothing happens when the user can still be asked again; only a permanent denial of the
        // camera request (code 100) shows the settings dialog, with refused_tip formatted around
        // the photo label.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            if (requestCode == 100) {
                new AppSettingsDialog.Builder(this)
                        .setRationale(String.format(
                                getString(R.string.refused_tip),
                                "拍照"))
                        .build().show();
            }
        }
    }

    /**
     * Empty: a grant reported here launches nothing, so the scanner opens only from the click
     * path.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }
}
