/*
 * A ResultCallback that also accepts a single result object.
 */
package app.jsbridge.callback;

import app.http.ResultCallback;

public interface ObjectCallback extends ResultCallback {

	void accept(Object result);
}
