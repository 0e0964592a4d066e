/*
 * Opens the favourite dialog for a signed-in parent with an item's id, title, type and URL. It
 * picks the third growth-tree category and saves, then checks the toast and the record the server
 * stored under "favourites".
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Saving an item to the growth tree (50006) in the chosen category. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteDialogActivityTest {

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
    public void theItemIsSavedInTheChosenCategory() {
        // The component is set by package and class name, and the extras describe item 77 with
        // type 2.
        Activity dialog = AppDriver.start(new Intent().setClassName("cn.teltaren.xxt", FavoriteDialogActivity.class.getName())
                .putExtra("id", "77").putExtra("title", "运动会照片").putExtra("type", 2).putExtra("url", "http://127.0.0.1:18080/p/77"));
        // The rb_tree_3 button corresponds to tagId 3 in the stored record.
        dialog.findViewById(R.id.rb_tree_3).performClick();
        dialog.findViewById(R.id.favorite_save_btn).performClick();
        AppDriver.waitFor(dialog::isFinishing, 10000);
        assertEquals("成功收藏到成长树", ShadowToast.getTextOfLatestToast());

        // The first favourites record holds the chosen tag, the item id, and userId 2001 of the
        // signed-in parent.
        JSONObject saved = server.store().records("favourites").get(0);
        assertEquals(3, saved.getIntValue("tagId"));
        assertEquals("77", saved.getString("infoId"));
        assertEquals(2001, saved.getIntValue("userId"));
        assertTrue(saved.getString("url").endsWith("/p/77"));
    }
}
