/*
 * Passes a web page's file chooser request on, either as a multi-URI callback with params or as a
 * single-URI callback with an accept type.
 */
package cn.teltaren.xxt.ui;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * 功能说明：web调用选择resources的接口
 */

public interface OpenFileChooserCallBack {
    void openFileChooserCallBack(ValueCallback<Uri[]> uploadMsg, WebChromeClient.FileChooserParams fileChooserParams);
    void openFileChooserCallBack(ValueCallback<Uri> uploadMsgs, String acceptType);
}
