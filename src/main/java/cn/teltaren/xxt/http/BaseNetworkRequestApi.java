/*
 * Holds one HttpRequester, taken from RequestRouter when the class loads, that every subclass
 * shares.
 */
package cn.teltaren.xxt.http;

import app.http.HttpRequester;
import app.request.RequestRouter;

/**
 * <p>
 * 网络请求基类，子类可以继承该类获取HttpRequester 实例对象
 *
 */
public class BaseNetworkRequestApi {
    public static HttpRequester httpRequest = RequestRouter.getInstance();
}
