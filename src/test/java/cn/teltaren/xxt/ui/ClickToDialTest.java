package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import stubserver.StubServer;

/** Click-to-dial: the server places the call and counts the minutes left. */
@RunWith(RobolectricTestRunner.class)
public class ClickToDialTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        ContactsCache.getInstance().setCheckedGroups(null);
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The contacts picker leaves the ticked contacts in the cache, in their groups. */
    private static ContactsInformation pick(String name, String phone) {
        ContactsInformation contact = new ContactsInformation();
        contact.setName(name);
        contact.setPhone(phone);
        contact.setCheck(true);
        ContactsGroups group = new ContactsGroups();
        group.setContactsGroupsList(new ArrayList<>(List.of(contact)));
        ContactsCache.getInstance().setCheckedGroups(new ArrayList<>(List.of(group)));
        return contact;
    }

    @Test
    public void aTeacherConfirmsAndTheServerCallsTheParent() {
        AppDriver.signIn(server.store(), "13800000001");
        ContactsInformation parent = pick("刘洋家长", "13900000002");
        Activity confirm = AppDriver.start(new Intent("cn.teltaren.xxt.ConfirmCTDCallActivity").putExtra("object", parent));
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.ctd_call_time_content)).getText().toString()
                .contains("已用CTD免费通话时长0分钟,剩余时长100分钟"));

        dialog.findViewById(R.id.call_ctd).performClick();
        AppDriver.next(confirm, 5000);
        AppDriver.waitFor(() -> !server.store().records("ctdCall").isEmpty(), 5000);
        JSONObject call = server.store().records("ctdCall").get(0);
        assertEquals("13900000002", call.getString("ctds"));
        AppDriver.waitFor(() -> "系统正在为您接通电话，请注意接听".equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    @Test
    public void withNobodyPickedNoCallIsPlaced() {
        AppDriver.signIn(server.store(), "13800000001");
        ContactsCache.getInstance().setCheckedGroups(new ArrayList<>());
        AppDriver.start(new Intent("cn.teltaren.xxt.GdCtdPhoneActivity"));
        assertEquals("拨打电话或接收电话人电话不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().records("ctdCall").isEmpty());
    }

    @Test
    public void theCallScreenHasTheServerCallTheContactItOpensWith() {
        AppDriver.signIn(server.store(), "13800000001");
        ContactsInformation parent = new ContactsInformation();
        parent.setId(2002);
        parent.setName("刘洋家长");
        parent.setPhone("13900000002");
        Activity call = AppDriver.start(new Intent("cn.teltaren.xxt.CTDActivity").putExtra("object", parent));
        AppDriver.waitFor(() -> !server.store().records("ctdCall").isEmpty(), 5000);
        assertEquals("13900000002", server.store().records("ctdCall").get(0).getString("ctds"));
        AppDriver.waitFor(() -> "系统正在为您接通电话，请注意接听".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("刘洋家长  13900000002", ((TextView) ((android.widget.ListView) call.findViewById(R.id.listview))
                .getAdapter().getView(0, null, null)).getText().toString());
    }
}
