/*
 * Shows short or long Toasts from either text or a string resource id. Every public method except
 * myToastShow ends in one of the two private makeText overloads. The many aliases differ only in
 * name and use LENGTH_SHORT unless their name says long. myToastShow alone builds its own view
 * from the mytoast layout.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.R;

/**
 * Toast 提示工具类。文字可以是字符串，也可以是字符串资源 id。
 */
public class ToastUtil {

    private ToastUtil() {
    }

    /**
     * Creates and shows a new Toast on every call. Nothing is kept or cancelled, so rapid calls
     * queue up and play one after another.
     */
    private static void makeText(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    /**
     * resId must name a string resource, because Toast.makeText looks it up as text and throws
     * Resources.NotFoundException for an unknown id.
     */
    private static void makeText(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** 短时提示 */
    public static void showToast(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_SHORT);
    }

    /** 短时提示（字符串资源） */
    public static void showToast(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void show(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showShortToast(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessage(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showError(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showError(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showErrorToast(Context context, CharSequence text) {
        showToast(context, text);
    }

    public static void showSuccess(Context context, int resId) {
        showToast(context, resId);
    }

    /** 长时提示 */
    public static void showLongToast(Context context, CharSequence text) {
        makeText(context, text, Toast.LENGTH_LONG);
    }

    public static void showToastLong(Context context, int resId) {
        makeText(context, resId, Toast.LENGTH_LONG);
    }

    /** 自定义样式（布局 mytoast）的居中提示 */
    public static void myToastShow(Context context, int resId) {
        // Inflated with a null root because the toast window holds the view, not a parent. The
        // mytoast layout must contain toast_txt.
        View layout = LayoutInflater.from(context).inflate(R.layout.mytoast, null);
        TextView textView = (TextView) layout.findViewById(R.id.toast_txt);
        textView.setText(resId);
        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // Centres the toast and shifts it 50 units down. The offsets are pixels, not dp, so the
        // shift looks smaller on denser screens.
        toast.setGravity(Gravity.CENTER, 0, 50);
        toast.show();
    }
}
