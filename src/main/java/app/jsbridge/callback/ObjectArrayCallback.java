/*
 * A ResultCallback that also accepts an array of result objects.
 */
package app.jsbridge.callback;

import app.http.ResultCallback;

public interface ObjectArrayCallback extends ResultCallback {

	void handle(Object[] results);
}
