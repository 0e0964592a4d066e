/*
 * A ResultCallback that also takes an argument array with its reflected Method.
 */
package app.jsbridge.callback;

import app.http.ResultCallback;

import java.lang.reflect.Method;

public interface ArrayMethodCallback extends ResultCallback {

	void dispatch(Object[] args, Method method);
}
