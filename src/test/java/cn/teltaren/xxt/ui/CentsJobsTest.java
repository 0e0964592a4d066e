/*
 * Exercises the points and gifts screens against a stub server whose store seeds bean balances,
 * goods, tasks, privileges and rewards, and records each exchange, gift and reward claim. Each
 * test starts a fresh app process and the server, then signs a user in or logs in through the UI.
 * It opens a screen by class with the extras its callers pass, and waits for the screen's texts or
 * for the store to change. Balances are read straight from the seeded cents object and exchange
 * records are filtered by user id, so the asserts check what the server kept and not only what the
 * screen shows.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.AsyncHttpUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Good;
import cn.teltaren.xxt.bean.Reward;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.view.NoScrollGridView;
import cn.teltaren.xxt.view.NoScrollListView;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import stubserver.StubServer;

/** Points and gifts: points home, tasks, history, rules, goods and their exchange or gift, privileges, rewards. */
@RunWith(RobolectricTestRunner.class)
public class CentsJobsTest {

    /**
     * Started before and stopped after every test, so each test begins from the seeded store.
     */
    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int beans(int userId) {
        // Reads the live balance from the store's seeded cents data, keyed by the user id as text.
        // The exchange tests watch this number fall, for example from 150 to 50 for a good that
        // costs 100.
        return server.store().seededObject("cents").getJSONObject("users").getJSONObject(String.valueOf(userId)).getIntValue("beans");
    }

    private List<JSONObject> records(int userId) {
        // Keeps, in the store's order, the centsExchanges records whose userId matches. An empty
        // list means the user has no exchange, given good or received good.
        List<JSONObject> mine = new java.util.ArrayList<>();
        for (JSONObject r : server.store().records("centsExchanges")) {
            if (r.getIntValue("userId") == userId) {
                mine.add(r);
            }
        }
        return mine;
    }

    private static Activity screen(Class<? extends Activity> type, Intent extras) {
        // setClass makes the given intent explicit for the screen's class and keeps the extras
        // already on it.
        return AppDriver.start(extras.setClass(RuntimeEnvironment.getApplication(), type));
    }

    private static void clickDialogButton(int id) {
        // Acts on whichever dialog was shown last, so it has to be called right after the click
        // that opens the dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    private static void waitForToast(String text) {
        // Compares the whole toast text, so the expected string has to match exactly.
        AppDriver.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
    }

    /**
     * Builds a Good with only the id, title and bean cost, the fields the give screen is handed
     * here.
     */
    private static Good good(String goodId, String title, int need) {
        Good good = new Good();
        good.setGoodId(goodId);
        good.setTitle(title);
        good.setActualCentNeed(need);
        return good;
    }

    @Test
    public void pointsHomeShowsBeansLevelTrialDaysTasksPrivilegesAndGoods() {
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        // nothing in the app starts the points home (its one caller, the guide GuideActivity1, is started by nothing): opened as the guide does
        Activity home = screen(CentMainActivity.class, new Intent().putExtra(CentMainActivity.IS_REFRESH, true));
        NoScrollListView goods = home.findViewById(R.id.rl_recommend_goods);
        NoScrollGridView privileges = home.findViewById(R.id.rv_privilege);
        // Goods and privileges load separately, so both adapters are waited for before any assert.
        AppDriver.waitFor(() -> goods.getAdapter().getCount() > 0 && privileges.getAdapter().getCount() > 0, 10000);
        // 150 is this parent's seeded balance, the same figure the history and exchange tests
        // start from.
        assertEquals("150", AppDriver.text(home, R.id.tv_cent_num));
        assertEquals("LV4", AppDriver.text(home, R.id.tv_growth_level));
        // Checks only that 12 appears in the trial-days text, not its wording.
        assertTrue(AppDriver.text(home, R.id.tv_experience_time).contains("12"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.tv_to_vip).getVisibility());
        assertEquals(3, ((NoScrollGridView) home.findViewById(R.id.rv_task)).getAdapter().getCount());
        assertEquals(2, goods.getAdapter().getCount());
        assertEquals(3, privileges.getAdapter().getCount());
    }

    @Test
    public void aDoneTaskAddsItsPointsOnceADay() {
        AppDriver.signIn(server.store(), "13800000001");
        // Posts the same homework twice. The task pays once a day, so the balance should include
        // that task's points only once.
        for (int i = 0; i < 2; i++) {
            // Each post starts from the app info parameters for 10069 and adds the homework
            // fields. lastDt lies one day ahead, 86400000 ms.
            Map<String, Object> params = new HashMap<>(ShareData.getInstance().getAppInfo("10069"));
            params.put("content", "背诵课文");
            params.put("classIds", "310101");
            params.put("subjectId", "1");
            params.put("lastDt", String.valueOf(System.currentTimeMillis() + 86400000L));
            boolean[] answered = new boolean[1];
            AsyncHttpUtil.post(RuntimeEnvironment.getApplication(), URLHelper.HOMEWORK_URL, params,
                    (url, cmd, json, status) -> answered[0] = true);
            AppDriver.waitFor(() -> answered[0], 10000);
        }
        // 210 is the teacher's balance after a single award for the task.
        assertEquals(210, beans(1001));

        Activity earn = screen(GainCentActivity.class, new Intent());
        AppDriver.waitFor(() -> AppDriver.texts(earn).contains("布置作业"), 10000);
        List<String> texts = AppDriver.texts(earn);
        // On the earn screen the status text comes just before the task name, so the text one
        // place before 布置作业 must read 已完成.
        assertEquals("已完成", texts.get(texts.indexOf("布置作业") - 1));
    }

    @Test
    public void beanHistoryListsTheLedgerNewestFirst() {
        AppDriver.signIn(server.store(), "13900000001");
        // type_page 2 opens the detail screen as the bean history.
        Activity history = screen(CentDetailActivity.class, new Intent().putExtra("type_page", 2));
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.lv_cent_detail)).getRefreshableView();
        // Waits for both a ledger entry and the remaining balance, so the list and its header have
        // both loaded.
        AppDriver.waitFor(() -> AppDriver.texts(history).contains("完善个人资料")
                && AppDriver.text(history, R.id.tv_cent_remain_count).contains("150"), 10000);
        List<String> texts = AppDriver.texts(history);
        // Newest first means 上传班级相册 is listed above 完善个人资料, so its index is lower.
        assertTrue(texts.toString(), texts.indexOf("上传班级相册") < texts.indexOf("完善个人资料"));
    }

    @Test
    public void pullingUpAnEmptyBeanHistoryEndsThePull() {
        // the teacher has earned and spent no beans yet
        AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        Activity history = screen(CentDetailActivity.class, new Intent().putExtra("type_page", 2));
        PullToRefreshListView pull = history.findViewById(R.id.lv_cent_detail);
        // Lets the first load, which returns nothing, finish before the rows are counted.
        AppDriver.settle(10000);
        assertEquals(0, AppDriver.items(pull.getRefreshableView()).getCount());
        // A pull up to load more. With nothing to load, the footer must not stay shown afterwards.
        AppDriver.drag(pull, true);
        AppDriver.settle(10000);
        assertFalse(pull.isFooterShown());
    }

    @Test
    public void gainRulesListDailyThenSpecialTasks() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity rules = screen(CentRuleActivity.class, new Intent());
        RecyclerView list = rules.findViewById(R.id.rv_everyday_task);
        // two section labels and the parent's three tasks (two daily, one special)
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5, 10000);
        assertTrue(AppDriver.texts(rules).contains("每日任务"));
    }

    @Test
    public void exchangingAGoodTakesItsBeansAndListsTheRecord() {
        AppDriver.signIn(server.store(), "13900000001");
        // type_page 3 shows the goods, and count_cent gives the screen the balance to show.
        Activity shop = screen(CentDetailActivity.class, new Intent().putExtra("type_page", 3).putExtra("count_cent", 150));
        ListView list = ((PullToRefreshListView) shop.findViewById(R.id.lv_cent_detail)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.texts(shop).contains("10元话费"), 10000);
        // Clicks child and position 1, the row after the list's first one.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity detail = AppDriver.next(shop, 10000);
        AppDriver.waitFor(() -> AppDriver.text(detail, R.id.tv_gift_title).equals("10元话费"), 10000);
        detail.findViewById(R.id.btn_exchange).performClick();
        clickDialogButton(R.id.public_updata_submit);
        // 150 minus the good's 100 leaves 50. The single record's status 0 is its state right
        // after exchange, and later tests see it become 1 when given and 2 when used.
        AppDriver.waitFor(() -> beans(2001) == 50, 10000);
        assertEquals(1, records(2001).size());
        assertEquals(0, records(2001).get(0).getIntValue("status"));

        Activity exchanged = screen(ExchangedRecordActivity.class, new Intent());
        AppDriver.waitFor(() -> AppDriver.texts(exchanged).contains("10元话费"), 10000);
    }

    @Test
    public void pullingUpAnEmptyExchangeRecordEndsThePull() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity exchanged = screen(ExchangedRecordActivity.class, new Intent());
        PullToRefreshListView pull = exchanged.findViewById(R.id.lv_exchanged_record);
        AppDriver.settle(10000);
        assertEquals(0, AppDriver.items(pull.getRefreshableView()).getCount());
        // nothing exchanged yet: the user pulls the list up and lets go
        AppDriver.drag(pull, true);
        AppDriver.settle(10000);
        assertFalse(pull.isFooterShown());
    }

    @Test
    public void anExchangeShortOfBeansIsRefusedAndAnEndedGoodCannotBeExchanged() {
        AppDriver.signIn(server.store(), "13900000002");
        // the balance the screen was given is out of date: the server still counts 30 beans
        Activity detail = screen(ExchangeGoodsActivity.class, new Intent().putExtra("id_java_bean", "g1").putExtra("count_cent", 500));
        AppDriver.waitFor(() -> AppDriver.text(detail, R.id.tv_gift_title).equals("10元话费"), 10000);
        detail.findViewById(R.id.btn_exchange).performClick();
        clickDialogButton(R.id.public_updata_submit);
        waitForToast("金豆不足");
        // The balance and records are unchanged, so the refused exchange left nothing on the
        // server.
        assertEquals(30, beans(2002));
        assertTrue(records(2002).isEmpty());

        // For the ended good g3 the screen hides the exchange buttons and shows the 已抢光 label in
        // their place.
        Activity soldOut = screen(ExchangeGoodsActivity.class, new Intent().putExtra("id_java_bean", "g3").putExtra("count_cent", 500));
        AppDriver.waitFor(() -> AppDriver.text(soldOut, R.id.tv_gift_title).equals("亲子读物"), 10000);
        assertEquals(View.VISIBLE, soldOut.findViewById(R.id.btn_time).getVisibility());
        assertEquals(View.GONE, soldOut.findViewById(R.id.ll_btn).getVisibility());
        assertEquals("已抢光", AppDriver.text(soldOut, R.id.btn_time));
    }

    private Activity giveScreen(String phone) {
        // from_type 1 hands the give screen a Good. The reward test below uses from_type 3 with a
        // Reward.
        Activity give = screen(GivenGoodsActivity.class, new Intent().putExtra("from_type", 1)
                .putExtra("java_bean", good("g1", "10元话费", 100)));
        ((EditText) give.findViewById(R.id.et_phone_number)).setText(phone);
        AppDriver.tap(give.findViewById(R.id.btn_gain_code));
        // Returns only after the code-sent toast appears, so callers can read the code from the
        // store afterwards.
        waitForToast("验证码已发送，请注意查收");
        return give;
    }

    @Test
    public void givingAGoodSendsItToTheFriendWithTheSmsCode() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity give = giveScreen("13900000003");
        // the SMS to one's own phone carries the code
        String code = server.store().sendSmsCode("13900000001");
        ((EditText) give.findViewById(R.id.et_VerifictionCode)).setText(code);
        // Confirming gives the good. The giver's record moves to status 1, and the friend's side
        // gets records of its own.
        give.findViewById(R.id.btn_confirm).performClick();
        // Giving costs beans just as exchanging does: 150 minus 100 leaves 50.
        AppDriver.waitFor(() -> beans(2001) == 50, 10000);
        assertEquals(1, records(2001).get(0).getIntValue("status"));
        assertEquals(1, records(2003).size());
        assertEquals(1, records(2004).size());
        assertEquals("10元话费", records(2003).get(0).getString("title"));
    }

    @Test
    public void aWrongSmsCodeGivesNothing() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity give = giveScreen("13900000003");
        String code = server.store().sendSmsCode("13900000001");
        ((EditText) give.findViewById(R.id.et_VerifictionCode)).setText(code.equals("000000") ? "111111" : "000000");
        give.findViewById(R.id.btn_confirm).performClick();
        waitForToast("验证码错误");
        // 150 is left, so the refused gift took no beans.
        assertEquals(150, beans(2001));
        assertTrue(records(2003).isEmpty());
    }

    private static Activity privileges() {
        // Opens the screen at current_level 1 and waits for four privileges with at least one row
        // laid out before the first row is tapped.
        Activity screen = screen(MyPrivilegeActivity.class, new Intent().putExtra("current_level", 1));
        RecyclerView rows = screen.findViewById(R.id.rv_privilege);
        AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 4 && rows.getChildCount() > 0, 10000);
        rows.getChildAt(0).performClick();
        return screen;
    }

    @Test
    public void privilegesOpenOnlyOnAnOpenedAccount() {
        AppDriver.signIn(server.store(), "13900000002");
        Activity closed = privileges();
        AppDriver.waitFor(() -> true, 0);
        // On an account that is not opened, tapping the privilege starts nothing.
        assertEquals(null, shadowOf(closed).getNextStartedActivity());

        // The account is changed on the server, and the privileges screen is opened again to pick
        // up the change.
        server.store().markOpened("13900000002");
        Activity page = AppDriver.next(privileges(), 10000);
        WebView web = page.findViewById(R.id.webview);
        // The privilege opens a browser on its own page on the stub.
        AppDriver.waitFor(() -> "http://127.0.0.1:18080/site/cp/1".equals(shadowOf(web).getLastLoadedUrl()), 10000);
    }

    @Test
    public void claimingARewardMarksItGained() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity list = AppDriver.start(new Intent("cn.teltaren.xxt.GiftListActivity"));
        RecyclerView rows = list.findViewById(R.id.rv_RecyclerView);
        AppDriver.waitFor(() -> rows.getAdapter().getItemCount() == 2 && rows.getChildCount() > 0, 10000);
        rows.getChildAt(0).performClick();
        Activity detail = AppDriver.next(list, 10000);
        assertEquals("阅读之星", AppDriver.text(detail, R.id.tv_gift_name));
        detail.findViewById(R.id.btn_exchange).performClick();
        // rewardStatus 2 on the first reward record marks it as gained.
        AppDriver.waitFor(() -> server.store().records("centsRewards").get(0).getIntValue("rewardStatus") == 2, 10000);
    }

    @Test
    public void anExchangedGoodIsUsedOnce() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity detail = screen(ExchangeGoodsActivity.class, new Intent().putExtra("id_java_bean", "g1").putExtra("count_cent", 150));
        AppDriver.waitFor(() -> AppDriver.text(detail, R.id.tv_gift_title).equals("10元话费"), 10000);
        detail.findViewById(R.id.btn_exchange).performClick();
        clickDialogButton(R.id.public_updata_submit);
        AppDriver.waitFor(() -> !records(2001).isEmpty(), 10000);
        // Waits for the success dialog that follows the confirm dialog, checking its content text,
        // before pressing its submit button.
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_content) != null
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_content)).getText().toString().startsWith("兑换成功"), 10000);
        clickDialogButton(R.id.public_updata_submit);
        // Submitting the success dialog leads to the exchanged-record list.
        Activity exchanged = AppDriver.next(detail, 10000);
        ListView rows = ((PullToRefreshListView) exchanged.findViewById(R.id.lv_exchanged_record)).getRefreshableView();
        AppDriver.waitFor(() -> AppDriver.texts(exchanged).contains("10元话费"), 10000);
        rows.performItemClick(rows.getChildAt(1), 1, 0);
        Activity record = AppDriver.next(exchanged, 10000);
        AppDriver.waitFor(() -> AppDriver.text(record, R.id.tv_gift_title).equals("10元话费"), 10000);
        record.findViewById(R.id.btn_use).performClick();
        // Using the good moves its record to status 2.
        AppDriver.waitFor(() -> records(2001).get(0).getIntValue("status") == 2, 10000);

        // Reopened from the record id with state_exchanged_good 0, the screen still offers use,
        // but the server refuses a second use.
        Activity again = screen(ExchangeGoodsActivity.class, new Intent().putExtra("id_java_bean", records(2001).get(0).getString("recordId"))
                .putExtra("state_exchanged_good", 0));
        AppDriver.waitFor(() -> AppDriver.text(again, R.id.tv_gift_title).equals("10元话费"), 10000);
        again.findViewById(R.id.btn_use).performClick();
        waitForToast("该商品已使用或已转赠");
    }

    @Test
    public void givingARewardPassesItToTheFriend() {
        AppDriver.signIn(server.store(), "13900000001");
        // The ids match the store's first reward record. Status 1 is also the status the friend's
        // new record is expected to get.
        Reward reward = new Reward();
        reward.setRewardId(11);
        reward.setUserRewardId(1);
        reward.setRewardName("阅读之星");
        reward.setRewardStatus(1);
        Activity give = screen(GivenGoodsActivity.class, new Intent().putExtra("from_type", 3).putExtra("java_bean", reward));
        ((EditText) give.findViewById(R.id.et_phone_number)).setText("13900000003");
        AppDriver.tap(give.findViewById(R.id.btn_gain_code));
        waitForToast("验证码已发送，请注意查收");
        ((EditText) give.findViewById(R.id.et_VerifictionCode)).setText(server.store().sendSmsCode("13900000001"));
        give.findViewById(R.id.btn_confirm).performClick();
        // The give screen finishes once the server accepts the gift, so that is waited for before
        // the records are read.
        AppDriver.waitFor(give::isFinishing, 10000);
        List<JSONObject> rewards = server.store().records("centsRewards");
        // After giving, the giver's record is at 3 and a third record exists for user 2003 at
        // status 1.
        assertEquals(3, rewards.get(0).getIntValue("rewardStatus"));
        assertEquals(2003, rewards.get(2).getIntValue("userId"));
        assertEquals(1, rewards.get(2).getIntValue("rewardStatus"));
    }

    @Test
    public void aVipSeesNoUpgradeLinkNorTrialDays() {
        AppDriver.signIn(server.store(), "13900000002");
        Activity home = screen(CentMainActivity.class, new Intent());
        // 30 is this account's seeded balance. The account is the VIP the test name refers to.
        AppDriver.waitFor(() -> AppDriver.text(home, R.id.tv_cent_num).equals("30"), 10000);
        assertEquals(View.GONE, home.findViewById(R.id.tv_to_vip).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.tv_experience_time).getVisibility());
    }

    @Test
    public void aBalanceEqualToTheCostIsEnoughToExchange() {
        // the parent holds exactly the 100 beans that 10元话费 (g1) costs
        server.store().seededObject("cents").getJSONObject("users").getJSONObject("2001").put("beans", 100);
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        Activity home = screen(CentMainActivity.class, new Intent().putExtra(CentMainActivity.IS_REFRESH, true));
        NoScrollListView goods = home.findViewById(R.id.rl_recommend_goods);
        AppDriver.waitFor(() -> goods.getAdapter().getCount() > 0 && "100".equals(AppDriver.text(home, R.id.tv_cent_num)), 10000);
        int row = 0;
        // Looks up g1's row by id instead of assuming where it sits among the goods.
        while (!"g1".equals(((Good) goods.getAdapter().getItem(row)).getGoodId())) {
            row++;
        }
        AppDriver.tapItem(goods, row);
        Activity detail = AppDriver.next(home, 10000);
        AppDriver.waitFor(() -> AppDriver.text(detail, R.id.tv_gift_title).equals("10元话费"), 10000);
        // A balance equal to the cost counts as enough: the exchange bar shows and the other bar
        // is hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_btn).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.rl_btn).getVisibility());

        detail.findViewById(R.id.btn_exchange).performClick();
        clickDialogButton(R.id.public_updata_submit);
        // 100 minus 100 leaves exactly 0.
        AppDriver.waitFor(() -> beans(2001) == 0, 10000);
        assertEquals(1, records(2001).size());
    }
}
