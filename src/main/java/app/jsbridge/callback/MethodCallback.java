package app.jsbridge.callback;

import app.http.ResultCallback;

import java.lang.reflect.Method;

/**
 * Callback triggered with a reflected method and its resolved arguments.
 */
public interface MethodCallback extends ResultCallback {

	/**
	 * Handle the method along with its arguments and resolved result.
	 */
	void invoke(Method method, Object[] args, Object result);
}
