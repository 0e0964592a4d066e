/*
 * Robolectric tests cover GZ circle topics as a signed-in parent sees them: the about-me list, a
 * topic's detail with its comments, replies, praise, favourite and delete, plus pull-down refresh
 * and load-more. A stub server is restarted for every test. The tests seed its store directly and
 * then read the store back to confirm what the screens sent. The topic helper fills the news,
 * aboutMe and topicOpened fields, which stored() and later assertions rely on, so it must run
 * first in tests that use them. Results between activities started by the test are passed back by
 * hand with receiveResult.
 */
package cn.teltaren.xxt.ui.gz.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.bean.homeschool.CirclePraiseBean;
import cn.teltaren.xxt.ui.GzHomeCircleActivity;
import cn.teltaren.xxt.ui.dynamic.CircleDynamicsTest;
import cn.teltaren.xxt.ui.gz.circle.GzMoreCircleActivity;
import cn.teltaren.xxt.ui.gz.detail.TopicDetailActivity;
import stubserver.StubServer;

/** GZ interest-circle topics: about me, a topic's detail with its comments, replies and praise. */
@RunWith(RobolectricTestRunner.class)
public class GzTopicTest {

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

	/**
	 * These are set by aboutMeTopics and topic; stored() reads news, and the delete tests read
	 * aboutMe and topicOpened.
	 */
	private CampusNews news;
	private GZAboutMeFragment aboutMe;
	private Intent topicOpened;

	/** The texts of the topic's comments and replies as the server keeps them. */
	private List<String> stored() {
		List<String> texts = new ArrayList<>();
		// Comments and replies share one comments array in the stored topic, so texts come back in
		// the order they were added.
		for (Object c : server.store().circles().dynamic(news.getId()).getJSONArray("comments")) {
			texts.add(((JSONObject) c).getString("content"));
		}
		return texts;
	}

	private static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** The topics list of parent 陈静家长's about-me tab, once it shows her one seeded topic. */
	private ListView aboutMeTopics() {
		// Signs in as the seeded parent who owns the about-me topic; her user id appears as 2003
		// in the store's favourites entry.
		AppDriver.signIn(server.store(), "13900000003");
		aboutMe = AppDriver.show(new GZAboutMeFragment());
		ListView topics = ((PullToRefreshListView) aboutMe.getView().findViewById(R.id.newest_listview)).getRefreshableView();
		// The wait needs one real topic: a row whose circle id is -99999 is the empty-list
		// placeholder and must not end it.
		AppDriver.waitFor(() -> AppDriver.items(topics) != null && AppDriver.items(topics).getCount() == 1
				&& AppDriver.items(topics).getItem(0) instanceof CampusNews
				&& ((CampusNews) AppDriver.items(topics).getItem(0)).getCircleId() != -99999, 20000);
		return topics;
	}

	/** The seeded topic of parent 陈静家长, opened from her about-me tab, with one comment of parent userId. */
	private Activity topic(int userId) {
		ListView topics = aboutMeTopics();
		news = (CampusNews) AppDriver.items(topics).getItem(0);
		assertEquals("孩子不爱读书怎么办", news.getContent());
		// The comment is added before the detail opens so its first load includes it; userId 2003
		// makes it the viewer's own comment, while 2001 makes it someone else's.
		server.store().circles().addComment(news.getId(), userId, 2, "多陪孩子读绘本");
		// This list's positions count one header row, so position 1 opens its first topic.
		topics.performItemClick(null, 1, 0);
		topicOpened = AppDriver.nextStarted(aboutMe.getActivity(), 10000);
		// The intent is captured and started by the test, and kept in topicOpened so a later
		// result can be sent back against it.
		Activity detail = AppDriver.start(topicOpened);
		assertTrue(detail instanceof TopicDetailActivity);
		ListView comments = list(detail, R.id.comment_listview);
		AppDriver.waitFor(() -> AppDriver.items(comments).getCount() == 1, 20000);
		assertEquals("多陪孩子读绘本", ((CampusNewsComment) AppDriver.items(comments).getItem(0)).getContent());
		return detail;
	}

	@Test
	public void aTopicOpensWithItsCommentsAndAReplyToOneShows() {
		Activity detail = topic(2001);
		ListView comments = list(detail, R.id.comment_listview);
		// Position 2 past the header row opens the replies screen for the one comment.
		comments.performItemClick(null, 2, 0);
		Activity replies = AppDriver.next(detail, 10000);
		// The comment belongs to user 2001, not the viewer, so its delete control is hidden.
		assertEquals(View.GONE, replies.findViewById(R.id.tv_delete).getVisibility());
		((EditText) replies.findViewById(R.id.et_comment)).setText("谢谢建议");
		AppDriver.tap(replies.findViewById(R.id.tv_send));
		ListView list = list(replies, R.id.lv_comment);
		AppDriver.waitFor(() -> AppDriver.items(list) != null && AppDriver.items(list).getCount() == 1, 20000);
		assertEquals("谢谢建议", ((CampusNewsComment) AppDriver.items(list).getItem(0)).getContent());
		TextView parents = (TextView) replies.findViewById(R.id.topic_comment_parent_num);
		// The parent count on the replies screen shows 1 once the reply is saved.
		AppDriver.waitFor(() -> "1".equals(parents.getText().toString()), 20000);
		// The store keeps the comment followed by the reply in one list.
		assertEquals("[多陪孩子读绘本, 谢谢建议]", stored().toString());
	}

	@Test
	public void aPraiseNamesThePraiserAndTheirListShowsThem() {
		Activity detail = topic(2001);
		TextView names = (TextView) detail.findViewById(R.id.tv_praise_names);
		AppDriver.tap(detail.findViewById(R.id.praise_count_tv));
		// Tapping the praise count makes the names line read 陈静家长赞过 once the server answers.
		AppDriver.waitFor(() -> "陈静家长赞过".equals(names.getText().toString()), 20000);
		AppDriver.tap(names);
		Activity praises = AppDriver.next(detail, 10000);
		ListView list = list(praises, R.id.praise_listview);
		AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 1, 20000);
		assertEquals("陈静家长", ((CirclePraiseBean) AppDriver.items(list).getItem(0)).getUserName());
	}

	@Test
	public void theAuthorDeletesTheirOwnComment() {
		Activity detail = topic(2003);
		ListView comments = list(detail, R.id.comment_listview);
		comments.performItemClick(null, 2, 0);
		Intent opened = AppDriver.nextStarted(detail, 10000);
		Activity replies = AppDriver.start(opened);
		AppDriver.tap(replies.findViewById(R.id.tv_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(replies::isFinishing, 20000);
		// Hands the replies screen's result code and intent to the detail; the detail then drops
		// the deleted comment, leaving 0 rows here and 0 in the store.
		shadowOf(detail).receiveResult(opened, shadowOf(replies).getResultCode(),
				shadowOf(replies).getResultIntent());
		assertEquals(0, AppDriver.items(comments).getCount());
		assertEquals(0, stored().size());
	}

	@Test
	public void theAuthorFavouritesThenDeletesTheTopicAndAboutMeDropsIt() {
		Activity detail = topic(2001);
		AppDriver.tap(detail.findViewById(R.id.gz_my_circle_right_iv));
		// The favourite is recorded on the stored topic under the viewer's entry 2:2003.
		AppDriver.waitFor(() -> server.store().circles().dynamic(news.getId()).getJSONArray("favourites").contains("2:2003"), 20000);
		AppDriver.tap(detail.findViewById(R.id.tv_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(detail::isFinishing, 20000);
		// After the delete, the store no longer has the topic at all.
		assertNull(server.store().circles().dynamic(news.getId()));
		shadowOf(aboutMe.getActivity()).receiveResult(topicOpened, shadowOf(detail).getResultCode(),
				shadowOf(detail).getResultIntent());
		// Once the result reaches about-me, its list keeps one row, and that row is the
		// placeholder.
		ListAdapter rows = AppDriver.items(((PullToRefreshListView) aboutMe.getView().findViewById(R.id.newest_listview))
				.getRefreshableView());
		assertEquals(1, rows.getCount());
		assertEquals(-99999, ((CampusNews) rows.getItem(0)).getCircleId()); // the empty list's placeholder
	}

	@Test
	public void aTopicEndingInAShortAngleTagShowsAsWrittenAndOpens() {
		// CircleDynamicsTest.dynamic returns the stored topic with that content, and the content
		// gains a trailing <fun>; both the list row and the detail must show it literally.
		CircleDynamicsTest.dynamic(server, "孩子不爱读书怎么办").put("content", "孩子不爱读书怎么办<fun>");
		ListView topics = aboutMeTopics();
		assertEquals("孩子不爱读书怎么办<fun>", AppDriver.rowText(topics, 0, R.id.about_me_circle_title));
		topics.performItemClick(null, 1, 0);
		Activity detail = AppDriver.start(AppDriver.nextStarted(aboutMe.getActivity(), 10000));
		assertTrue(detail instanceof TopicDetailActivity);
		assertTrue(AppDriver.texts(detail).contains("孩子不爱读书怎么办<fun>"));
	}

	@Test
	public void typingPastTheCommentLimitKeepsTheTypedComment() {
		AppDriver.launchAndLogin("13900000001", "Parent123", 0);
		Activity host = AppDriver.open(GzHomeCircleActivity.class);
		ListView topics = list(host, R.id.newest_listview);
		AppDriver.waitFor(() -> AppDriver.items(topics).getCount() == 1, 20000);
		topics.performItemClick(null, 2, 0);
		EditText input = AppDriver.next(host, 10000).findViewById(R.id.et_comment);
		// Seven characters repeated 20 times gives 140; the extra character appended after them is
		// refused, so the text stays at those 140.
		String typed = "多陪孩子读绘本".repeat(20);
		input.setText(typed);
		input.append("吧");
		assertEquals(typed, input.getText().toString());
	}

	@Test
	public void afterTheAuthorDeletesANewTopicTheRowBelowOpensItsOwnTopic() {
		AppDriver.launchAndLogin("13900000001", "Parent123", 0);
		Activity more = AppDriver.open(GzMoreCircleActivity.class);
		AppDriver.waitFor(() -> AppDriver.texts(more).contains("亲子阅读"), 20000);
		list(more, R.id.more_school_cirlce_listview).performItemClick(null, 1, 0);
		Activity circle = AppDriver.next(more, 10000);
		AppDriver.tap(circle.findViewById(R.id.gz_my_circle_right_iv));
		Activity create = AppDriver.next(circle, 10000);
		((EditText) create.findViewById(R.id.et_content)).setText("推荐一本绘本");
		create.findViewById(R.id.dyamic_btn).performClick();
		AppDriver.waitFor(create::isFinishing, 20000);

		Activity host = AppDriver.open(GzHomeCircleActivity.class);
		ListView topics = list(host, R.id.newest_listview);
		// Two topics are listed: the one just published and the seeded one.
		AppDriver.waitFor(() -> AppDriver.items(topics).getCount() == 2, 20000);
		// Position 2 opens the newest topic, the one just published, which is then deleted.
		topics.performItemClick(null, 2, 0);
		Intent opened = AppDriver.nextStarted(host, 10000);
		Activity detail = AppDriver.start(opened);
		AppDriver.tap(detail.findViewById(R.id.tv_delete));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(detail::isFinishing, 20000);
		shadowOf(host).receiveResult(opened, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		// The same position now has to open the seeded topic, not the deleted one.
		topics.performItemClick(null, 2, 0);
		CampusNews shown = (CampusNews) AppDriver.nextStarted(host, 10000).getSerializableExtra("bean");
		assertEquals("孩子不爱读书怎么办", shown.getContent());
	}

	@Test
	public void loadingMoreCommentsShowsEachHotCommentOnce() {
		ListView topics = aboutMeTopics();
		news = (CampusNews) AppDriver.items(topics).getItem(0);
		for (int i = 0; i < 4; i++) {
			// Four comments by 2001, each with a reply by 2003 linked through commentId; replies
			// do not count as rows, so the detail lists 4.
			int id = server.store().circles().addComment(news.getId(), 2001, 2, "建议" + i).getIntValue("id");
			server.store().circles().addComment(news.getId(), 2003, 2, "谢谢").put("commentId", id);
		}
		topics.performItemClick(null, 1, 0);
		Activity detail = AppDriver.start(AppDriver.nextStarted(aboutMe.getActivity(), 10000));
		PullToRefreshListView pull = detail.findViewById(R.id.comment_listview);
		AppDriver.waitFor(() -> AppDriver.items(pull.getRefreshableView()).getCount() == 4, 20000);

		// the user scrolls to the end, pulls the list up past its footer and lets go
		pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 1);
		// Scrolling to the last row and letting the list settle before the drag makes the pull
		// start at the end of the list.
		AppDriver.settle(500);
		AppDriver.drag(pull, true);
		assertTrue(pull.isFooterShown());
		AppDriver.waitFor(() -> !pull.isFooterShown(), 20000);
		// When load-more ends, still only 4 rows remain, so no hot comment was added twice.
		assertEquals(4, AppDriver.items(pull.getRefreshableView()).getCount());
	}

	@Test
	public void pullingDownTheNewestTopicsShowsATopicPostedSince() {
		AppDriver.launchAndLogin("13900000001", "Parent123", 0);
		Activity host = AppDriver.open(GzHomeCircleActivity.class);
		PullToRefreshListView pull = host.findViewById(R.id.newest_listview);
		AppDriver.waitFor(() -> AppDriver.items(pull.getRefreshableView()).getCount() == 1, 20000);
		// A new topic is added to the store after the first load, so only a refresh can show it.
		server.store().circles().add(2001, 2, 4, 310101, 11, "推荐一本绘本", new JSONArray());

		AppDriver.drag(pull, false);
		assertTrue(pull.isHeaderShown());
		AppDriver.waitFor(() -> !pull.isHeaderShown(), 20000);
		assertEquals(2, AppDriver.items(pull.getRefreshableView()).getCount());
		// The refreshed list puts the new topic first.
		assertEquals("推荐一本绘本", ((CampusNews) AppDriver.items(pull.getRefreshableView()).getItem(0)).getContent());
	}

	@Test
	public void pullingDownATopicsCommentsShowsACommentPostedSince() {
		Activity detail = topic(2001);
		server.store().circles().addComment(news.getId(), 2003, 2, "每天睡前读一本");
		PullToRefreshListView pull = detail.findViewById(R.id.comment_listview);

		AppDriver.drag(pull, false);
		assertTrue(pull.isHeaderShown());
		AppDriver.waitFor(() -> !pull.isHeaderShown(), 20000);
		assertEquals(2, AppDriver.items(pull.getRefreshableView()).getCount());
		// The refreshed comment list puts the newer comment first.
		assertEquals("每天睡前读一本", ((CampusNewsComment) AppDriver.items(pull.getRefreshableView()).getItem(0)).getContent());
	}
}
