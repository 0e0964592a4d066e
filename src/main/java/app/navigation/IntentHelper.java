/*
 * Builds and fires intents for four jobs. It views a local file with a MIME type chosen from its
 * extension, starts this app's activities by class with an optional Bundle, opens in-app screens
 * such as the share popup, browser and picture picker with fixed extra keys and request codes, and
 * launches other installed apps with a token. File intents go through
 * FileUriHelper.setIntentDataAndType, which sets their data and type together, and
 * createFileOpenIntent dispatches to the open*File builders. The camera and crop methods start for
 * a result and return the output file path, which the caller keeps until its onActivityResult
 * runs. The class holds no state beyond the jpgExtension constant.
 */
package app.navigation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import app.common.storage.AppCacheDirUtil;
import app.common.file.FileUriHelper;
import common.app.base.util.log.AppLogger;
import app.text.time.TimeUtils;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.SharePopup;
import cn.teltaren.xxt.view.SelectPicPopupActivity;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Intent辅助类
 */
public final class IntentHelper {
    /**
     * Starts with no extras through startActivityWithBundle, so the slide animation plays.
     */
    public static void startActivityOfClass(Activity activity, Class<?> activityClass) {
        startActivityWithBundle(activity, activityClass, null);
    }

    /**
     * 根据号码生成dial intent
     *
     * @param number
     * @return
     */
    public static Intent createDialIntent(String number) {
        // The number is appended to "tel:" unencoded, so a null number yields "tel:null".
        // ACTION_DIAL fills in the dialer without placing the call.
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
    }

    /**
     * 根据chm文件路径创建打开该文件的intent
     *
     * @param context
     * @param path
     * @return
     */
    public static Intent openChmFile(Context context, String path) {
        // This is the pattern shared by the open*File builders: ACTION_VIEW with the default
        // category, FLAG_ACTIVITY_NEW_TASK so a non-Activity context can start it, and data and
        // MIME type set from the file by FileUriHelper. Only the MIME type differs between them.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "application/x-chm",
                new File(path), true);
        return intent;
    }

    /**
     * Same shape as openChmFile with the Excel MIME type; createFileOpenIntent picks it for "xls"
     * only.
     */
    public static Intent openExcelFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "application/vnd.ms-excel",
                new File(path), true);
        return intent;
    }

    /**
     * 根据图片路径创建打开图片的intent
     *
     * @param context
     * @param path
     * @return
     */
    public static Intent openImageFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "image/*",
                new File(path), true);
        return intent;
    }

    /**
     * Chosen by createFileOpenIntent for the "pdf" extension.
     */
    public static Intent openPdfFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "application/pdf",
                new File(path), true);
        return intent;
    }

    public static Intent openPowerPointFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "application/vnd.ms-powerpoint",
                new File(path), true);
        return intent;
    }

    public static Intent openTextFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper.setIntentDataAndType(context, intent,
                "text/plain",
                new File(path), true);
        return intent;
    }

    /**
     * Used for "doc" only; other word-processor extensions fall through to createFileViewIntent.
     */
    public static Intent openWordFile(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        FileUriHelper
                .setIntentDataAndType(context, intent,
                        "application/msword",
                        new File(path), true);
        return intent;
    }

    /**
     * 判断包名存在
     *
     * @param context
     * @param pkgName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String pkgName) {
        try {
            // Flags 0 ask for no extra package detail. An unknown name throws
            // NameNotFoundException, which becomes false.
            return context.getPackageManager().getPackageInfo(pkgName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 判断是否有可处理该uri的activity
     *
     * @param context
     * @param uri
     * @return
     */
    public static boolean canResolveUri(Context context, String uri) {
        // Null or empty input returns false before Uri.parse is reached.
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent callIntent = new Intent();
        callIntent.setData(Uri.parse(uri));
        // True as soon as one activity matches the bare data URI; no action or category is set on
        // the intent.
        if (context.getPackageManager().resolveActivity(callIntent, 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean openUriIfResolvable(Context context, String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Intent callIntent = new Intent();
        callIntent.setData(Uri.parse(uri));
        // Same check as canResolveUri, but made by listing matches. When at least one exists the
        // intent is started and true is returned, and the system chooses if several match.
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(
                callIntent, 0);
        if (!appList.isEmpty()) {
            context.startActivity(callIntent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 根据文件路径产生对应Intent，以供打开文件用
     *
     * @param context
     * @param path
     * @return
     */
    public static Intent createFileOpenIntent(Context context, String path) {
        File file = new File(path);
        // Returns null when the file does not exist, so callers check before starting the intent.
        if (!file.exists()) {
            return null;
        }
        // The extension is the text after the last dot, lowercased, so "Report.PDF" gives "pdf". A
        // name with no dot gives lastIndexOf -1, so substring(0) keeps the whole name: "README"
        // becomes "readme" and ends in createFileViewIntent.
        String end = file.getName()
                .substring(file.getName().lastIndexOf(".") + 1, file.getName().length())
                .toLowerCase();
        if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf")
                || end.equals("ogg") || end.equals("wav")) {
            return openAudioFile(context, path);
        } else if (end.equals("3gp") || end.equals("mp4")) {
            Intent videoIntent = openAudioFile(context, path);
            FileUriHelper.setIntentDataAndType(context, videoIntent, "video/*", file, true);
            return videoIntent;
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            return openImageFile(context, path);
        } else if (end.equals("apk")) {
            return createApkOpenIntent(context, path);
        } else if (end.equals("ppt")) {
            return openPowerPointFile(context, path);
        } else if (end.equals("xls")) {
            return openExcelFile(context, path);
        } else if (end.equals("doc")) {
            return openWordFile(context, path);
        } else if (end.equals("pdf")) {
            return openPdfFile(context, path);
        } else if (end.equals("chm")) {
            return openChmFile(context, path);
        } else if (end.equals("txt")) {
            return openTextFile(context, path);
        } else {
            return createFileViewIntent(path);
        }
    }

    public static void startActivityOfClassFromContext(Context context, Class<?> activityClass) {
        startActivityWithBundleFromContext(context, activityClass, null);
    }

    /**
     * 根据音视频文件路径产生打开该文件的intent
     *
     * @param context
     * @param path
     * @return
     */
    public static Intent openAudioFile(Context context, String path) {
        // Unlike the document builders, this sets FLAG_ACTIVITY_CLEAR_TOP instead of NEW_TASK and
        // adds no default category. The two int extras are set to 0.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        FileUriHelper.setIntentDataAndType(context, intent, "audio/*",
                new File(path), true);
        return intent;
    }

    /**
     * 带bundle参数启动指定acitivity
     *
     * @param activity
     * @param activityClass
     * @param bundle
     */
    public static void startActivityWithBundle(Activity activity, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent();
        // setClass makes the intent explicit, so no intent-filter is needed; a null bundle is
        // skipped.
        intent.setClass(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // Must follow startActivity so the slide applies to this transition.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Context version of startActivityWithBundle with no slide animation, since only an Activity
     * can override transitions.
     */
    public static void startActivityWithBundleFromContext(Context context, Class<?> activityClass, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * 带bundle参数启动指定acitivity,并期望返回值
     *
     * @param activity
     * @param activityClass
     * @param bundle
     */
    public static void startActivityForResultWithBundle(Activity activity, Class<?> activityClass,
            int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(activity, activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public static void startFragmentForResultWithBundle(Fragment fragment, Class<?> activityClass,
            int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        // The fragment must be attached, since its host activity from getActivity() supplies the
        // package for the explicit intent.
        intent.setClass(fragment.getActivity(), activityClass);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // Starting through the fragment routes the result to the fragment's own onActivityResult;
        // no slide animation is played.
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * 不带bundle参数启动指定activity,期望返回值
     *
     * @param activity
     * @param activityClass
     * @param requestCode
     */
    public static void startActivityForResultOfClass(Activity activity, Class<?> activityClass,
            int requestCode) {
        startActivityForResultWithBundle(activity, activityClass, requestCode, null);
    }

    /**
     * 不带bundle参数启动指定activity,期望返回值
     *
     * @param fragment
     * @param activityClass
     * @param requestCode
     */
    public static void startFragmentForResultOfClass(Fragment fragment, Class<?> activityClass,
            int requestCode) {
        startFragmentForResultWithBundle(fragment, activityClass, requestCode, null);
    }

    /**
     * 显示分享对话框
     *
     * @param activity
     * @param title
     * @param content
     */
    public static void showShareDialog(Activity activity, String title, String content,
            String imagePath, String shareUrl) {
        // SharePopup receives these four keys; imagePath is stored under "imageUrl".
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("url", shareUrl);
        bundle.putString("imageUrl", imagePath);
        startActivityWithBundle(activity, SharePopup.class, bundle);
    }

    /**
     * Image-only share: SharePopup gets the path under "imagePath" plus fromType, with no title,
     * text or url.
     */
    public static void showShareImage(Activity activity, String imagePath, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("imagePath", imagePath);
        bundle.putInt("fromType", fromType);
        startActivityWithBundle(activity, SharePopup.class, bundle);
    }

    public static void showShareDialogWithScene(Activity activity, int scene, String title,
            String content, String imagePath, String shareUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("content", content);
        bundle.putString("url", shareUrl);
        bundle.putString("imageUrl", imagePath);
        // fromType is fixed at 3 here and scene is added; otherwise the keys match
        // showShareDialog.
        bundle.putInt("fromType", 3);
        bundle.putInt("scene", scene);
        startActivityWithBundle(activity, SharePopup.class, bundle);
    }

    /**
     * 打开webview
     *
     * @param activity
     * @param title
     * @param url
     * @param fromType
     */
    public static void openWebView(Activity activity, String title, String url, int fromType) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        // The browser reads the type under "from_type", with an underscore, unlike the share
        // popup's "fromType".
        bundle.putInt("from_type", fromType);
        startActivityWithBundle(activity, BrowserActivity.class, bundle);
        AppLogger.debug("go2WebView() url: " + url);
    }

    /**
     * 拍照
     *
     * @return 拍照返回的照片保存的路径
     */
    public static String takePhoto(Activity activity, int requestCode) {
        // Builds the output path from the picture directory, a separator, the current time as 14
        // digits and ".jpg". Two calls in the same second give the same path, so the second photo
        // overwrites the first.
        String imageSaveDir = AppCacheDirUtil.getPictureDir(activity);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置拍照文件存储路径地址
        String savePicPath = imageSaveDir + File.separator
                + TimeUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss") + jpgExtension;
        // FileUriHelper.getUriForFile turns the path into the URI the camera writes to; the file
        // itself is not created here.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(activity,
                new File(savePicPath)));
        // 调用系统照相机
        activity.startActivityForResult(cameraIntent, requestCode);
        // The caller stores this path and reads the image from it in onActivityResult for
        // requestCode.
        return savePicPath;
    }

    /**
     * fragment 拍照
     *
     * @return 拍照返回的照片保存的路径
     */
    public static String takePhotoFromFragment(Fragment fragment, int requestCode) {
        // Same as takePhoto, but uses the fragment's context and starts through the fragment so
        // the result reaches the fragment; a detached fragment has no context.
        String imageSaveDir = AppCacheDirUtil.getPictureDir(fragment.getContext());
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 设置拍照文件存储路径地址
        String savePicPath = imageSaveDir + File.separator
                + TimeUtils.formatMillis(System.currentTimeMillis(), "yyyyMMddHHmmss") + jpgExtension;
        File file = new File(savePicPath);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileUriHelper.getUriForFile(fragment.getContext(),
                file));
        // 调用系统照相机
        fragment.startActivityForResult(cameraIntent, requestCode);
        return savePicPath;
    }

    public static void pickPicturesWithForm(Activity activity, int max,
            ArrayList<String> selectedList, String url, int isCrop, String formIdentify) {
        Bundle bundle = new Bundle();
        bundle.putInt("pictureMaxCount", max);
        // formIdentify and url are put only when non-empty, so the picker sees the key missing
        // rather than blank.
        if (!TextUtils.isEmpty(formIdentify))
            bundle.putString("formIdentify", formIdentify);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("uploadUrl", url);
        }
        bundle.putInt("is_crop", isCrop);
        // selectedList is stored as given and may be null.
        bundle.putStringArrayList("selected_images", selectedList);

        // pickPicturesPopup uses the same request code 101, so onActivityResult handles both on
        // that code.
        startActivityForResultWithBundle(activity, SelectPicPopupActivity.class, 101, bundle);
    }

    /**
     * Same as pickPicturesWithForm without the formIdentify key.
     */
    public static void pickPicturesPopup(Activity activity, int max,
            ArrayList<String> selectedList, String url, int isCrop) {
        Bundle bundle = new Bundle();
        bundle.putInt("pictureMaxCount", max);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("uploadUrl", url);
        }
        bundle.putInt("is_crop", isCrop);
        bundle.putStringArrayList("selected_images", selectedList);

        startActivityForResultWithBundle(activity, SelectPicPopupActivity.class, 101, bundle);
    }

    public static void pickClassPictures(Activity activity, int max,
            ArrayList<String> selectedList, String url, int isCrop, long clsId, String formIdentify) {
        Bundle bundle = new Bundle();
        bundle.putInt("pictureMaxCount", max);
        if (!TextUtils.isEmpty(formIdentify))
            bundle.putString("formIdentify", formIdentify);
        if (!TextUtils.isEmpty(url)) {
            bundle.putString("uploadUrl", url);
        }
        bundle.putInt("is_crop", isCrop);
        bundle.putStringArrayList("selected_images", selectedList);
        // The class id is the only extra unique to this picker.
        bundle.putLong("selected_class_id", clsId);

        // Unlike the other pickers, this goes by action name through ActivityNavigator, with
        // request code 200 and the slide animation.
        ActivityNavigator.startActivityForResultWithExtras(activity, ActivityNames.pickPictureActivity, 200, bundle);
    }

    /**
     * Appended to the timestamped file names built by takePhoto and takePhotoFromFragment.
     */
    public static final String jpgExtension = ".jpg";

    /**
     * 裁剪图像
     *
     * @param activity
     * @param filePath
     * @return
     */
    public static String cropPicture(Activity activity, String filePath) {
        File file = new File(filePath);
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        FileUriHelper.setIntentDataAndType(activity, cropIntent, "image/*", file, true);
        cropIntent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
        cropIntent.putExtra("aspectX", 0);
        cropIntent.putExtra("aspectY", 0);
        cropIntent.putExtra("return-data", false);// 不直接返回图片数据，结果写入output
        // The crop output goes to the picture directory as "small_" plus the source name. So
        // "IMG1.jpg" crops to "small_IMG1.jpg", and a later crop of a file with the same name
        // replaces it.
        File cropFile = new File(AppCacheDirUtil.getPictureDir(activity), "small_" + file.getName());
        cropIntent.putExtra("output", Uri.fromFile(cropFile));// 裁剪结果保存路径
        // Request code 3 is fixed, and the returned absolute path is what the caller reads once
        // the crop finishes.
        activity.startActivityForResult(cropIntent, 3);// 裁剪完成后会返回到onActivityResult函数
        return cropFile.getAbsolutePath();
    }

    /**
     * 创建获取图片intent
     *
     * @return
     */
    public static Intent createPickImageIntent() {
        // CATEGORY_OPENABLE limits results to content that can be opened as a stream; the caller
        // starts the intent.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        return intent;
    }

    /**
     * 创建安装apk intent
     *
     * @param context
     * @param file
     * @return
     */
    public static Intent createApkInstallIntentFromFile(Context context, File file) {
        // Unlike createApkOpenIntent, this adds no FLAG_ACTIVITY_NEW_TASK, so it is meant to be
        // started from an Activity.
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        FileUriHelper.setIntentDataAndType(context, installIntent,
                "application/vnd.android.package-archive", file, true);
        return installIntent;
    }

    /**
     * 根据文件路径创建打开此文件的Intent
     *
     * @param filePath
     * @return
     */
    public static Intent createFileViewIntent(String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        File f = new File(filePath);
        Uri uri = Uri.fromFile(f);
        intent.setDataAndType(uri, "*/*");
        return intent;
    }

    public static Intent createApkOpenIntent(Context context, String path) {
        // Reached from createFileOpenIntent for "apk"; it has the same MIME type as
        // createApkInstallIntentFromFile but adds FLAG_ACTIVITY_NEW_TASK.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.content.Intent.ACTION_VIEW);
        FileUriHelper.setIntentDataAndType(context, intent, "application/vnd.android.package-archive",
                new File(path), true);
        return intent;
    }

    /**
     * 分享到
     *
     * @param context
     * @param title
     * @param text
     * @param imagePath
     */
    public static void shareText(Context context, String title, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path shares plain text, and FileUriHelper is then given a null file.
        if (imagePath == null || imagePath.equals("")) {
            FileUriHelper.setIntentDataAndType(context, intent, "text/plain", null, true);
        } else {
            File f = new File(imagePath);
            // An existing regular file is shared as "image/jpg", and the data URI FileUriHelper
            // set is copied into EXTRA_STREAM. A path that names no file leaves the intent without
            // data, type or stream.
            if (f.exists() && f.isFile()) {
                String type = "image/jpg";
                FileUriHelper.setIntentDataAndType(context, intent, type, f, true);
                Uri u = intent.getData();
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // setFlags replaces earlier flags on the inner intent, which the chooser wraps with title
        // as its heading.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 根据包名，类名，platform,token跳转到指定的应用程序
     *
     * @param context
     * @param packageNmae
     * @param className
     * @param platform
     * @param token
     */
    public static void launchComponent(Context context, String packageNmae, String className,
            String platform, String token) {
        // Any exception from building or starting the intent is caught and only printed, so the
        // caller never sees a failure.
        try {
            Intent intent = new Intent();
            intent.putExtra("platform", platform);
            intent.putExtra("token", token);
            ComponentName cn = new ComponentName(packageNmae, className);
            intent.setComponent(cn);
            // MATCH_DEFAULT_ONLY asks for an activity that accepts the default category. When none
            // resolves, a toast says the package or class name is wrong.
            if (intent.resolveActivityInfo(context.getPackageManager(),
                    PackageManager.MATCH_DEFAULT_ONLY) != null) {
                context.startActivity(intent);
            } else {
                ToastUtil.showToast(context, "包名或者类名有误");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据包名，token跳转到指定的应用程序
     */
    public static void launchPackage(Context context, String packageName, String token) {
        PackageManager packageManager = context.getPackageManager();
        // getLaunchIntentForPackage returns null when the package is missing or has no launcher
        // entry, which leads to the toast.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("token", token);
            // The platform value is fixed here, whereas launchComponent takes it as an argument.
            intent.putExtra("platform", "360000");
            context.startActivity(intent);
        } else {
            ToastUtil.showToast(context, "包名有误");
        }
    }
}
