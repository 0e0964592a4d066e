/*
 * Drives the circle screen's square tab against the stub server. The cases open a recommended
 * circle, join and leave it, publish a topic as a member, and load its newest and hottest topics
 * on repeated visits. Two square overloads reach the tab: one signs in directly and starts the
 * screen, the other takes a ring screen that CircleDynamicsTest's helper reached through login.
 * Both wait for the recommended circles before returning. Join state is checked on the button's
 * text and in the server's follower list for circle 11.
 */
package cn.teltaren.xxt.ui.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.circle.square.HotFragment;
import cn.teltaren.xxt.ui.circle.square.NewFragment;
import cn.teltaren.xxt.ui.dynamic.CircleDynamicsTest;
import stubserver.StubServer;

/** Interest circles: the recommended circles, a circle's topics, joining and leaving. */
@RunWith(RobolectricTestRunner.class)
public class InterestCirclesTest {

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

	/** The square tab of the circle screen, its recommended circles loaded. */
	private Activity square(String phone) {
		AppDriver.signIn(server.store(), phone);
		// Starts the circle screen by its action and hands it to the other overload.
		return square(AppDriver.start(new Intent("cn.teltaren.xxt.HomeSchooleRingActivity")));
	}

	/** The circle screen's square tab, once its recommended circles have loaded. */
	private static Activity square(Activity ring) {
		((RadioButton) ring.findViewById(R.id.rb_square)).setChecked(true);
		// Checking the radio button switches tabs; the wait of up to twenty seconds lasts until
		// the expected circle text from the server shows.
		AppDriver.waitFor(() -> AppDriver.texts(ring).contains("亲子阅读"), 20000);
		return ring;
	}

	@Test
	public void aParentOpensACircleSeesItsTopicsAndJoinsIt() {
		Activity ring = square(CircleDynamicsTest.circleTab(server, "13900000001", "Parent123"));
		GridView grid = (GridView) ring.findViewById(R.id.fj_interest_circle_gridview);
		// Grid item 0 is the circle that the later server checks find under id 11.
		grid.performItemClick(null, 0, 0);
		Activity circle = AppDriver.next(ring, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(circle).contains("孩子不爱读书怎么办"), 20000);
		Button join = (Button) circle.findViewById(R.id.fj_more_circle_listview_item_btn);
		assertEquals("加入", join.getText().toString());

		join.performClick();
		AppDriver.waitFor(() -> "退出".equals(join.getText().toString()), 20000);
		// The server holds exactly one follower entry for circle 11, and the circle shows one
		// member.
		assertEquals(List.of("2:2001"), server.store().circles().followers(11));
		assertTrue(AppDriver.texts(circle).contains("1人"));

		// The same button now leaves the circle, which empties the follower list.
		join.performClick();
		AppDriver.waitFor(() -> "加入".equals(join.getText().toString()), 20000);
		assertTrue(server.store().circles().followers(11).isEmpty());
	}

	@Test
	public void aMemberPublishesATopicInTheCircle() {
		Activity ring = square("13900000001");
		((GridView) ring.findViewById(R.id.fj_interest_circle_gridview)).performItemClick(null, 0, 0);
		Activity circle = AppDriver.next(ring, 10000);
		circle.findViewById(R.id.fj_tv_send_dynamic).performClick();
		// Before joining, the send button only shows this toast and opens nothing.
		assertEquals("请关注该圈子", ShadowToast.getTextOfLatestToast());
		Button join = (Button) circle.findViewById(R.id.fj_more_circle_listview_item_btn);
		join.performClick();
		AppDriver.waitFor(() -> "退出".equals(join.getText().toString()), 20000);

		circle.findViewById(R.id.fj_tv_send_dynamic).performClick();
		Activity create = AppDriver.next(circle, 10000);
		((EditText) create.findViewById(R.id.et_content)).setText("推荐一本绘本");
		create.findViewById(R.id.dyamic_btn).performClick();
		AppDriver.waitFor(create::isFinishing, 20000);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		// Read back under id 6; the topic must hold the typed content and point to circle 11.
		JSONObject topic = server.store().circles().dynamic(6);
		assertEquals("推荐一本绘本", topic.getString("content"));
		assertEquals(11, topic.getLongValue("topicCircleId"));
		assertEquals(4, topic.getIntValue("circleId"));
	}

	/** The topics the circle screen's tab (NewFragment, HotFragment) lists, 0 before it is shown. */
	private static int topics(Activity circle, Class<?> tab) {
		// Searches the circle screen's attached fragments for the tab of the given class; a tab
		// with no view has not been created yet.
		for (Fragment page : ((FragmentActivity) circle).getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(page) && page.getView() != null) {
				ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.school_dynamic_listview)).getRefreshableView();
				// A list with no adapter counts as 0, so callers can poll before any data has
				// loaded.
				return list.getAdapter() == null ? 0 : AppDriver.items(list).getCount();
			}
		}
		return 0;
	}

	@Test
	public void aCirclesNewestAndHottestTopicsShowEachTimeItIsOpened() {
		Activity ring = square(CircleDynamicsTest.circleTab(server, "13900000001", "Parent123"));
		// Two visits check that reopening the same circle loads both tabs again, not only on the
		// first visit.
		for (int visit = 0; visit < 2; visit++) {
			((GridView) ring.findViewById(R.id.fj_interest_circle_gridview)).performItemClick(null, 0, 0);
			Activity circle = AppDriver.next(ring, 10000);
			AppDriver.waitFor(() -> topics(circle, NewFragment.class) > 0, 20000);
			circle.findViewById(R.id.rb_hot_topic).performClick();
			AppDriver.waitFor(() -> topics(circle, HotFragment.class) > 0, 20000);
			// Back returns to the ring screen so that the next visit taps the grid again.
			circle.onBackPressed();
		}
	}
}
