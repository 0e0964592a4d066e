/*
 * Builds dynamic proxies over the interfaces that an object's class declares directly, and routes
 * each call through invoke. invoke reads only the delegate field. It hands the arguments and
 * method to an ArrayMethodCallback, makes the real call on delegate, then gives the method,
 * arguments and result to a MethodCallback and the arguments alone to an ObjectArrayCallback.
 */
package app.proxy;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import app.jsbridge.callback.ArrayMethodCallback;
import app.jsbridge.callback.MethodCallback;
import app.jsbridge.callback.ObjectArrayCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class PrimaryInvocationHandler implements InvocationHandler {

    private ResultCallback target;
    private ResultZipCallback delegate;
    /**
     * Static, so each createProxyWithClass call replaces this value for all handler instances.
     */
    private static Class targetClass;

    private PrimaryInvocationHandler() {
    }

    private PrimaryInvocationHandler(Object target) {
        this.target = (ResultCallback) target;
    }

    // The string argument only selects this overload
    private PrimaryInvocationHandler(Object target,String s) {
        this.delegate = (ResultZipCallback) target;
    }


    public static Object createProxy(Object object) {
        // Only interfaces declared directly on the object's class are proxied, not those inherited
        // from superclasses.
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(), new PrimaryInvocationHandler(object));
    }

    public static Object createDelegateProxy(Object object) {
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(), new PrimaryInvocationHandler(object,""));
    }

    public static Object createProxyWithClass(Object object, Class cls) {
        Object proxy = Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(), new PrimaryInvocationHandler(object));
        targetClass = cls;
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //第一次回调，args即是接口里的参数
        if (delegate instanceof ArrayMethodCallback) {
            ((ArrayMethodCallback) delegate).dispatch(args, method);
        }

        //第二次回调，方法拦截参数接口回调
        Object result = method.invoke(delegate, args);
        // This hook receives the value already returned, so it always runs after the real call.
        if (delegate instanceof MethodCallback) {
            ((MethodCallback) delegate).invoke(method, args, result);
        }

        //第三次回调，直接获取args
        if(delegate instanceof  ObjectArrayCallback) {
            ((ObjectArrayCallback) delegate).handle(args);
        }

        // The delegate's return value reaches the proxy's caller unchanged, while exceptions it
        // throws arrive wrapped by method.invoke.
        return result;
    }
}
