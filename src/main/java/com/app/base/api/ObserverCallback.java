/*
 * A base subscriber for BaseModel streams. On start it shows the shared loading dialog and fails
 * at once when there is no network. onNext turns error_code into onSuccess, onFailure or a toast,
 * and onError maps exceptions to short messages for the toast and onFailure. Every subscriber
 * shares the one LoadingManager dialog, so one subscriber's completion or error can dismiss a
 * dialog that another one showed.
 */
package com.app.base.api;

import android.text.TextUtils;

import com.app.base.loading.LoadingManager;
import common.app.base.util.log.AppLogger;
import com.app.base.text.net.NetworkUtil;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.exception.SuccessException;
import cn.teltaren.xxt.bean.BaseModel;
import cn.teltaren.xxt.ui.BaseApplication;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 模板 观察结果者callback返回结果
 **/

public abstract class ObserverCallback<T> extends DisposableSubscriber<BaseModel<T>> {
    private static final String TAG = "观察者";
    /**
     * 是否显示进度对话框dialog
     */
    private boolean showProgressDialog = true;
    /**
     * 是否显示错误/失败提示toast
     */
    private boolean showToast = true;

    public ObserverCallback() {
    }

    public ObserverCallback(boolean showProgressDialog, boolean showToast) {
        this.showProgressDialog = showProgressDialog;
        this.showToast = showToast;
    }

    @Override
    public void onComplete() {
        AppLogger.error("观察者onComplete");
        LoadingManager.getInstance().dismissLoading();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLogger.info("观察者onStart");
        if (showProgressDialog)
            LoadingManager.getInstance().showLoading();

        // This check runs after the dialog is shown: onError dismisses the dialog and calls
        // onFailure, and cancel() then stops the subscription before any data arrives.
        if (!NetworkUtil.isNetworkAvailable(BaseApplication.getAppContext())) {
            onError(new RuntimeException("请检查网络..."));
            cancel();
        }
    }

    @Override
    public void onError(Throwable e) {
        AppLogger.error("观察者onError");

        // Exceptions that match none of the types below keep their own message, which may be null.
        String msg = e.getMessage();
        if (e instanceof UnknownHostException) {
            msg = "请检查网络...";
        } else if (e instanceof HttpException) {
            msg = "网络错误...";
        } else if (e instanceof SocketTimeoutException) {
            msg = "网络连接超时...";
        } else if (e instanceof JSONException) {
            msg = "解析错误...";
        } else if (e instanceof ConnectException) {
            msg = "连接失败...";
        }


        // A SuccessException comes from onNext's non-zero, non-400 codes, and the dialog is not
        // dismissed here for it.
        if (!(e instanceof SuccessException)) {
            LoadingManager.getInstance().dismissLoading();
        }

        AppLogger.error(TAG, e.getLocalizedMessage());
        // The toast is shown only when showToast is true.
        if (showToast) {
            ToastUtil.showToast(BaseApplication.getAppContext(), msg);
        }
        // Skipped for a SuccessException because onNext has already called onFailure, so failure
        // is reported only once.
        if (!(e instanceof SuccessException)) {
            onFailure(msg);
        }

        e.printStackTrace();
    }

    @Override
    public void onNext(BaseModel<T> model) {
        AppLogger.info("观察者onNext");
        String msg = model.getMessage();
        int code = model.getError_code();
        // Code 400 only shows the message as a toast; neither onSuccess nor onFailure runs.
        if (code == 400) {
            if (showToast && !TextUtils.isEmpty(msg)) {
                ToastUtil.showToast(BaseApplication.getAppContext(), model.getMessage());
            }
        } else if (code == 0) {
            T data = model.getData();
            // A code of 0 hands the data on as it is, so it may be null.
            onSuccess(data);
        } else {
            // Other codes call onFailure here; onError skips it for a SuccessException.
            onFailure(msg);
            // For example, error_code 500 with message "busy" calls onFailure("busy") once above,
            // then onError shows the toast "busy" when showToast is set.
            onError(new SuccessException(msg));
        }
    }

    public abstract void onSuccess(T data);

    public abstract void onFailure(String msg);
}
