/*
 * Takes an update response and leads the user from prompt to download to install of a new APK.
 * hasNewApk is the entry point: it resets stale state when nothing is new, offers an already
 * finished file, checks that the system download manager is enabled, checks the download host and
 * then prompts. The prompt passes network and permission checks before downloadNewApk queues the
 * file and polls it every second. That polling stores a finished flag and the expected size in
 * preferences, which showInstallDialog reads on a later run.
 */
package cn.teltaren.xxt.service;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import common.app.base.util.log.AppLogger;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.updataResponse;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import pub.devrel.easypermissions.EasyPermissions;

public class APKDownloadManager {
    private static final String TAG = "APKDownloadManager";
    private static final String DOWNLOAD_MANAGER_PACKAGE_NAME = "com.android.providers.downloads";
    private boolean hasNew;
    private String downUrl;
    private CharSequence updateMsg;
    /**
     * Only the value 1 counts as a hard upgrade: the download then shows a blocking progress
     * dialog, and the cancel buttons close every activity instead of just the dialog.
     */
    private int isHardUpgrade;
    /**
     * Only the value 2 makes hasNewApk show the "already latest" toast.
     */
    private int fromType;
    private Activity activity;
    private final File saveApkFile;
    private String apkFileName;
    private static final int CODE_INSTALL_APP = 0x66;
    private static final int CODE_UPDATE_PROGRESS = 0x67;

    public APKDownloadManager(Activity activity, updataResponse updata, int type) {
    	this.activity = activity;
        this.fromType = type;
        apkFileName = activity.getString(R.string.jx_app_name)+".apk";
        // Uses the same directory and name as the download destination set in downloadNewApk, so
        // the download lands in this file and later size and existence checks read it.
        saveApkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkFileName);
        hasNew = updata.isHasNew();
        downUrl = updata.getDownUrl();
        updateMsg = updata.getUpdateMsg();
        isHardUpgrade = updata.getIsHardUpgrade();
    }

    /**
     * 创建对话框
     */
    private static AlertDialog createDialog(final Context context){
        TextView textView = new AppCompatTextView(context);
        textView.setTextSize(16.f);
        textView.setText(
                "下载管理程序被停用,请打开启用");
        // The dialog can't be cancelled and has only a confirm button, so the user can leave it
        // only through the settings screen that enableDownloadManager opens.
        return new AlertDialog.Builder(context)
                .setView(textView)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        enableDownloadManager(context);
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * 启用下载管理程序
     */
    private static void enableDownloadManager(final Context context){
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:"+DOWNLOAD_MANAGER_PACKAGE_NAME));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e){
            e.printStackTrace();
            context.startActivity(new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS));
        }
    }

    private void installApk(File apkFile) {
        // A null or missing file does nothing, with no message to the user.
        if (apkFile != null && apkFile.exists()) {
            Intent intent = IntentHelper.createApkInstallIntentFromFile(activity, apkFile);
            activity.startActivityForResult(intent, CODE_INSTALL_APP);
        }
    }

    /**
     * Progress is computed on the Timer thread, so it reaches the dialog as a CODE_UPDATE_PROGRESS
     * message carrying a "progress" int. The handler runs it on the looper of the thread that
     * built this manager.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==CODE_UPDATE_PROGRESS){
                Bundle data = msg.getData();
                progressDialog.setProgress(data.getInt("progress"));
            }
        }
    };

    private ProgressDialog progressDialog;
    private void prepareProgressDialog(){
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle("版本升级");
        progressDialog.setMessage("正在下载安装包，请稍后...");
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    private void promptUpdateVersion() {
        // Passes 1 for a hard upgrade and 2 otherwise as the dialog's first argument.
        DialogHelper.showUpdateDialog(isHardUpgrade == 1?1:2, activity, " 提 示", updateMsg,
                "立即更新", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissCurrent();
                        // On wifi the download starts at once if permissions are in place. On any
                        // other network type, showExitDialog first asks the user to accept mobile
                        // data use.
                        if ("wifi".equals(BaseApplication.NETWORK_TYPE)) {
                            // 判断是否具有写SD卡的权限
                            // 下载并安装新版本
                            if (hasPermission(activity)){
                                downloadNewApk();
                            }
                        } else {
                            // 弹出网络提示框
                            showExitDialog();
                        }
                    }

                }, "以后再说");
    }

    private TimerTask task;
    private Long downloadId;
    /**
     * prefs is set only in hasNewApk and showInstallDialog, and the polling task writes through
     * it, so one of those must run before this method.
     */
    public void downloadNewApk() {
        AppLogger.info(TAG, "开始");
        if (isHardUpgrade == 1) {//强制升级才显示更新的diaLog
            AppLogger.info(TAG,"prepareProgressDialog");
            prepareProgressDialog();
        }
        final DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downUrl));
        request.setTitle(activity.getString(R.string.jx_app_name));
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // Deletes any earlier file at the destination so that a leftover copy is not later taken
        // for the new download.
        if (saveApkFile.exists())
            saveApkFile.delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
        final DownloadManager.Query query = new DownloadManager.Query();
        downloadId = downloadManager.enqueue(request);
        Timer timer = new Timer();
        // Polls the queued download by id, first at once and then every 1000 ms. Each run either
        // finishes (success or failure), updates progress, or stops when the query returns no row.
        timer.schedule(task = new TimerTask() {
            @Override
            public void run() {
                int status;
                Cursor c= downloadManager.query(query.setFilterById(downloadId));
                if ( c!=null && c.moveToFirst()) {
                    status= c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // On success the finished flag is saved before the installer opens, so a later
                    // run can offer this file through showInstallDialog.
                    if(status == DownloadManager.STATUS_SUCCESSFUL){//下载完成安装APK
                        if (isHardUpgrade == 1) {
                            progressDialog.setProgress(100);
                            progressDialog.dismiss();
                        }
                        AppLogger.info(TAG, "installApk");
                        prefs.setBoolean("IS_DOWNLOADED",true);
                        installApk(saveApkFile);
                        task.cancel();
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        if (isHardUpgrade == 1) {
                            progressDialog.dismiss();
                        }
                        task.cancel();
                    }
                    // The total size is saved on every poll; showInstallDialog later compares the
                    // file length to it to decide whether the saved APK is complete.
                    int bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));//下载文件的总大小。如果不知道大小返回-1
                    prefs.setLong("NEW_APK_SIZE",bytes_total);
                    AppLogger.info(TAG, "bytes_total:"+ bytes_total);
                    int bytes_downloaded = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));//当前的下载进度
                    AppLogger.info(TAG, "bytes_downloaded:"+ bytes_downloaded);
                    // Multiplying by 100L keeps the product in long range. For example, 3,000,000
                    // of 12,000,000 bytes gives 25, and an unknown total of -1 gives 0.
                    int process = bytes_total > 0 ? (int) (bytes_downloaded * 100L / bytes_total) : 0;
                    AppLogger.info(TAG, "progress:" +process);
                    if (isHardUpgrade == 1) {
                        Message message = Message.obtain();
                        message.what = CODE_UPDATE_PROGRESS;
                        Bundle bundle = new Bundle();
                        bundle.putInt("progress",process);
                        message.setData(bundle);
                        mHandler.sendMessage(message);
                    }
                    c.close();
                } else {
                    // No row for the id means the download is gone, so the dialog closes and
                    // polling stops.
                    if (isHardUpgrade == 1) {
                        progressDialog.dismiss();
                    }
                    task.cancel();
                }
            }
        },0,1000);
        task.run();
    }

    private SPreferenceUtil prefs ;
    public void hasNewApk() {
        //有最新安装包则提示更新
        if (!hasNew || TextUtils.isEmpty(downUrl)) {
            if (fromType == 2) {//我要升级才显示
                ToastUtil.show(activity, "已经是最新版本");
            }
            if (prefs == null)
                prefs = SPreferenceUtil.getInstance(activity, 0);
            prefs.setBoolean("IS_DOWNLOADED", false);//将是否已下载标志设置为false
            if (saveApkFile.exists())//如果已经存在删除旧的
                saveApkFile.delete();
            return;
        }
        // A complete earlier download skips both the network download and the host check.
        if (showInstallDialog()) {//安装最新版Dialog
            return;
        }
        if(!resolve(activity)){//下载管理没开启就先开启
            return;
        }
        try {
            String domain = new URL(downUrl).getHost();
            AppLogger.debug(TAG, "域名：" + domain);
            // Only a download host containing this substring leads to the prompt; any other host
            // shows a toast that sends the user elsewhere, and a malformed URL does nothing.
            if (domain.contains("downloads.example")) {
                promptUpdateVersion();
            } else {
                ToastUtil.show(activity, "下载地址可能被拦截有问题,请前往应用市场或者示例平台官网下载最新版本");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
    public static final int STORAGE = 0x207;
    public static final int SETTINGS = 0x209;
    /**
     * Returns false after starting a storage-permission request (request code 1), or on API 26 and
     * above after opening the unknown-sources settings. Both actions finish asynchronously, so the
     * user must tap the button again. API 23 to 25 returns true once storage permission is
     * granted.
     */
    private static boolean hasPermission(Activity activity) {
        // 没有读写SD卡权限
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity,
                    activity.getString(R.string.request_storage_for_download),
                    1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return false;
        }else if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){//SDK23(安卓6.0)以上才需要此权限
            return true;
        }else if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){//8.0以上后，双层保险
            if(!activity.getPackageManager().canRequestPackageInstalls()){
                Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                activity.startActivityForResult(intent, REQUEST_CODE_INSTALL);
                return false;
            }else
                return true;
        }
        return true;
    }
    public static final int REQUEST_CODE_INSTALL = 0x68;
    public boolean showInstallDialog() {
        prefs = SPreferenceUtil.getInstance(activity,0);
        boolean isDownloaded = prefs.getBoolean("IS_DOWNLOADED",false);
        if(!isDownloaded){
            return false;
        }
        // A missing file, or a length that differs from the recorded size, clears the flag so the
        // next check downloads again. If no size was ever recorded, the default is 0.
        if(!saveApkFile.exists() || saveApkFile.length()!=
                prefs.getLong("NEW_APK_SIZE",0)){
            prefs.setBoolean("IS_DOWNLOADED",false);
            return false;
        }
        DialogHelper.showUpdateDialogWithLink(2, activity, "", "最新版本已经下载,是否立即安装?", "安装",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installApk(saveApkFile);
                    }
                }, isHardUpgrade == 1?"退出应用":"取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For a hard upgrade, declining the install closes every activity;
                        // otherwise only the dialog closes.
                        if(isHardUpgrade == 1){
                            BaseActivity.finishAll();
                        }else {
                            DialogHelper.dismissCurrent();
                        }
                    }
                });
        return true;
    }

    private void showExitDialog() {
        DialogHelper.showUpdateDialogWithLink(2, activity, "", "您当前网络环境处于非WIFI连接,继续下载将消耗您的流量,是否继续下载?", "继续下载",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissCurrent();
                        if (hasPermission(activity)){
                            downloadNewApk();
                        }
                    }
                }, isHardUpgrade == 1?"退出应用":"取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissCurrent();
                        // Declining mobile data use always closes the dialog; for a hard upgrade
                        // it also shows a toast and closes every activity.
                        if(isHardUpgrade == 1){
                            ToastUtil.show(activity,"请升级使用最新版本");
                            BaseActivity.finishAll();
                        }
                    }
                });
    }

    /**
     * 下载管理程序未启用时弹出提示对话框
     */
    public static boolean resolve(final Context context){
        boolean resolveEnable = resolveEnable(context);
        if(!resolveEnable){
            createDialog(context).show();
            return false;
        }
        return true;
    }
    /**
     * 下载管理程序是否处于启用状态
     */
    private static boolean resolveEnable(final Context context){
        PackageManager pm = context.getPackageManager();
        int state = pm.getApplicationEnabledSetting(DOWNLOAD_MANAGER_PACKAGE_NAME);
        // Above API 18 the "disabled until used" state also counts as disabled; any other state,
        // including the default, counts as enabled.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
        } else {
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER;
        }
    }
}
