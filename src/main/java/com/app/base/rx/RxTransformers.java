/*
 * Helpers that run upstream work on the IO scheduler and deliver results on the Android main
 * thread, plus click throttling for views.
 */
package com.app.base.rx;

import android.view.View;

import com.jakewharton.rxbinding2.view.RxView;

import cn.teltaren.xxt.bean.BaseModel;

import io.reactivex.FlowableTransformer;
import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

/**
 * RxJava转换器工具类
 **/
public class RxTransformers {

    /**
     * 后台执行,主线程中发射
     */
    public static <T> ObservableTransformer<T, T> singleIoToMain(int View) {
        // Disposal also runs on the IO scheduler.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> FlowableTransformer<BaseModel<T>, BaseModel<T>> observableIoToMain() {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 节流 2秒
     */
    public static Observable<Object> throttleClicks(View view) {
        // Lets the first click through, then drops clicks for 2 seconds; for example, clicks at
        // 0s, 1s and 2.5s emit only those at 0s and 2.5s.
        return RxView.clicks(view)
                .throttleFirst(2L, TimeUnit.SECONDS);
    }
}
