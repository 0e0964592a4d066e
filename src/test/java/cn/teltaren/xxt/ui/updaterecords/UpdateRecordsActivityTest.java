/*
 * Starts the version-log screen by its action, without a server, and reads the last URL its web
 * view loaded through the shadow. That URL must be the configured server address with the
 * version-log page path appended. Since nothing serves the request, only the computed address is
 * tested, not the page contents.
 */
package cn.teltaren.xxt.ui.updaterecords;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;

/** The version log page is taken from the configured server address, which carries its scheme. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecordsActivityTest {

    @Test
    public void theVersionLogLoadsFromTheConfiguredServer() {
        AppDriver.newProcess();
        Activity records = AppDriver.start(new Intent("cn.teltaren.xxt.UpdateRecordsActivity"));
        WebView page = records.findViewById(R.id.updateRecords_webview);
        assertEquals("http://127.0.0.1:18080/mobile/h5/version_log/index.html", shadowOf(page).getLastLoadedUrl());
    }
}
