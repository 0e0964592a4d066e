/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves; only the members
 * this app calls. No QQ client is reachable here: every share reports an error to its listener.
 */
package com.tencent.tauth;

/** Error reported to an IUiListener. */
public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
