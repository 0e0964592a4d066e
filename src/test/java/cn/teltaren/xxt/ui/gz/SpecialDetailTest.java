/*
 * Robolectric tests drive the expert special detail screen against a stub server that is started
 * before each test and stopped after it. A parent signs in, and the screen opens from an intent
 * whose topic is parsed from JSON. A comment is typed and sent. The tests then check that the
 * comment shows in the tab fragments' pull-to-refresh lists and in the server's store, including
 * after a load-more and after the activity is recreated. The listed helper turns each tab class
 * into a list of row counts, so a recreated screen holding several fragments of one class can be
 * checked in one comparison.
 */
package cn.teltaren.xxt.ui.gz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import cn.teltaren.xxt.ui.gz.comment.SpecialCommentFragment;
import cn.teltaren.xxt.ui.gz.comment.SpecialHottestCommentFragment;
import cn.teltaren.xxt.ui.gz.comment.SpecialLatestCommentFragment;
import stubserver.StubServer;

/** The older special (expert topic) detail: its latest-comments tab and commenting. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDetailTest {

	/**
	 * Every test starts a new server on the same default port in startServer, and stopServer stops
	 * it after the test.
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

	/** The intent that opens the special 孩子沉迷手机怎么办 (id 21). */
	private static Intent specialIntent() {
		// Gson's fromJson(String) reads leniently, so the unquoted keys and single-quoted strings
		// parse; id 21 is the topic later queried in the store with commentTexts(21).
		ExpertTopic topic = new Gson().fromJson("{id: 21, title: '孩子沉迷手机怎么办', expertName: '王老师', state: 1,"
				+ " htmlContent: '<p>欢迎提问</p>'}", ExpertTopic.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialDetailActivity.class);
		// The topic travels as the "bean" extra, which putExtra accepts only because ExpertTopic
		// is Serializable or Parcelable.
		intent.putExtra("bean", topic);
		return intent;
	}

	/** The parent opens the special and sends a comment from its box. */
	private Activity commentOnTheSpecial() {
		// Signing in first means the comment is sent under this parent's account; the helper
		// itself does not wait for the send to finish, so callers wait on the list.
		AppDriver.signIn(server.store(), "13900000001");
		Activity detail = AppDriver.start(specialIntent());
		((EditText) detail.findViewById(R.id.et_comment)).setText("每天玩多久合适");
		AppDriver.tap(detail.findViewById(R.id.tv_send));
		return detail;
	}

	@Test
	public void aCommentOnASpecialShowsInItsLatestTab() {
		Activity detail = commentOnTheSpecial();
		// The first fragment in the manager is taken to be the latest-comments tab; the cast fails
		// if the tab order changes.
		SpecialLatestCommentFragment latest = (SpecialLatestCommentFragment) ((FragmentActivity) detail)
				.getSupportFragmentManager().getFragments().get(0);
		PullToRefreshListView pull = latest.getView().findViewById(R.id.comment_listview);
		ListView list = pull.getRefreshableView();
		// Waits up to 20 s for the round trip, until the list holds exactly one row.
		AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 1, 20000);
		assertEquals("每天玩多久合适", ((CampusNewsComment) AppDriver.items(list).getItem(0)).getContent());
		// The store must hold exactly one comment text for topic 21, so the send reached the
		// server once.
		assertEquals(List.of("每天玩多久合适"), server.store().expertTopics().commentTexts(21));
		AppDriver.tap(detail.findViewById(R.id.rb1));
		// After tapping rb1, the list must be shown and have laid-out children before it can be
		// dragged; dragging an unlaid list would not pull past real rows.
		AppDriver.waitFor(() -> pull.isShown() && list.getChildCount() > 0, 5000);

		// the user pulls the list up past its footer and lets go: it loads more without a crash
		AppDriver.drag(pull, true);
		// A footer shown straight after the drag proves a load-more started.
		assertTrue(pull.isFooterShown());
		AppDriver.waitFor(() -> !pull.isFooterShown(), 20000);
		// Once the footer hides, the list still holds the one comment, so loading more neither
		// duplicated nor dropped it.
		assertEquals(1, AppDriver.items(list).getCount());
		assertEquals("每天玩多久合适", ((CampusNewsComment) AppDriver.items(list).getItem(0)).getContent());
	}

	@Test
	public void turningThePhoneOnASpecialKeepsItOpen() {
		AppDriver.launchAndLogin("13900000001", "Parent123", 0);
		// setup() runs create, start and resume; recreate() then destroys and rebuilds the
		// activity as a rotation would, reusing the same intent.
		ActivityController<SpecialDetailActivity> screen = Robolectric.buildActivity(SpecialDetailActivity.class, specialIntent()).setup();
		screen.recreate();
		assertTrue(AppDriver.texts(screen.get()).contains("孩子沉迷手机怎么办"));
	}

	/** How many comments each comment tab of the kind on the screen lists. */
	private static List<Integer> listed(FragmentActivity screen, Class<?> tab) {
		// Only fragments that match the class and still have a view are counted, so a tab that was
		// never shown adds no entry; for example, two latest tabs with one row each give [1, 1].
		List<Integer> counts = new ArrayList<>();
		for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
			if (tab.isInstance(page) && page.getView() != null) {
				ListView list = ((PullToRefreshListView) page.getView().findViewById(R.id.comment_listview)).getRefreshableView();
				counts.add(AppDriver.items(list).getCount());
			}
		}
		return counts;
	}

	@Test
	public void turningThePhoneOnASpecialKeepsEachTabsCommentsListed() {
		AppDriver.launchAndLogin("13900000001", "Parent123", 0);
		ActivityController<SpecialDetailActivity> screen = Robolectric.buildActivity(SpecialDetailActivity.class, specialIntent()).setup();
		((EditText) screen.get().findViewById(R.id.et_comment)).setText("每天玩多久合适");
		AppDriver.tap(screen.get().findViewById(R.id.tv_send));
		AppDriver.waitFor(() -> listed(screen.get(), SpecialLatestCommentFragment.class).equals(List.of(1)), 20000);
		// Visiting the hottest (rb2) and then the all-comments (rb0) tab makes each one load its
		// list once before the screen is recreated.
		AppDriver.tap(screen.get().findViewById(R.id.rb2));
		AppDriver.waitFor(() -> listed(screen.get(), SpecialHottestCommentFragment.class).equals(List.of(1)), 20000);
		AppDriver.tap(screen.get().findViewById(R.id.rb0));
		AppDriver.waitFor(() -> listed(screen.get(), SpecialCommentFragment.class).equals(List.of(1)), 20000);

		screen.recreate();
		// After recreation the test expects two latest-tab fragments with views, each listing the
		// one comment.
		AppDriver.waitFor(() -> listed(screen.get(), SpecialLatestCommentFragment.class).equals(List.of(1, 1)), 5000);
		// For the other two tabs, any count is accepted as long as no listed page is empty.
		AppDriver.waitFor(() -> !listed(screen.get(), SpecialHottestCommentFragment.class).contains(0), 5000);
		AppDriver.waitFor(() -> !listed(screen.get(), SpecialCommentFragment.class).contains(0), 5000);
	}
}
