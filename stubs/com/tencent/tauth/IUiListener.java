/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves; only the members
 * this app calls. No QQ client is reachable here: every share reports an error to its listener.
 */
package com.tencent.tauth;

/** Result of a QQ share. */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
