/*
 * Shows the current class's QR code image and lets the user share it as a screenshot.
 * initComponent either shows a no-class message or requests the QR code behind a progress dialog.
 * onGetResult stores the returned URL in inviteQRCode, loads the image and dismisses the dialog in
 * its finally block. initData writes to msg, so findWidgets must run first. Tapping the share icon
 * needs the stored URL; it saves a screenshot to the public Pictures folder and starts sharing.
 */
package cn.teltaren.xxt.classmsg.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import core.app.base.util.image.ImageOptions;
import common.app.base.util.log.AppLogger;
import app.core.lib.common.account.AccountUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.ImageLoader2;
import app.navigation.IntentHelper;
import app.ui.UiUtil;

import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import de.greenrobot.event.EventBus;

import java.io.File;

import cn.teltaren.xxt.R;

import org.json.JSONObject;

public class ClassOrQrCodeActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

    /**
     * Null until onGetResult stores a value. onClick returns early while it is empty, so sharing
     * does nothing before the request succeeds.
     */
    private String inviteQRCode;
    private TextView msg;

    private ImageView qrCode;

    private void initData() {
        // An empty account id on the role is treated as not being in a class, so no request is
        // sent and no progress dialog appears.
        if (AccountUtil.isEmpty(role.getAccountId())) {
            msg.setText("您还没有加入班级，暂没有班级码");
        } else {
            ProgressDialogHelper.showProgress(this, "正在加载...");
            ContactsRequestApi.getInstance().getJxClassQrCode(this, role.getClassId(), this);
        }
    }

    private void initView() {
        msg = (TextView) findViewById(R.id.tv_msg);
        qrCode = (ImageView) findViewById(R.id.image_qr_code);
        iv_right2.setOnClickListener(this);
        String className = role.getClassName();
        rightIvTitleBar(className != null ? className + "二维码" : "二维码", R.drawable.share_icon);
    }

    @Override
    protected void findWidgets() {
        initView();
    }

    @Override
    protected int getLayout() {
        return R.layout.classinfo_class_or_qr_code_activity;
    }

    @Override
    protected void initComponent() {
        initData();
    }

    @Override
    public void onClick(View clickView) {
        int id = clickView.getId();
        if (id == R.id.iv_common_right2) {
            if (TextUtils.isEmpty(inviteQRCode)) {
                return;
            }
            // Uses the current millisecond time as the file name, so each share writes a new file
            // instead of overwriting the previous screenshot.
            String pic_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + System.currentTimeMillis() + ".png";
            // 截屏保存到本地，再分享该图片
            Bitmap screen = null;
            try {
                screen = UiUtil.captureScreen(this);
                ImageOptions.saveBitmap(screen, pic_path);
            } catch (Exception e) {
                e.printStackTrace();
                // On any capture or save failure the method returns here, so no share starts and
                // no EventBus registration happens.
                return;
            }
            if (TextUtils.isEmpty(pic_path)) {
                AppLogger.logMessage("班级码图片地址是NULL");
                return;
            }
            if (URLUtil.isNetworkUrl(inviteQRCode)) {
                IntentHelper.showShareImage(this, pic_path, 6);
            }
            // Guarded because EventBus throws when the same subscriber registers twice; repeated
            // taps therefore register only once.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(Intent intent) {
        boolean is_success = intent.getBooleanExtra("IS_SUCCESS", false);
        if (is_success) {
        } else {
        }
    }

    @Override
    public void onGetResult(String transid, String code, JSONObject result, int status) {
        try {
            // Only status 0 with a non-null result is handled. Within that branch, only code
            // "100218" reads the QR code, and other codes are ignored without a message.
            if (status == 0 && result != null) {
                if ("100218".equals(code)) {
                    UiUtil.showErrorMessage(this, result);
                    if (result.has("inviteQRCode")) {
                        inviteQRCode = result.getString("inviteQRCode");
                        // A value that is not an http or https URL is still stored but not loaded.
                        // A later share tap then saves a screenshot but starts no share.
                        if (URLUtil.isNetworkUrl(inviteQRCode)) {
                            ImageLoader2.loadAlbumImage(this, inviteQRCode, qrCode);
                        }
                    }
                }
            } else {
                // Any other status or a null result is reported as a network failure.
                ToastUtil.showShortToast(mContext, R.string.toast_no_network);
            }
        } catch (Exception e) {
            ToastUtil.showShortToast(mContext, R.string.toast_parsing_data_exception);
            e.printStackTrace();
        } finally {
            ProgressDialogHelper.dismissProgress();
        }

    }

}
