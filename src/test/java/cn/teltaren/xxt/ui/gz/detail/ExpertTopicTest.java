/*
 * Tests the expert topic detail (ExportDetailActivity) with Robolectric against a stub server, for
 * a signed-in parent. detail() opens topic 21 with a bean parsed from JSON, and send() types into
 * the comment box and taps send. The first test comments on the topic, then clicks that comment
 * and sends a reply. The second posts two comments, answers the older one, and checks that the
 * hottest tab puts the answered comment first. Each test waits on the list's adapter, which fills
 * asynchronously.
 */
package cn.teltaren.xxt.ui.gz.detail;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.util.List;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.gz.ExpertTopic;
import stubserver.StubServer;

/** GZ expert topics: a topic's comments, commenting and replying. */
@RunWith(RobolectricTestRunner.class)
public class ExpertTopicTest {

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

	/** The detail of seeded expert topic 21, as the expert list hands it on. */
	private Activity detail() {
		AppDriver.signIn(server.store(), "13900000001");
		// Gson accepts this lenient JSON literal. Id 21 ties the screen to the topic whose
		// comments the tests read from the store.
		ExpertTopic topic = new Gson().fromJson("{id: 21, title: '孩子沉迷手机怎么办', expertName: '王老师', state: 1,"
				+ " htmlContent: '<p>欢迎提问</p>'}", ExpertTopic.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportDetailActivity.class);
		intent.putExtra("bean", topic);
		return AppDriver.start(intent);
	}

	/**
	 * Reads the rows through the refreshable ListView inside the pull-to-refresh wrapper.
	 */
	private static ListAdapter comments(Activity detail) {
		return AppDriver.items(((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView());
	}

	/**
	 * The text must be in the box before the tap, because the send uses whatever the box holds at
	 * that moment.
	 */
	private static void send(Activity detail, String text) {
		((EditText) detail.findViewById(R.id.et_comment)).setText(text);
		AppDriver.tap(detail.findViewById(R.id.tv_send));
	}

	@Test
	public void aParentCommentsOnAnExpertTopicAndRepliesToAComment() {
		Activity detail = detail();
		send(detail, "每天玩多久合适");
		AppDriver.waitFor(() -> comments(detail).getCount() == 1, 20000);
		assertEquals(List.of("每天玩多久合适"), server.store().expertTopics().commentTexts(21));

		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView();
		// getHeaderViewsCount gives the list position of the first comment, since header views
		// come first. Clicking that position makes the next send a reply to it.
		int row = list.getHeaderViewsCount();
		list.performItemClick(null, row, 0);
		send(detail, "周末可以多一点");
		AppDriver.waitFor(() -> comments(detail).getCount() == 2, 20000);
		// The list shows the newest entry first: the reply is item 0 on screen and the second
		// entry in the store.
		String reply = ((CampusNewsComment) comments(detail).getItem(0)).getContent();
		assertEquals(reply, server.store().expertTopics().commentTexts(21).get(1));
		// The reply is stored with a "回复" prefix and then a full-width colon before the typed
		// text. The test pins only the start and the end, not what lies between.
		assertEquals(true, reply.startsWith("回复") && reply.endsWith("：周末可以多一点"));
	}

	@Test
	public void theHottestTabPutsTheMostAnsweredCommentFirst() {
		Activity detail = detail();
		send(detail, "第一条");
		AppDriver.waitFor(() -> comments(detail).getCount() == 1, 20000);
		send(detail, "第二条");
		AppDriver.waitFor(() -> comments(detail).getCount() == 2, 20000);
		// The newest comment is listed first, so the second comment sent sits at item 0.
		assertEquals("第二条", ((CampusNewsComment) comments(detail).getItem(0)).getContent());

		ListView list = ((PullToRefreshListView) detail.findViewById(R.id.comment_listview)).getRefreshableView();
		// Adding 1 to the header count reaches the second row, which is the older comment "第一条".
		// That comment is the one that gets answered.
		int row = list.getHeaderViewsCount() + 1;
		list.performItemClick(null, row, 0);
		send(detail, "同问");
		AppDriver.waitFor(() -> comments(detail).getCount() == 3, 20000);

		((RadioButton) detail.findViewById(R.id.rb_hottest_comments)).setChecked(true);
		// The hottest tab reloads the same three entries. The comment with an answer must now
		// lead, even though it is the oldest.
		AppDriver.waitFor(() -> comments(detail).getCount() == 3, 20000);
		assertEquals("第一条", ((CampusNewsComment) comments(detail).getItem(0)).getContent());
	}
}
