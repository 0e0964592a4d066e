/*
 * Exercises the points screens against a stub server whose seeded data gives user 2001 a balance
 * of 150 beans. Each change is checked by reading the beans and exchange records back from the
 * server's store. Most cases start a screen by its intent action after a direct sign-in, while
 * others go through the login screen or the home page. A case calls markOpened before signing in
 * when it needs a parent with a student record; without it, the sign-in tap leads to joining a
 * class instead.
 */
package cn.teltaren.xxt.ui.cents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import stubserver.StubServer;

/** The GD/GZ points centre (sign-in, tasks, details, gift store, giving, rules) and the JX points page. */
@RunWith(RobolectricTestRunner.class)
public class CentsCentreTest {

    private StubServer server;

    @Before
    public void startServer() {
        // Resets app state before each case so no earlier sign-in remains.
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    /** A parent with a student record: the account's business is opened, so the role has its level. */
    private void signInParent() {
        server.store().markOpened("13900000001");
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int beans(int userId) {
        // Reads the user's bean count from the server's seeded points object, keyed by the user id
        // as a string; a user with no entry there ends in a null pointer.
        return server.store().seededObject("cents").getJSONObject("users").getJSONObject(String.valueOf(userId)).getIntValue("beans");
    }

    private List<JSONObject> gifts(int userId) {
        List<JSONObject> mine = new ArrayList<>();
        // The exchange records hold other entries as well, so only this user's entries with a
        // giftId count, in stored order; get(0) is then the first gift.
        for (JSONObject r : server.store().records("centsExchanges")) {
            if (r.getIntValue("userId") == userId && r.containsKey("giftId")) {
                mine.add(r);
            }
        }
        return mine;
    }

    /** Taps the list's row i (after its header rows). */
    private static void tap(ListView list, int i) {
        // Headers come first, so gift i sits at i plus the header count, for example position 1
        // for gift 0 with one header; getChildAt uses the same index, which holds only while the
        // list is at its top with the rows laid out.
        int position = list.getHeaderViewsCount() + i;
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    @Test
    public void signingInAddsItsPointsAndTheNextVisitShowsItDone() {
        server.store().markOpened("13900000001");
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // nothing in the app starts the points centre (only the login it opens for a guest goes back to it): opened by its action as that login does
        Activity centre = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsMemberActivity"));
        // Both values come from the seeded data; waiting for them ensures the centre has loaded
        // before the sign-in tap.
        AppDriver.waitFor(() -> AppDriver.text(centre, R.id.centsNumber).contains("150") && AppDriver.text(centre, R.id.centsLevel).contains("LV4"), 10000);
        centre.findViewById(R.id.cents_qidao_tv).performClick();
        AppDriver.waitFor(() -> AppDriver.text(centre, R.id.centsNumber).contains("155"), 10000);
        // 155 = 150 + 5 for the day's sign-in, checked on the server as well as on screen.
        assertEquals(155, beans(2001));
        assertEquals("已连签1天", AppDriver.text(centre, R.id.cents_qidao_tv));

        // A new centre fetches the state again and shows the one-day streak; its tap leaves the
        // beans at 155, so a day is counted once.
        Activity again = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsMemberActivity"));
        AppDriver.waitFor(() -> "已连签1天".equals(AppDriver.text(again, R.id.cents_qidao_tv)), 10000);
        again.findViewById(R.id.cents_qidao_tv).performClick();
        assertEquals(155, beans(2001));
    }

    @Test
    public void dailyTasksAndDetailsShowTheSignIn() {
        signInParent();
        Activity centre = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsMemberActivity"));
        centre.findViewById(R.id.cents_qidao_tv).performClick();
        // The sign-in is confirmed on the server before moving on to the tasks.
        AppDriver.waitFor(() -> beans(2001) == 155, 10000);
        AppDriver.next(centre, 10000); // the first visit's hint
        centre.findViewById(R.id.cents_center).performClick();
        Activity gold = AppDriver.next(centre, 10000);
        ListView daily = ((PullToRefreshListView) gold.findViewById(R.id.onetasks_listview)).getRefreshableView();
        // today's points, and the two daily tasks (sign-in, class posts)
        AppDriver.waitFor(() -> "5".equals(AppDriver.text(gold, R.id.real_result)) && AppDriver.items(daily).getCount() == 2, 10000);

        gold.findViewById(R.id.cents_gold_detail).performClick();
        Activity details = AppDriver.next(gold, 10000);
        // The details list must show the +5 sign-in entry and the new total of 155.
        AppDriver.waitFor(() -> AppDriver.texts(details).contains("+5"), 10000);
        assertTrue(AppDriver.texts(details).contains("155"));
    }

    @Test
    public void theGiftStoreExchangesAGiftAndOpensTheRecords() {
        signInParent();
        // The user's 150 points are handed in as an extra, and the store judges each gift against
        // them.
        Activity store = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsExchangeActivity").putExtra("centsNumber", 150));
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.prize_exchange_listview)).getRefreshableView();
        BaseListAdapter<?> gifts = (BaseListAdapter<?>) AppDriver.items(list);
        // Gifts arrive from the server, so the wait is on the adapter's items rather than on row
        // views.
        AppDriver.waitFor(() -> gifts.getItems().size() == 2, 10000);
        tap(list, 0);
        Activity detail = AppDriver.next(store, 10000);
        assertEquals("电影票", AppDriver.text(detail, R.id.tv_gift_title));
        detail.findViewById(R.id.btn_exchange).performClick();
        Activity records = AppDriver.next(detail, 10000);
        assertTrue(records instanceof GDCentsRecordActivity);
        // 50 = 150 − 100 for the gift; the exchange is also stored on the server under the gift's
        // title.
        assertEquals(50, beans(2001));
        assertEquals("电影票", gifts(2001).get(0).getString("title"));
    }

    @Test
    public void aGiftBeyondThePointsOffersEarningInstead() {
        signInParent();
        Intent intent = new Intent("cn.teltaren.xxt.GDCentsExchangeActivity").putExtra("centsNumber", 150);
        Activity store = AppDriver.start(intent);
        ListView list = ((PullToRefreshListView) store.findViewById(R.id.prize_exchange_listview)).getRefreshableView();
        BaseListAdapter<?> gifts = (BaseListAdapter<?>) AppDriver.items(list);
        AppDriver.waitFor(() -> gifts.getItems().size() == 2, 10000);
        // The second gift costs more than 150, so its detail shows the earn-more button and hides
        // the exchange buttons.
        tap(list, 1);
        Activity detail = AppDriver.next(store, 10000);
        assertEquals("平板电脑", AppDriver.text(detail, R.id.tv_gift_title));
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.btn_make_more).getVisibility());
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.ll_btn).getVisibility());
    }

    @Test
    public void givingAGiftToAPhoneTakesTheSmsCode() throws Exception {
        signInParent();
        Activity give = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsGivenActivity")
                .putExtra("giftid", 1).putExtra("centsNeed", 100).putExtra("title", "电影票"));
        ((EditText) give.findViewById(R.id.et_phone_number)).setText("13900000003");
        give.findViewById(R.id.btn_GetVerifictionCode).performClick();
        AppDriver.waitFor(() -> "验证码已发送,请查看您的手机!".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // the SMS to one's own phone carries the code
        ((EditText) give.findViewById(R.id.et_VerifictionCode)).setText(server.store().sendSmsCode("13900000001"));
        give.findViewById(R.id.btn_confirm_given).performClick();
        // The beans drop by the 100 the gift needs, from 150 to 50, and the stored exchange
        // carries the friend's phone.
        AppDriver.waitFor(() -> beans(2001) == 50, 10000);
        assertEquals("13900000003", gifts(2001).get(0).getString("friendPhone"));
        // the code button's countdown holds the shared AsyncTask thread until it counts past 0, which
        // this test's looper no longer does once it ends: end it as the 60 seconds would
        Field remaining = GDCentsGivenActivity.class.getDeclaredField("countdownRemaining");
        remaining.setAccessible(true);
        remaining.setInt(give, -1);
    }

    @Test
    public void theHomesPointsToolAndTheRulesList() {
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // The home's tools load from the server, so the lookup by label is retried until the tool
        // appears.
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "成长值") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "成长值"));
        Activity jx = AppDriver.next(home, 10000);
        // The JX page shows the same 150 total and lists the earning rules from the server.
        AppDriver.waitFor(() -> AppDriver.text(jx, R.id.cents_total_jifen_id).equals("150"), 10000);
        assertTrue(AppDriver.texts(jx).toString(), AppDriver.texts(jx).contains("邀请好友注册可得20金豆"));
        assertTrue(AppDriver.texts(jx).toString(), AppDriver.texts(jx).contains("上传班级相册"));

        // the points centre's rules button opens it only in the GZ package: opened by its action
        Activity rules = AppDriver.start(new Intent("cn.teltaren.xxt.CentsPrincipleActivity"));
        ListView list = ((PullToRefreshListView) rules.findViewById(R.id.cents_principle_listview)).getRefreshableView();
        BaseListAdapter<?> principles = (BaseListAdapter<?>) AppDriver.items(list);
        // Passes once both seeded rules have loaded.
        AppDriver.waitFor(() -> principles.getItems().size() == 2, 10000);
    }

    @Test
    public void aParentWithoutAStudentRecordIsAskedToJoinAClassInsteadOfSigningIn() {
        // Signed in without markOpened, so the parent has no student record.
        AppDriver.signIn(server.store(), "13900000001");
        Activity centre = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsMemberActivity"));
        centre.findViewById(R.id.cents_qidao_tv).performClick();
        // The sign-in tap shows a dialog instead of reaching the server; its submit starts the
        // join-class screen, and the beans stay at 150.
        Dialog join = ShadowDialog.getLatestDialog();
        join.findViewById(R.id.public_exit_submit).performClick();
        assertEquals("cn.teltaren.xxt.JoinClassActivity", shadowOf(centre).getNextStartedActivity().getAction());
        assertEquals(150, beans(2001));
    }

    @Test
    public void pullingTheExchangeRecordsDownEndsItsRefresh() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        Activity store = AppDriver.start(new Intent("cn.teltaren.xxt.GDCentsExchangeActivity").putExtra("centsNumber", 150));
        AppDriver.tap(store.findViewById(R.id.exchange_record));
        Activity records = AppDriver.next(store, 10000);
        PullToRefreshListView pull = records.findViewById(R.id.prize_record_listview);
        // The drag is only done once the records list is on screen.
        AppDriver.waitFor(pull::isShown, 5000);
        // the user pulls the list down past its header and lets go
        AppDriver.drag(pull, false);
        // The header shows while the list refreshes; the wait checks that the refresh ends and
        // hides it again.
        assertTrue(pull.isHeaderShown());
        AppDriver.waitFor(() -> !pull.isHeaderShown(), 10000);
    }
}
