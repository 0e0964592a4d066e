/*
 * Robolectric tests drive the GZ circle screens through a stub server that is restarted for every
 * test, and check both what the screens show and what the server's store records. A parent signs
 * in, opens the circle home, a topic, the my-circles lists and a school circle, follows a
 * recommended circle, and publishes a topic from the more-circles list, with and without a camera
 * photo. Activity results are handed back by hand with receiveResult, and every wait polls with a
 * timeout.
 */
package cn.teltaren.xxt.ui.gz.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.ui.GzHomeCircleActivity;
import cn.teltaren.xxt.ui.gz.detail.TopicDetailActivity;
import stubserver.StubServer;

/** GZ circles: my circles (school, followed, recommended), more circles, one circle's topics. */
@RunWith(RobolectricTestRunner.class)
public class GzCirclesTest {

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

	@Test
	public void theCircleHomeOpensATopicThenAParentFollowsARecommendedCircleAndOpensTheSchoolCircle() {
		AppDriver.signIn(server.store(), "13900000001");
		Activity host = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GzHomeCircleActivity.class));
		ListView topics = ((PullToRefreshListView) host.findViewById(R.id.newest_listview)).getRefreshableView();
		AppDriver.waitFor(() -> AppDriver.items(topics).getCount() == 1, 20000);
		// Clicked positions include the list's header rows, so position 2 here reaches its only
		// topic.
		topics.performItemClick(null, 2, 0);
		// nextStarted returns the detail intent without starting it, so the test can inspect its
		// bean and reuse it for the result.
		Intent detail = AppDriver.nextStarted(host, 10000);
		assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("孩子不爱读书怎么办", ((CampusNews) detail.getSerializableExtra("bean")).getContent());
		// Returns the detail's result by hand with type 1 and the same bean; the host then removes
		// that topic, so the count falls from 1 to 0.
		shadowOf(host).receiveResult(detail, Activity.RESULT_OK,
				new Intent().putExtra("type", 1).putExtra("bean", detail.getSerializableExtra("bean")));
		assertEquals(0, AppDriver.items(topics).getCount());

		host.findViewById(R.id.article_author).performClick();
		// Clicking article_author switches to the my-circles view; the wait holds until both
		// circle names have loaded.
		AppDriver.waitFor(() -> AppDriver.texts(host).contains("实验小学") && AppDriver.texts(host).contains("家庭教育"), 20000);
		ListView focus = (ListView) host.findViewById(R.id.gz_my_cicle_focus_list);
		assertEquals(0, focus.getAdapter().getCount());
		// With no followed circle, the empty tip layout is visible.
		assertEquals(View.VISIBLE, host.findViewById(R.id.ll_tip_data).getVisibility());

		ListView recommend = (ListView) host.findViewById(R.id.gz_my_cicle_recommend_list);
		// The row view is built through the adapter so its follow button can be clicked without
		// relying on the list's laid-out children.
		recommend.getAdapter().getView(0, null, recommend).findViewById(R.id.gz_home_circle_listview_item_btn).performClick();
		// Following moves the circle into the followed list, leaving one followed and one
		// recommended circle.
		AppDriver.waitFor(() -> focus.getAdapter().getCount() == 1 && recommend.getAdapter().getCount() == 1, 20000);
		// The server records the follow on circle 11 as the single entry 2:2001, so the click
		// reached the store once.
		assertEquals(List.of("2:2001"), server.store().circles().followers(11));
		// With a followed circle present, the empty tip is hidden again.
		assertEquals(View.GONE, host.findViewById(R.id.ll_tip_data).getVisibility());

		ListView school = (ListView) host.findViewById(R.id.gz_my_school_circle_list);
		// The school list is a plain ListView without a header, so position 0 is its first circle.
		school.performItemClick(null, 0, 0);
		Activity circle = AppDriver.next(host, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(circle).contains("实验小学运动会下周五举行"), 20000);
		assertTrue(AppDriver.texts(circle).contains("实验小学"));
		// The circle page lists its own topic and must not show this other text.
		assertFalse(AppDriver.texts(circle).contains("谢谢王老师的耐心辅导"));
	}

	@Test
	public void aParentOpensACircleFromMoreCirclesFollowsItAndPublishesATopicThere() {
		AppDriver.signIn(server.store(), "13900000001");
		Activity more = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GzMoreCircleActivity.class));
		AppDriver.waitFor(() -> AppDriver.texts(more).contains("亲子阅读"), 20000);
		ListView list = ((PullToRefreshListView) more.findViewById(R.id.more_school_cirlce_listview)).getRefreshableView();
		// The more-circles list holds two circles; clicking position 1 opens the one named 亲子阅读,
		// as asserted below.
		assertEquals(2, AppDriver.items(list).getCount());
		list.performItemClick(null, 1, 0);
		Activity circle = AppDriver.next(more, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(circle).contains("孩子不爱读书怎么办"), 20000);
		assertTrue(AppDriver.texts(circle).contains("亲子阅读"));

		Button follow = (Button) circle.findViewById(R.id.gz_home_circle_listview_item_btn);
		assertEquals("关注", follow.getText().toString());
		follow.performClick();
		// The button text changes from 关注 to 已关注 only after the server confirms the follow.
		AppDriver.waitFor(() -> "已关注".equals(follow.getText().toString()), 20000);
		assertEquals(List.of("2:2001"), server.store().circles().followers(11));
		// The member count on the circle page updates to 1 after following.
		assertEquals("1", ((TextView) circle.findViewById(R.id.gz_school_circle_person_number)).getText().toString());

		// The right icon opens the create-topic screen for this circle.
		circle.findViewById(R.id.gz_my_circle_right_iv).performClick();
		Activity create = AppDriver.next(circle, 10000);
		((EditText) create.findViewById(R.id.et_content)).setText("推荐一本绘本");
		create.findViewById(R.id.dyamic_btn).performClick();
		// The create screen finishes once publishing succeeds; stored topic 6 must carry the typed
		// text and circle id 11.
		AppDriver.waitFor(create::isFinishing, 20000);
		JSONObject topic = server.store().circles().dynamic(6);
		assertEquals("推荐一本绘本", topic.getString("content"));
		assertEquals(11, topic.getLongValue("topicCircleId"));
	}

	/** A topic published with a photo taken by the camera uploads the full photo, not its thumbnail. */
	@Test
	public void aTopicWithACameraPhotoUploadsTheFullPhoto() throws Exception {
		AppDriver.signIn(server.store(), "13900000001");
		// The camera path needs external storage reported as mounted, so the shadow environment is
		// set first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity more = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GzMoreCircleActivity.class));
		AppDriver.waitFor(() -> AppDriver.texts(more).contains("亲子阅读"), 20000);
		((PullToRefreshListView) more.findViewById(R.id.more_school_cirlce_listview)).getRefreshableView().performItemClick(null, 1, 0);
		Activity circle = AppDriver.next(more, 10000);
		circle.findViewById(R.id.gz_my_circle_right_iv).performClick();
		Activity create = AppDriver.next(circle, 10000);
		create.findViewById(R.id.chat_btn_image).performClick();
		// The image button opens a popup window, and its take-photo button starts the camera.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		AppDriver.takePhoto(create);

		((EditText) create.findViewById(R.id.et_content)).setText("推荐一本绘本");
		create.findViewById(R.id.dyamic_btn).performClick();
		AppDriver.waitFor(create::isFinishing, 20000);
		// The first upload must decode to an image 400 pixels wide, which separates the full photo
		// from its thumbnail.
		assertEquals(400, ImageIO.read(new ByteArrayInputStream(server.store().upload("1"))).getWidth());
	}
}
