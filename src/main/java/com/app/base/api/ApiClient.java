/*
 * Builds a Retrofit client over OkHttp with 30-second connect, write and read timeouts, RxJava2
 * call adapters and the custom JSON converter. Each client gets exactly one interceptor:
 * ApiInterceptor when hasToken is true, otherwise body-level HTTP logging. createService then
 * returns Retrofit's generated implementation of a service interface bound to that client.
 */
package com.app.base.api;

import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.config.ShareData;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 接口 请求客户端 封装与retrofit关联的okHttpClient.build()
 */
public class ApiClient {

    /**
     * Static, so it is read once when the class loads; clients built later keep that address even
     * if the config changes.
     */
    private static String BASE_URL = ShareData.getInstance().getConfigRead().getNewPlatAddress();
    public Retrofit retrofit;
    public static ApiClient instance;

    public ApiClient(boolean hasToken) {
        //创建okHttpClient
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .writeTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(30L, TimeUnit.SECONDS);

        // ApiInterceptor and the logging interceptor never run together; token clients rely on
        // ApiInterceptor's own request and response logging.
        if (hasToken) {
            builder.addInterceptor(new ApiInterceptor());
        } else {
            //拦截器打印日志信息
            HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    AppLogger.info("接口信息", message);
                }
            });

            mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(mLogInterceptor);
        }
        OkHttpClient httpClient = builder.build();
        //建立retrofit对象
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(JsonConverterFactory.create())
                .client(httpClient)
                .build();
    }

    /**
     * Does no caching: every call builds a new client and overwrites the static instance, and the
     * lock only serializes that assignment.
     */
    public static ApiClient getInstance(boolean hasToken) {
        synchronized (ApiClient.class) {
            instance = new ApiClient(hasToken);
            return instance;
        }
    }

    /**
     * 通过create，生成retrofitApiservice 的代理类
     */
    public <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
