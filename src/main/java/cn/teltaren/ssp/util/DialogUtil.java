/*
 * Thin static front for dialogs. All progress calls go to the single shared ProgressDialogHelper.
 * Alert and list dialogs are built fresh with AlertDialog.Builder on each call and shown
 * immediately.
 */
package cn.teltaren.ssp.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.ui.dialog.ProgressDialogHelper;

/**
 * 对话框工具类：加载进度框（与 {@link ProgressDialogHelper} 共用同一个进度框）、提示框、列表框。
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /** 显示进度框（返回键不能取消，可用 {@link #setDialogCancelable} 修改） */
    public static void showProgressDialog(Context context, String message) {
        ProgressDialogHelper.showProgress(context, message);
        // Called after showProgress so that this method leaves the progress dialog non-cancelable;
        // showProgressDialogCancle skips this call.
        ProgressDialogHelper.setProgressCancelable(false);
    }

    public static void showProgressDialog(Context context, int messageRes) {
        // The message resource id is resolved through the given context before showing.
        showProgressDialog(context, context.getString(messageRes));
    }

    /** 显示可以用返回键取消的进度框 */
    public static void showProgressDialogCancle(Context context, String message) {
        ProgressDialogHelper.showProgress(context, message);
    }

    public static void setDialogCancelable(boolean cancelable) {
        ProgressDialogHelper.setProgressCancelable(cancelable);
    }

    public static boolean isProgressDialogShowing() {
        return ProgressDialogHelper.isProgressShowing();
    }

    public static void closeProgressDialog() {
        ProgressDialogHelper.dismissProgress();
    }

    /** 系统样式的提示框 */
    public static void showAlertDialog(Context context, String title, String message,
            DialogInterface.OnCancelListener cancelListener,
            String positiveText, DialogInterface.OnClickListener positiveListener,
            String negativeText, DialogInterface.OnClickListener negativeListener,
            boolean cancelable) {
        // The builder leaves out a button whose text is null or empty, and with cancelable false
        // the back key and outside taps no longer cancel the dialog.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(cancelListener)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .show();
    }

    /**
     * 列表选择框：点击某一项后关闭对话框并回调 listener。
     */
    public static void showListViewDialog(Context context, String[] items,
            final AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context,
                android.R.layout.simple_list_item_1, items));
        // Created before the item listener is attached so the click handler can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(context).setView(listView).create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means the dialog is already closing when the caller's listener
                // runs; listener must not be null.
                dialog.dismiss();
                listener.onItemClick(parent, view, position, id);
            }
        });
        dialog.show();
    }
}
