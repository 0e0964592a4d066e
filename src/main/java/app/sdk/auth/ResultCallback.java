/*
 * Carries a result code, message, request bundle and JSON back from a request.
 */
package app.sdk.auth;

import android.os.Bundle;

import org.json.JSONObject;

public interface ResultCallback {
    void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON);
}
