/*
 * Receives parsed replies; AsyncHttpUtil passes status 0 on success, 1 on failure.
 */
package app.http;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResultCallback {
    void onGetResult(String requestUrl, String interfaceName, JSONObject response, int status) throws JSONException;
}
