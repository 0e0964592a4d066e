/*
 * Checks that the class and school notice boards load their bundled index pages. It also checks
 * that they answer the page's parameter queries with the configured server context and the
 * signed-in user's id. A bare Store supplies only the sign-in, because the checks read what the
 * screens serve locally. The case also drives the board's native second-view call and back button
 * to check the new-message button's visibility.
 */
package cn.teltaren.xxt.ui.classnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.schoolnotice.QTSchoolNoticeListActivity;
import stubserver.Store;

/** The class and school notice boards: local pages that reach the server through the app's settings. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoardTest {

    @Test
    public void theBoardsLoadTheirPagesAndHandTheConfiguredServerToThem() throws Exception {
        AppDriver.newProcess();
        AppDriver.signIn(new Store(), "13800000001");
        QTClassNoticeListActivity board = (QTClassNoticeListActivity) AppDriver.start(
                new Intent("cn.teltaren.xxt.QTClassNoticeListActivity"));
        assertEquals("file:///android_asset/notice/index.html",
                shadowOf((WebView) board.findViewById(R.id.notice_webview)).getLastLoadedUrl());
        // ctx must be the configured base address, which is the path the page uses to reach the
        // server.
        assertEquals("http://127.0.0.1:18080/mobile3/", board.getParma("ctx"));
        assertEquals("1001", board.getParma("userId"));
        // The bundled page must pull in board.js; try-with-resources closes the asset stream.
        try (InputStream page = board.getAssets().open("notice/index.html")) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("board.js"));
        }

        // the page's second view hides "new"; back returns to the list and shows it to a teacher
        board.invokeNativeMethodByTag("/common/gotoSecondView");
        assertEquals(View.GONE, board.findViewById(R.id.notice_new_msg_btn).getVisibility());
        board.findViewById(R.id.notice_btn_back).performClick();
        // Visible again after back, as the signed-in user is a teacher.
        assertEquals(View.VISIBLE, board.findViewById(R.id.notice_new_msg_btn).getVisibility());

        QTSchoolNoticeListActivity school = (QTSchoolNoticeListActivity) AppDriver.start(
                new Intent("cn.teltaren.xxt.QTSchoolNoticeListActivity"));
        // The school board uses its own asset folder but the same ctx.
        assertEquals("file:///android_asset/notice_school/index.html",
                shadowOf((WebView) school.findViewById(R.id.notice_webview)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1:18080/mobile3/", school.getParma("ctx"));
    }
}
