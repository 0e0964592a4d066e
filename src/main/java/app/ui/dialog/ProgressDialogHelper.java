/*
 * Keeps one shared progress dialog for the app. showProgress always replaces the previous dialog
 * with a new one that the back key can cancel but outside touches cannot. dismissProgress hides
 * the dialog and forgets it. The other methods only adjust or query the current dialog, doing
 * nothing or reporting false while none exists.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import cn.teltaren.ssp.util.CustomProgressDialog;

public class ProgressDialogHelper {

    private static CustomProgressDialog progressDialog;

    public static void showProgressRes(Context context, int msgId) {
        showProgress(context, context.getString(msgId));
    }

    public static boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public static void enableProgressCancel() {
        if (progressDialog != null)
            progressDialog.setCancelable(true);
    }

    public static void showProgress(Context context, String msg) {
        dismissProgress();

        progressDialog = new CustomProgressDialog(context);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        // The context is cast to Activity, so a non-activity context fails here; a finishing
        // activity gets the dialog built but not shown.
        if (progressDialog != null
                && !progressDialog.isShowing()
                && !((Activity) context).isFinishing())
            progressDialog.show();
    }

    public static void setProgressCancelable(boolean cancel) {
        if (progressDialog != null)
            progressDialog.setCancelable(cancel);
    }

    public static void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
    }

}
