/*
 * Starts the activities list by its intent action with a signed-in parent and checks that two
 * activities load, with the first row's title and date range. Tapping that row must open a page
 * whose url carries a token query parameter, matched by pattern because the server issues the
 * token.
 */
package cn.teltaren.xxt.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Activities (100734): the list, and a row that needs the user's token (100825) opens its page with it. */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {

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
    public void anActivityNeedingATokenOpensItsPageWithTheServersToken() {
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.ActionActivity"));
        RecyclerView rows = list.findViewById(R.id.rv_RecyclerView);
        // The RecyclerView lays out rows only after the server answers, so the wait is on its
        // child views.
        AppDriver.waitFor(() -> rows.getChildCount() > 0, 10000);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.tv_action_title)).getText().toString().startsWith("亲子阅读月"));
        assertEquals("活动时间:2026-12-01-2026-12-31",
                ((TextView) rows.getChildAt(0).findViewById(R.id.tv_action_date)).getText().toString());

        rows.getChildAt(0).performClick();
        // Waits up to ten seconds for the screen the row opens, since the token comes from the
        // server first.
        Activity page = AppDriver.next(list, 10000);
        String url = page.getIntent().getStringExtra("url");
        // Escaped dots and the question mark match literally; the \w+ part accepts any token made
        // of word characters.
        assertTrue(url, url.matches("http://127\\.0\\.0\\.1:18080/act/1\\?token=\\w+"));
        assertEquals("亲子阅读月", page.getIntent().getStringExtra("title"));
    }
}
