/*
 * Covers the Guangdong found page: the app list, the picks list, a banner that opens a
 * BrowserActivity, and an app row that logs in to its site with a token the server records.
 * trackAfterOpeningAnApp marks the account opened, tries the first seeded app from its detail
 * screen, then opens the learning track from the found page. The two track tests build on that
 * setup. Each test gets a fresh process state and server.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundAdsBean;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.bean.FoundCpScoreBean;
import stubserver.StubServer;

/** The Guangdong found page (banner, learning apps, picks) and its learning track. */
@RunWith(RobolectricTestRunner.class)
public class GuangdongFoundTest {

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

    private static Activity foundPage() {
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GuangdongFoundActivity.class));
    }

    @Test
    public void theFoundPageShowsAppsPicksAndABannerThatOpensItsPage() {
        AppDriver.signIn(server.store(), "13900000001");
        Activity found = foundPage();
        ListView apps = (ListView) found.findViewById(R.id.guangdong_study_guiji_listview_id);
        ListView picks = (ListView) found.findViewById(R.id.guangdong_jingping_listview_id);
        // Both adapters are set asynchronously, so counts are read only after both exist.
        AppDriver.waitFor(() -> apps.getAdapter() != null && picks.getAdapter() != null, 5000);
        assertEquals(3, apps.getAdapter().getCount());
        assertEquals("学习专区", ((FoundAdsBean) picks.getAdapter().getItem(0)).getTitles());
        // The banner image view appears later than the lists, so it is awaited on its own before
        // the click.
        AppDriver.waitFor(() -> found.findViewById(R.id.study_jieduan1_view1_image_id) != null, 5000);
        found.findViewById(R.id.study_jieduan1_view1_image_id).performClick();
        Activity page = AppDriver.next(found, 5000);
        assertTrue(page instanceof BrowserActivity);
        assertEquals("http://127.0.0.1:18080/cp/banner/1", page.getIntent().getStringExtra("url"));
    }

    @Test
    public void anAppOfTheListLogsTheUserInToItsSite() {
        // Goes through the full login, so the app's click can produce a cpLogin record with a
        // token.
        AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        Activity found = foundPage();
        ListView apps = (ListView) found.findViewById(R.id.guangdong_study_guiji_listview_id);
        AppDriver.waitFor(() -> apps.getAdapter() != null, 5000);
        assertEquals("口算练习", ((FoundCpBean) apps.getAdapter().getItem(0)).getName());
        AppDriver.tapItem(apps, 0);
        Activity page = AppDriver.next(found, 5000);
        assertTrue(page instanceof BrowserActivity);
        assertEquals("http://127.0.0.1:18080/cp/301?callBackFunc=login&accessToken="
                + server.store().records("cpLogin").get(0).getString("token"), page.getIntent().getStringExtra("url"));
    }

    /** An opened account tries 口算练习 from its detail, then opens the learning track, listing one app. */
    private Activity trackAfterOpeningAnApp() {
        server.store().markOpened("13900000001"); // an opened account (level 2)
        AppDriver.signIn(server.store(), "13900000001");
        // The first seeded found app is parsed into a FoundCpBean and passed to the detail screen
        // as both its id and the object.
        FoundCpBean cp = FastJsonUtil.parseObject(server.store().seeded("foundCps").getJSONObject(0).toJSONString(),
                FoundCpBean.class);
        Activity detail = AppDriver.start(new Intent("cn.teltaren.xxt.GuangdongFoundDetailActivity")
                .putExtra("id", cp.getId()).putExtra("object", cp));
        // The try button has to be enabled and the name shown, so the click below lands on a
        // loaded detail.
        AppDriver.waitFor(() -> detail.findViewById(R.id.cpdetail_tiyan_id).isEnabled()
                && "口算练习".equals(((TextView) detail.findViewById(R.id.guangdong_cpdetail_name_id)).getText().toString()), 5000);
        detail.findViewById(R.id.cpdetail_tiyan_id).performClick();
        // A cpLogin record in the store shows the try reached the server; the track below is
        // expected to list this app.
        AppDriver.waitFor(() -> !server.store().records("cpLogin").isEmpty(), 5000);

        Activity found = foundPage();
        found.findViewById(R.id.guangdong_study_more_jilu_id).performClick();
        Activity track = AppDriver.next(found, 5000);
        ListView list = (ListView) track.findViewById(R.id.found_guiji_list_id);
        // The track is returned only once it lists exactly one app.
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 5000);
        return track;
    }

    @Test
    public void theLearningTrackListsTheAppsTheUserOpened() {
        Activity track = trackAfterOpeningAnApp();
        ListView list = (ListView) track.findViewById(R.id.found_guiji_list_id);
        assertEquals("口算练习", ((FoundCpScoreBean) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void theLearningTrackListsEachAppOnceWhenTheUserComesBack() {
        Activity track = trackAfterOpeningAnApp();
        ListView list = (ListView) track.findViewById(R.id.found_guiji_list_id);
        // The adapter instance is kept so the wait below can see when the list has been rebuilt.
        ListAdapter first = list.getAdapter();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(track);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(track);
        // A pause and resume rebuild the list; the new adapter still holds one app, not a second
        // copy of it.
        AppDriver.waitFor(() -> list.getAdapter() != first, 5000);
        assertEquals(1, list.getAdapter().getCount());
    }
}
