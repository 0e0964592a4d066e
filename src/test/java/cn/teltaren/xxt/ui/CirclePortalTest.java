/*
 * Drives the circle portal screens under Robolectric against a StubServer on the default port.
 * Before each test, app state is reset and a user is signed in; after each test, the server is
 * stopped. Tests open either the newer GDHomeSchoolRingMainActivity or the older
 * HomeSchoolMainActivity. Each test waits for texts or adapter counts to settle, since loading
 * happens after the screen starts, and then checks which screen or intent a tap produces. Tests
 * that expect the user's own circles first write a "url" entry into the "quanzirul.xml"
 * preferences, pointing it at the local server's circle list.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.CircleAdapter;
import cn.teltaren.xxt.ui.circle.fjcircle.FJCircleListActivity;
import stubserver.StubServer;

/**
 * The GD circle portal, opened from the found entrance: the class circle's newest dynamic, more circles,
 * and with its circle server setting pointing at the stand-in, the user's circles and the guide circles.
 */
@RunWith(RobolectricTestRunner.class)
public class CirclePortalTest {

	private StubServer server;

	@Before
	public void startServer() {
		// The reset runs first so that the sign-in below lands in the fresh state rather than
		// being cleared by it.
		AppDriver.newProcess();
		// The store must exist before signIn, which writes into it.
		server = StubServer.start(StubServer.DEFAULT_PORT);
		AppDriver.signIn(server.store(), "13800000001");
	}

	@After
	public void stopServer() {
		// Every test starts the server on the same DEFAULT_PORT, so it has to be released here
		// before the next test can bind it.
		server.stop();
	}

	@Test
	public void thePortalShowsTheClassCirclesNewestDynamicAndOpensMoreCircles() {
		// Clicking list position ITEM_CIRCLE stands for the user tapping the circle row of the
		// found entrance.
		Activity entrance = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FoundEntranceActivity.class));
		((ListView) entrance.findViewById(R.id.found_entrance_list_view)).performItemClick(null,
				FoundEntranceActivity.ITEM_CIRCLE, 0);
		Activity portal = AppDriver.next(entrance, 5000);
		assertTrue(portal instanceof GDHomeSchoolRingMainActivity);
		// The newest dynamic arrives asynchronously, so the text is awaited for up to 5000 ms
		// before the class circle label is checked.
		AppDriver.waitFor(() -> AppDriver.texts(portal).contains("谢谢王老师的耐心辅导"), 5000);
		assertTrue(AppDriver.texts(portal).contains("班圈"));

		AppDriver.tap(portal.findViewById(R.id.home_school_circle_more_circle));
		assertTrue(AppDriver.next(portal, 5000) instanceof FJCircleListActivity);
	}

	@Test
	public void theCircleServerListsTheUsersCirclesAndGuideCirclesAndARowOpensItsPage() {
		// commit() writes synchronously, so the portal started on the next line already sees the
		// circle list URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("quanzirul.xml", 0).edit()
				.putString("url", "http://127.0.0.1:18080/circle/myCircleListXXTPro.do").commit();
		Activity portal = AppDriver.start(new Intent("cn.teltaren.xxt.GDHomeSchoolRingMainActivity"));
		ListView list = ((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) portal.findViewById(R.id.teacher_listview))
				.getRefreshableView();
		// Exactly three rows are awaited. The two names and the third row's type 4 then pin down
		// the order: the user's circles first, then a guide row.
		AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 3, 5000);
		CircleAdapter rows = (CircleAdapter) AppDriver.items(list);
		assertEquals("实验小学家长圈", rows.getItem(0).getCircleName());
		assertEquals("入学准备", rows.getItem(1).getCircleName());
		assertEquals(4, rows.getItem(2).getType());

		// Position 1 is the second row, the one whose name is checked as "入学准备"; its page must
		// open in BrowserActivity with the server-given URL.
		list.performItemClick(null, 1, 0);
		// nextStarted returns only the started intent, so the browser screen is never actually
		// run.
		Intent page = AppDriver.nextStarted(portal, 5000);
		assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18080/site/circle/c1?a=1", page.getStringExtra("url"));
	}

	@Test
	public void theOlderPortalsClassCircleRowOpensTheClassCirclesMessages() {
		Activity portal = AppDriver.open(HomeSchoolMainActivity.class);
		AppDriver.waitFor(() -> AppDriver.texts(portal).contains("谢谢王老师的耐心辅导"), 5000);
		// The tap is made at position 1 of the refreshable list, the row that must lead to
		// CircleMessageActivity.
		AppDriver.tapItem(((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) portal
				.findViewById(R.id.teacher_listview)).getRefreshableView(), 1);
		Activity messages = AppDriver.next(portal, 5000);
		assertTrue(messages instanceof CircleMessageActivity);
		AppDriver.waitFor(() -> AppDriver.texts(messages).contains("今天一年级(1)班的春游照片已上传"), 5000);
	}

	@Test
	public void theOlderPortalKeepsTheClassCircleRowAboveTheUsersCircles() {
		RuntimeEnvironment.getApplication().getSharedPreferences("quanzirul.xml", 0).edit()
				.putString("url", "http://127.0.0.1:18080/circle/myCircleListXXTPro.do").commit();
		Activity portal = AppDriver.open(HomeSchoolMainActivity.class);
		ListView list = ((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) portal.findViewById(R.id.teacher_listview))
				.getRefreshableView();
		// The check waits until the last row has type 4, which means the circle server's reply has
		// been merged in. Only then is the order meaningful.
		AppDriver.waitFor(() -> AppDriver.items(list).getCount() > 0
				&& ((CircleAdapter) AppDriver.items(list)).getItem(AppDriver.items(list).getCount() - 1).getType() == 4, 5000);
		CircleAdapter rows = (CircleAdapter) AppDriver.items(list);
		// The class circle must stay at position 0, with the user's first circle pushed down to
		// position 1.
		assertEquals("班圈", rows.getItem(0).getCircleName());
		assertEquals("实验小学家长圈", rows.getItem(1).getCircleName());
	}

	@Test
	public void theClassCirclesMessagesStayListedOnceWhenThePhoneIsTurned() {
		Activity portal = AppDriver.open(HomeSchoolMainActivity.class);
		AppDriver.waitFor(() -> AppDriver.texts(portal).contains("谢谢王老师的耐心辅导"), 5000);
		AppDriver.tapItem(((cn.teltaren.widget.pulltorefresh.PullToRefreshListView) portal
				.findViewById(R.id.teacher_listview)).getRefreshableView(), 1);
		// The messages screen is built from the captured intent through a controller, so that the
		// test can recreate it as a rotation does.
		ActivityController<CircleMessageActivity> messages = Robolectric
				.buildActivity(CircleMessageActivity.class, AppDriver.nextStarted(portal, 5000)).setup();
		AppDriver.waitFor(() -> AppDriver.texts(messages.get()).contains("今天一年级(1)班的春游照片已上传"), 5000);

		// recreate() tears the activity down and builds a new one. The message text is awaited
		// again because the new instance reloads.
		messages.recreate();
		AppDriver.waitFor(() -> AppDriver.texts(messages.get()).contains("今天一年级(1)班的春游照片已上传"), 5000);
		// The pull label is counted across all visible texts. Exactly one occurrence shows the
		// list was not doubled by recreation.
		assertEquals(1, Collections.frequency(AppDriver.texts(messages.get()), "下拉刷新"));
	}

	@Test
	public void theOlderPortalShowsTheFailureWhenTheOnlyReplyCannotBeRead() {
		unreadableGuideCircles();
		Activity portal = AppDriver.open(HomeSchoolMainActivity.class);
		// The toast is read from Robolectric's latest-toast record, so waiting on its text
		// confirms that the failure path ran.
		AppDriver.waitFor(() -> "请求失败,请重新刷新试下!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertEquals(View.VISIBLE, portal.findViewById(R.id.homeschool_load_failure).getVisibility());
	}

	@Test
	public void thePortalShowsTheFailureWhenTheOnlyReplyCannotBeRead() {
		unreadableGuideCircles();
		Activity portal = AppDriver.start(new Intent("cn.teltaren.xxt.GDHomeSchoolRingMainActivity"));
		AppDriver.waitFor(() -> "请求失败,请重新刷新试下!".equals(ShadowToast.getTextOfLatestToast()), 5000);
		// The newer portal signals failure through a different view than the older portal checked
		// above.
		assertEquals(View.VISIBLE, portal.findViewById(R.id.imgCircleEmpty).getVisibility());
	}

	/** A teacher with nothing listed yet, whose guide-circle reply (80004) can't be read. */
	private void unreadableGuideCircles() {
		// Signing in a second user replaces the one from setup for this test only.
		AppDriver.signIn(server.store(), "13800000002");
		RuntimeEnvironment.getApplication().getSharedPreferences("quanzirul.xml", 0).edit()
				.putString("url", "http://127.0.0.1:18080/circle/myCircleListXXTPro.do").commit();
		// The seeded guide circle is changed in the store before any screen opens, giving
		// userCount a text value so that the reply cannot be read.
		server.store().seeded("guideCircles").getJSONObject(0).put("userCount", "120人");
	}
}
