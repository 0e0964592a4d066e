/*
 * Receives the final result JSON, which AuthHelper posts on the main thread.
 */
package app.sdk.auth;

import org.json.JSONObject;

public interface TokenListener {
    /**
     * @param obj 请求结果
     */
    void onGetTokenComplete(JSONObject obj);
}
