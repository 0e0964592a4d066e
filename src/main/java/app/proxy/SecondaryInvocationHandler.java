/*
 * Builds dynamic proxies whose calls run on the wrapped target object, with hooks before and after
 * each call. invoke first hands the arguments and method to the target if it is an
 * ArrayMethodCallback, then makes the real call. After that it passes the method, arguments and
 * result to a MethodCallback and the arguments alone to an ObjectArrayCallback. createProxy stores
 * the object as target and proxies the interfaces of its whole superclass chain.
 */
package app.proxy;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import app.jsbridge.callback.ArrayMethodCallback;
import app.jsbridge.callback.MethodCallback;
import app.jsbridge.callback.ObjectArrayCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class SecondaryInvocationHandler implements InvocationHandler {

    private ResultCallback target;
    private ResultZipCallback delegate;
    /**
     * Static, so each createProxyWithClass call replaces this value for all handler instances.
     */
    private static Class targetClass;

    private SecondaryInvocationHandler() {
    }

    private SecondaryInvocationHandler(Object target) {
        this.target = (ResultCallback) target;
    }

    // The string argument only selects this overload
    private SecondaryInvocationHandler(Object target,String s) {
        this.delegate = (ResultZipCallback) target;
    }


    public static Object createProxy(Object object) {
        // The proxy implements every interface of the object's class and of its superclasses.
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), allInterfaces(object.getClass()), new SecondaryInvocationHandler(object));
    }

    /**
     * Walks from the class up to Object, collecting directly declared interfaces. The
     * LinkedHashSet drops duplicates, which Proxy rejects, and keeps their order. For example, a
     * class implementing A whose superclass also implements A yields A once.
     */
    private static Class<?>[] allInterfaces(Class<?> c) {
        Set<Class<?>> set = new LinkedHashSet<Class<?>>();
        for (; c != null; c = c.getSuperclass()) {
            Collections.addAll(set, c.getInterfaces());
        }
        return set.toArray(new Class<?>[0]);
    }

    public static Object createDelegateProxy(Object object) {
        // Stores the object as delegate and proxies only the interfaces its class declares
        // directly.
        return Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(), new SecondaryInvocationHandler(object,""));
    }

    public static Object createProxyWithClass(Object object, Class cls) {
        Object proxy = Proxy.newProxyInstance(object.getClass().getClassLoader(), object.getClass().getInterfaces(), new SecondaryInvocationHandler(object));
        targetClass = cls;
        return proxy;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        //第一次回调，args即是接口里的参数
        if (target instanceof ArrayMethodCallback) {
            ((ArrayMethodCallback) target).dispatch(args, method);
        }

        //第二次回调，方法拦截参数接口回调
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Rethrows the target's own exception rather than the reflective wrapper. A checked
            // exception that the interface method does not declare still reaches callers as
            // UndeclaredThrowableException.
            throw e.getCause();
        }
        if (target instanceof MethodCallback) {
            ((MethodCallback) target).invoke(method, args, result);
        }

        //第三次回调，直接获取args
        if(target instanceof  ObjectArrayCallback) {
            ((ObjectArrayCallback) target).handle(args);
        }

        // The target's return value goes back unchanged, after both post-call hooks have run.
        return result;
    }
}
