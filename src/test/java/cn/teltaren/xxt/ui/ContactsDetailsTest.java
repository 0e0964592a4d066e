package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** The old details screen as the cents task "complete my profile" opens it, and the free user's public-account row. */
@RunWith(RobolectricTestRunner.class)
public class ContactsDetailsTest {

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
    public void theProfileTaskShowsTheParentHerOwnDetails() {
        // as CentMainActivity's task S100027 starts it
        Activity details = AppDriver.start(new Intent("cn.teltaren.xxt.ContactsDetailsActivity")
                .putExtra("details", "").putExtra("type", "1").putExtra("isChangePhone", 0));
        assertEquals("我的资料", ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals("张明家长", ((TextView) details.findViewById(R.id.studentParents)).getText().toString());
        assertEquals("张明", ((TextView) details.findViewById(R.id.studentsName)).getText().toString());
        assertEquals("20230101", ((TextView) details.findViewById(R.id.stuNumber)).getText().toString());
    }

    @Test
    public void theFreeUsersPublicAccountRowOpensTheAccounts() {
        Activity free = AppDriver.start(new Intent(BaseApplication.getAppContext(), GroupContactsFreeUserActivity.class));
        AppDriver.tap(free.findViewById(R.id.name));
        Activity accounts = AppDriver.next(free, 5000);
        assertEquals(PublicAccountActivity.class, accounts.getClass());
        assertEquals(22, accounts.getIntent().getIntExtra("groupType", 0));
    }
}
