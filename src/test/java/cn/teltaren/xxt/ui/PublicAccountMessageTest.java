package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** A public account's message: its page, and the favourite kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class PublicAccountMessageTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageCanBeKeptAsAFavourite() {
        Activity details = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(),
                PublicAccountMessDetailsActivity.class).putExtra("url", "http://127.0.0.1:18080/msg/5")
                .putExtra("title", "家长会通知").putExtra("id", "5"));
        assertEquals("http://127.0.0.1:18080/msg/5",
                shadowOf((WebView) details.findViewById(R.id.public_account_messdetails_webview)).getLastLoadedUrl());
        details.findViewById(R.id.title_image).performClick();
        ((PublicAccountMessDetailsActivity) details).popupWindow.getContentView()
                .findViewById(R.id.fujian_shouye_shoucang_id).performClick();
        AppDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        JSONObject favorite = server.store().records("favorite").get(0);
        assertEquals(5, favorite.getIntValue("id"));
        assertEquals(2001, favorite.getIntValue("userId"));
    }
}
