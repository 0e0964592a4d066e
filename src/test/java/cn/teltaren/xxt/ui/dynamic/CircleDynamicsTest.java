/*
 * Exercises the school-home circle screens: feeds, a dynamic's detail page, the composer and the
 * send menu's lists, checking results against the StubServer's store. ring signs a user in and
 * opens the circle screen by its action, waiting until a seeded school dynamic shows. open then
 * uses listWith to find the shown list holding a CampusNews with the given text and clicks that
 * row. dynamic looks the same text up in the server store, so assertions read server state and not
 * only the screen. pull, sendMenu and pickFromGallery imitate a pull gesture, a popup menu choice
 * and a gallery result.
 */
package cn.teltaren.xxt.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import java.util.List;

import javax.imageio.ImageIO;


import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.CampusNewsAdapter2;
import cn.teltaren.xxt.bean.CampusNews;
import cn.teltaren.xxt.bean.CampusNewsComment;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.HomeSchooleRingActivity;
import cn.teltaren.xxt.ui.MainActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import stubserver.StubServer;

/** The school-home circle: feeds, a dynamic's detail, my lists, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class CircleDynamicsTest {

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

	private void loggedIn(String phone) {
		AppDriver.signIn(server.store(), phone);
	}

	/**
	 * The circle tab from the launcher: the real login, then the older main screen, which hosts the
	 * circle as its tab (nothing in the app starts it: opened by its class), and that tab's button.
	 * The tab shows the circle to an opened account only (a level-0 role sees the login prompt): the
	 * test's own call opens the account.
	 */
	public static Activity circleTab(StubServer server, String phone, String password) {
		// Marked before login, because the tab shows the circle only to an opened account.
		server.store().markOpened(phone);
		AppDriver.launchAndLogin(phone, password, 0);
		// an ActivityGroup starts its tabs through ActivityThread, whose SDK-sandbox check Robolectric cannot answer
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl();
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Installs the fake flags in the static field that the framework reads, so the tab's start
		// no longer asks Robolectric a question it cannot answer.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		MainActivity main = (MainActivity) AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		// Clicking the circle button makes the local activity manager create the tab, which is
		// then fetched by its id.
		main.findViewById(R.id.layout_home_school_ring_button).performClick();
		return main.getLocalActivityManager().getActivity("HomeSchoolMainActivity");
	}

	@Test
	public void theCircleTabShowsTheSchoolDynamicsOfTheTeachersSchool() {
		Activity ring = circleTab(server, "13800000001", "Teach1234");
		assertTrue(ring instanceof HomeSchooleRingActivity);
		AppDriver.waitFor(() -> AppDriver.texts(ring).contains("实验小学运动会下周五举行"), 20000);
		List<String> texts = AppDriver.texts(ring);
		// Passing the shown texts as the message prints the whole screen if the check fails.
		assertFalse(texts.toString(), texts.contains("今天一年级(1)班的春游照片已上传"));
		assertFalse(texts.contains("初一(3)班下周测验"));
	}

	/** The circle tab of the logged-in teacher, its school feed loaded. */
	private Activity ring() {
		return ring("13800000001");
	}

	/**
	 * Uses the store sign-in (no login screens and no markOpened), opens the screen by action and
	 * returns only after the school feed has loaded.
	 */
	private Activity ring(String phone) {
		loggedIn(phone);
		Activity ring = AppDriver.start(new Intent("cn.teltaren.xxt.HomeSchooleRingActivity"));
		AppDriver.waitFor(() -> AppDriver.texts(ring).contains("实验小学运动会下周五举行"), 20000);
		return ring;
	}

	/** Clicks the row of the shown list that holds the text, and returns the screen it opens. */
	static Activity open(Activity from, String text) {
		// listWith finds the list; this loop finds the row. getItemAtPosition counts header views,
		// so i is the position to click.
		ListView list = listWith(from.getWindow().getDecorView(), text);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof CampusNews && text.equals(((CampusNews) item).getContent())) {
				list.performItemClick(null, i, 0);
				return AppDriver.next(from, 10000);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/**
	 * Searches the view tree depth first, in child order. A ListView counts only if it is shown,
	 * has an adapter and holds a CampusNews with exactly this content; lists in hidden tabs are
	 * skipped because isShown is false. Returns the first match, or null.
	 */
	static ListView listWith(View view, String text) {
		if (view instanceof ListView && view.isShown() && ((ListView) view).getAdapter() != null) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getCount(); i++) {
				Object item = list.getItemAtPosition(i);
				if (item instanceof CampusNews && text.equals(((CampusNews) item).getContent())) {
					return list;
				}
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ListView found = listWith(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private JSONObject dynamic(String content) {
		return dynamic(server, content);
	}

	/** The server's dynamic whose text is content. */
	public static JSONObject dynamic(StubServer server, String content) {
		// Tries ids from 1 upward; ids with no dynamic (for example a deleted one) return null and
		// are passed over.
		for (int id = 1; ; id++) {
			JSONObject d = server.store().circles().dynamic(id);
			if (d != null && content.equals(d.getString("content"))) {
				return d;
			}
		}
	}

	@Test
	public void theDetailCommentsPraisesSharesAndDeletesTheTeachersOwnDynamic() {
		// The id is read before the dynamic is deleted, because afterwards no content lookup can
		// find it; the final assertion uses it.
		int id = dynamic("实验小学运动会下周五举行").getIntValue("id");
		Activity detail = open(ring(), "实验小学运动会下周五举行");
		// This text shows that the comment load has finished before a comment is typed.
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("暂无评论"), 20000);

		((EditText) detail.findViewById(R.id.et_comment)).setText("欢迎家长观看");
		detail.findViewById(R.id.tv_send).performClick();
		// Requires both an emptied input and the posted text in the list, so the send has gone
		// through.
		AppDriver.waitFor(() -> AppDriver.text(detail, R.id.et_comment).isEmpty() && AppDriver.texts(detail).contains("欢迎家长观看"), 20000);
		assertEquals(1, dynamic("实验小学运动会下周五举行").getJSONArray("comments").size());

		detail.findViewById(R.id.ll_school_dynamic_praise).performClick();
		AppDriver.waitFor(() -> "1".equals(AppDriver.text(detail, R.id.school_dynamic_praise_number)), 20000);
		// Praise toggles: the first click raises the count to 1 and the second takes it back to 0,
		// and the server's likes end empty.
		detail.findViewById(R.id.ll_school_dynamic_praise).performClick();
		AppDriver.waitFor(() -> "0".equals(AppDriver.text(detail, R.id.school_dynamic_praise_number)), 20000);
		assertTrue(dynamic("实验小学运动会下周五举行").getJSONArray("likes").isEmpty());

		detail.findViewById(R.id.iv_share).performClick();
		assertEquals("cn.teltaren.xxt.ui.SharePopup",
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		detail.findViewById(R.id.tv_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(detail::isFinishing, 20000);
		assertEquals("delete", shadowOf(detail).getResultIntent().getStringExtra("flag"));
		assertEquals(null, server.store().circles().dynamic(id));
	}

	/** Pulls the list of a pull-to-refresh view (its refresh listener runs, as after a drag). */
	static void pull(View refreshView) {
		// Reads the private listener field by reflection and calls onRefresh directly, bypassing
		// the gesture. Any reflection failure turns into an AssertionError. The casts are
		// unchecked, which the class-level annotation allows.
		try {
			Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
			listener.setAccessible(true);
			((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(refreshView))
					.onRefresh((PullToRefreshBase<ListView>) refreshView);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void anEmptyCommentIsRefusedBeforeAnyRequest() {
		Activity detail = open(ring(), "实验小学运动会下周五举行");
		AppDriver.waitFor(() -> AppDriver.texts(detail).contains("暂无评论"), 20000);
		((EditText) detail.findViewById(R.id.et_comment)).setText("");
		// Empty input is refused with a toast, and the server's comments stay empty.
		detail.findViewById(R.id.tv_send).performClick();
		assertEquals("评论不能为空!", ShadowToast.getTextOfLatestToast());
		assertTrue(dynamic("实验小学运动会下周五举行").getJSONArray("comments").isEmpty());
	}

	@Test
	public void aSecondPraiseOfTheSameUserIsNotCounted() {
		Activity ring = ring();
		Activity first = open(ring, "实验小学运动会下周五举行");
		first.findViewById(R.id.ll_school_dynamic_praise).performClick();
		AppDriver.waitFor(() -> "1".equals(AppDriver.text(first, R.id.school_dynamic_praise_number)), 20000);
		// a second screen opened from a copy of the row loaded before the praise still offers it
		JSONObject d = dynamic("实验小学运动会下周五举行");
		// The copy carries only id, content and date, like a row loaded before the praise, so the
		// second screen still offers to praise.
		CampusNews stale = new CampusNews();
		stale.setId(d.getIntValue("id"));
		stale.setContent(d.getString("content"));
		stale.setDt(d.getString("dt"));
		Activity second = AppDriver.start(new Intent(ring, CommentDetailActivity.class).putExtra("CampusNews", stale));
		second.findViewById(R.id.ll_school_dynamic_praise).performClick();
		AppDriver.waitFor(() -> "1".equals(AppDriver.text(second, R.id.school_dynamic_praise_number)), 20000);
		// The server kept one like: the repeated praise from the same user was not added.
		assertEquals(1, dynamic("实验小学运动会下周五举行").getJSONArray("likes").size());
	}

	@Test
	public void aTeacherCannotDeleteAParentsDynamic() {
		Activity ring = ring();
		((RadioButton) ring.findViewById(R.id.rb_class_dynamic)).setChecked(true);
		AppDriver.waitFor(() -> AppDriver.texts(ring).contains("谢谢王老师的耐心辅导"), 20000);
		Activity detail = open(ring, "谢谢王老师的耐心辅导");
		// The delete label shows no text for this teacher, yet the click still opens the dialog.
		assertEquals("", AppDriver.text(detail, R.id.tv_delete));
		detail.findViewById(R.id.tv_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppDriver.waitFor(detail::isFinishing, 20000);
		// Confirming closes the page, but the server's status for the dynamic still reads 1.
		assertEquals(1, dynamic("谢谢王老师的耐心辅导").getIntValue("status"));
	}

	@Test
	public void commentsComeInPagesOfFifteenAndPullingUpLoadsTheOlderOnes() {
		int id = dynamic("实验小学运动会下周五举行").getIntValue("id");
		// Twenty comments by user 2001, role 2, are added before the page opens.
		for (int i = 1; i <= 20; i++) {
			server.store().circles().addComment(id, 2001, 2, "评论" + i);
		}
		Activity detail = open(ring(), "实验小学运动会下周五举行");
		ListView list = ((PullToRefreshBase<ListView>) detail.findViewById(R.id.lv_comment)).getRefreshableView();
		int headers = list.getHeaderViewsCount();
		// Header views are subtracted, so 15 counts comment rows only.
		AppDriver.waitFor(() -> list.getCount() - headers == 15, 20000);
		// The newest comment comes first: "评论20" sits at the first position after the headers.
		assertEquals("评论20", ((CampusNewsComment) list.getItemAtPosition(headers)).getContent());
		pull(detail.findViewById(R.id.lv_comment));
		AppDriver.waitFor(() -> list.getCount() - headers == 20, 20000);
		// After the pull all twenty are shown; headers + 19 is the last one, the oldest, "评论1".
		assertEquals("评论1", ((CampusNewsComment) list.getItemAtPosition(headers + 19)).getContent());
	}

	@Test
	public void aTeacherPublishesADynamicWithAPictureFromTheGallery() throws Exception {
		Activity ring = ring();
		ring.findViewById(R.id.tv_dynamic).performClick();
		Activity create = AppDriver.next(ring, 10000);
		((EditText) create.findViewById(R.id.et_content)).setText("期中考试安排已发");
		pickFromGallery(create, "notice.png");

		create.findViewById(R.id.dyamic_btn).performClick();
		AppDriver.waitFor(create::isFinishing, 20000);
		JSONObject d = dynamic("期中考试安排已发");
		assertEquals(1, d.getIntValue("circleId"));
		// The image was uploaded: its original URL points under the local server's /files/ path.
		assertTrue(d.getJSONArray("images").getJSONObject(0).getString("original").startsWith("http://127.0.0.1:18080/files/"));
	}

	/** The gallery (a device) hands back its selection: one small picture of that name. */
	private static void pickFromGallery(Activity create, String name) throws Exception {
		// Writes a 4×4 PNG into the activity's files directory. It is then delivered as request
		// code 5 with RESULT_OK and a "urls" list holding that one path.
		File picture = new File(create.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(create).callOnActivityResult(5, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("urls", new ArrayList<>(List.of(picture.getPath()))));
	}

	/** The Shandong variant syncs a published dynamic's photos to the class album of the teacher's class. */
	@Test
	public void theShandongVariantSyncsTheDynamicsPhotoToTheTeachersClassAlbum() throws Exception {
		Activity ring = ring();
		ring.findViewById(R.id.tv_dynamic).performClick();
		Activity create = AppDriver.next(ring, 10000);
		// The package name is changed both in the app config and in the already opened composer,
		// so the variant path takes effect on this screen.
		ReflectionHelpers.setField(BaseApplication.getConfig(), "pkName", "cn.qtong.xxt.shandong");
		((XXTBaseActivity) create).pkName = "cn.qtong.xxt.shandong";
		((EditText) create.findViewById(R.id.et_content)).setText("春游照片");
		pickFromGallery(create, "trip.png");
		// The photo count is taken before publishing, so the wait and the last-photo lookup see
		// only the new photo.
		int before = server.store().photos().size();
		create.findViewById(R.id.dyamic_btn).performClick();
		AppDriver.waitFor(() -> server.store().photos().size() > before, 20000);
		JSONObject photo = server.store().photos().getJSONObject(server.store().photos().size() - 1);
		assertEquals("春游照片", photo.getString("desc"));
		// The new photo carries the dynamic's text as its description and class id 310101.
		assertEquals(310101, photo.getIntValue("classId"));
	}

	/** The older composer (opened by its action) uploads the full photo the camera took, not its thumbnail. */
	@Test
	public void theOlderComposerUploadsTheCamerasFullPhoto() throws Exception {
		loggedIn("13800000001");
		// External storage is marked as mounted before the camera option is used.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity create = AppDriver.start(new Intent("cn.teltaren.xxt.CreateDynamicActivity"));
		create.findViewById(R.id.home_school_add).performClick();
		// The add button opens a popup window; its take-photo button is clicked, and
		// AppDriver.takePhoto then returns a picture.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		AppDriver.takePhoto(create);

		create.findViewById(R.id.btn_send_dynamic).performClick();
		AppDriver.waitFor(() -> server.store().upload("1") != null, 20000);
		// The uploaded image, decoded, is 400 pixels wide.
		assertEquals(400, ImageIO.read(new ByteArrayInputStream(server.store().upload("1"))).getWidth());
	}

	/** Clicks an item of the circle screen's send menu ("回复我的", "我的话题", "我的收藏"). */
	private static Activity sendMenu(Activity ring, String item) {
		ring.findViewById(R.id.iv_send_dynamic).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Compares each touchable TextView's label exactly. The first match is clicked and the
		// next started activity is returned; no match fails the test.
		for (View v : menu.getTouchables()) {
			if (v instanceof TextView && item.equals(((TextView) v).getText().toString())) {
				v.performClick();
				return AppDriver.next(ring, 10000);
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	@Test
	public void myTopicsFavouritesAndRepliesListWhatTheParentPostedKeptAndAnswered() {
		// User 2003 (role 2) comments on the teacher's school dynamic before that parent's circle
		// screen opens.
		server.store().circles().addComment(dynamic("实验小学运动会下周五举行").getIntValue("id"), 2003, 2, "我们一定到");
		Activity ring = ring("13900000003");
		Activity topics = sendMenu(ring, "我的话题");
		AppDriver.waitFor(() -> AppDriver.texts(topics).contains("孩子不爱读书怎么办"), 20000);

		Activity topic = open(topics, "孩子不爱读书怎么办");
		AppDriver.waitFor(() -> AppDriver.texts(topic).contains("孩子不爱读书怎么办"), 20000);
		topic.findViewById(R.id.iv_share).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The share popup's item tagged 1 stores the topic as a favourite and shows a toast.
		menu.findViewWithTag(1).performClick();
		AppDriver.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()), 20000);

		Activity favourites = sendMenu(ring, "我的收藏");
		AppDriver.waitFor(() -> AppDriver.texts(favourites).contains("孩子不爱读书怎么办"), 20000);
		// Only the item just stored appears as a favourite, not the school dynamic.
		assertFalse(AppDriver.texts(favourites).contains("实验小学运动会下周五举行"));

		Activity replies = sendMenu(ring, "回复我的");
		// The replies list shows the dynamic the parent commented on, and not the parent's own
		// topic.
		AppDriver.waitFor(() -> AppDriver.texts(replies).contains("实验小学运动会下周五举行"), 20000);
		assertFalse(AppDriver.texts(replies).contains("孩子不爱读书怎么办"));
	}

	@Test
	public void aDynamicThatCannotReachTheServerStaysOnTheComposerWithTheNetworkError() {
		Activity ring = ring();
		ring.findViewById(R.id.tv_dynamic).performClick();
		Activity create = AppDriver.next(ring, 10000);
		((EditText) create.findViewById(R.id.et_content)).setText("期中考试安排已发");
		// Stopped after the composer opened, so only the publish request fails.
		server.stop();
		try {
			create.findViewById(R.id.dyamic_btn).performClick();
			AppDriver.waitFor(() -> ShadowToast.showedToast("网络连接出错,请稍后重试...！"), 20000);
			// Allows any delayed finish to run before checking that the composer is still open.
			AppDriver.settle(5000);
			assertFalse(create.isFinishing());
		} finally {
			server = StubServer.start(StubServer.DEFAULT_PORT);
		}
	}

	@Test
	public void pullingUpTheSchoolFeedLoadsTheOlderDynamics() {
		for (int i = 1; i <= 15; i++) {
			// Fifteen newer dynamics by user 1001 (role 1, circle 1, class 310101). The test
			// expects them to fill the first page, so the seeded school dynamic appears only after
			// pulling up.
			server.store().circles().add(1001, 1, 1, 310101, 0, "校园通知" + i, new JSONArray());
		}
		AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
		Activity ring = AppDriver.start(new Intent("cn.teltaren.xxt.HomeSchooleRingActivity"));
		AppDriver.waitFor(() -> listWith(ring.getWindow().getDecorView(), "校园通知1") != null, 20000);
		ListView list = listWith(ring.getWindow().getDecorView(), "校园通知1");
		// The list's parent is the pull-to-refresh view that receives the drag.
		View pull = (View) list.getParent();
		// the user scrolls to the end, pulls the list up past its footer and lets go
		list.setSelection(list.getCount() - 1);
		AppDriver.settle(500);
		AppDriver.drag(pull, true);
		AppDriver.waitFor(() -> listWith(ring.getWindow().getDecorView(), "实验小学运动会下周五举行") != null, 20000);
		// The first page's rows stay after the older page is added.
		assertTrue(listWith(ring.getWindow().getDecorView(), "校园通知15") != null);
	}

	@Test
	public void pullingUpMyRepliesLoadsTheOlderOnesOnce() {
		for (int i = 1; i <= 16; i++) {
			// Each of the sixteen dynamics gets a comment from the same teacher, so all sixteen
			// show up in the replies list.
			int id = server.store().circles().add(1001, 1, 1, 310101, 0, "校园通知" + i, new JSONArray()).getIntValue("id");
			server.store().circles().addComment(id, 1001, 1, "已收到");
		}
		AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
		Activity replies = sendMenu(AppDriver.start(new Intent("cn.teltaren.xxt.HomeSchooleRingActivity")), "回复我的");
		AppDriver.waitFor(() -> listWith(replies.getWindow().getDecorView(), "校园通知16") != null, 20000);
		ListView list = listWith(replies.getWindow().getDecorView(), "校园通知16");
		list.setSelection(list.getCount() - 1);
		AppDriver.settle(500);
		AppDriver.drag((View) list.getParent(), true);
		AppDriver.waitFor(() -> listWith(replies.getWindow().getDecorView(), "校园通知1") != null, 20000);
		// Exactly sixteen rows after headers and footers, so the older page was appended once and
		// not duplicated.
		assertEquals(16, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
	}
}
