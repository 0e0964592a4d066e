/*
 * Exercises class albums under Robolectric against a StubServer: opening an album, a photo's
 * details with praise, comment, edit, delete, share, favourite and save, uploading from the
 * gallery, and paging the day list. Each test begins with newProcess, which also clears static
 * state the album screens keep, so tabs and photo paths from one test do not carry into the next.
 * The helpers chain together. openClassAlbum picks the class where the role shows a grid.
 * openPhoto finds an image by the photo id in its tag and waits for the details to load. photo
 * reads the server's stored record under the store's lock, so tests can check what the app sent or
 * change it beforehand.
 */
package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.Fragment.MessageHomeTest;
import cn.teltaren.xxt.ui.menu.CommentMeActivity;
import cn.teltaren.xxt.ui.menu.PraisetMeActivity;
import cn.teltaren.xxt.utils.FragmentFactory;
import cn.teltaren.xxt.view.SelectPicPopupActivity;
import stubserver.StubServer;

/** Class albums against the server stand-in: browse, a photo's details and actions, upload. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumTest {

    private StubServer server;

    /** As a new process would: AppDriver's reset, the album tabs that FragmentFactory keeps and the saved photos' URLs. */
    private static void newProcess() throws ReflectiveOperationException {
        AppDriver.newProcess();
        PhotoDetailsActivity.pathlist.clear();
        for (String name : new String[] {"classFragment", "myFragment"}) {
            // If either field is renamed, getDeclaredField throws NoSuchFieldException, which
            // propagates and fails the setup.
            Field field = FragmentFactory.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void startServer() throws ReflectiveOperationException {
        newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The album screen's action (tool ALBUM, task codes); a teacher picks class 一年级(1)班 in the grid. */
    private Activity openClassAlbum() {
        // The screen is reached through an implicit action built from the package prefix and the
        // name in ActivityNames.
        return openClassAlbum(AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.classAlbumActivity)));
    }

    /** On the album screen a teacher picks class 一年级(1)班 in the grid (a parent is forwarded); returns the class's album. */
    private Activity openClassAlbum(Activity albums) {
        // Only user type 1 is given the class grid. For any other role the album follows directly,
        // so the next screen is awaited in both cases.
        if (BaseApplication.getRole().getUserType() == 1) {
            GridView grid = albums.findViewById(R.id.gridview);
            // Two classes are expected. Position 1 is clicked with a view built for it by the
            // adapter, since performItemClick takes a view.
            AppDriver.waitFor(() -> grid.getAdapter().getCount() == 2, 10000);
            assertTrue(AppDriver.texts(albums).containsAll(List.of("一年级(2)班", "一年级(1)班")));
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        }
        Activity album = AppDriver.next(albums, 5000);
        // Both seeded days must show before the album is returned, so callers see a loaded list.
        AppDriver.waitFor(() -> AppDriver.texts(album).containsAll(List.of("2025-03-12", "2025-03-10")), 10000);
        return album;
    }

    /** Taps the photo in the day list of the class tab and returns the details screen once loaded. */
    private Activity openPhoto(Activity album, long photoId) {
        ListView days = album.findViewById(android.R.id.list);
        // Only the list's current children are searched; a photo scrolled off-screen is not found
        // and the method ends in the AssertionError below.
        for (int i = 0; i < days.getChildCount(); i++) {
            ViewPager pager = days.getChildAt(i).findViewById(R.id.clzss_item_viewpager);
            // Some rows may have no pager, which is why the null check is part of the loop
            // condition.
            for (int j = 0; pager != null && j < pager.getChildCount(); j++) {
                View image = pager.getChildAt(j);
                // Each image carries a long[] tag whose first element is the photo id.
                if (((long[]) image.getTag())[0] == photoId) {
                    image.performClick();
                    Activity details = AppDriver.next(album, 5000);
                    TextView from = details.findViewById(R.id.photo_from);
                    // photo_from is filled only once the details have loaded, so a non-empty value
                    // marks the screen as ready.
                    AppDriver.waitFor(() -> from.getText().length() > 0, 10000);
                    return details;
                }
            }
        }
        throw new AssertionError("no photo " + photoId);
    }

    private JSONObject photo(long id) {
        // The lock keeps this read from overlapping the server thread's changes to the list. The
        // returned object is the stored one itself, so calling put on it changes what the server
        // serves.
        synchronized (server.store()) {
            for (Object o : server.store().photos()) {
                if (((JSONObject) o).getLongValue("id") == id) {
                    return (JSONObject) o;
                }
            }
            // A null result means the photo is gone, which the delete tests wait for.
            return null;
        }
    }

    @Test
    public void aTeacherOpensAClassAlbumAndSeesItsPhotosByDay() {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "班级相册") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "班级相册"));
        Activity album = openClassAlbum(AppDriver.next(home, 5000));
        assertTrue(album instanceof FramgentActivity);
        List<String> texts = AppDriver.texts(album);
        assertEquals("一年级(1)班", texts.get(0));
        // 3 is the count of all the class's seeded photos, and 2 the count uploaded by the
        // signed-in teacher.
        assertEquals("3", ((TextView) album.findViewById(R.id.clzss_number)).getText().toString());
        assertEquals("2", ((TextView) album.findViewById(R.id.my_number)).getText().toString());
        // Newer days must be listed before older ones.
        assertTrue(texts.indexOf("2025-03-12") < texts.indexOf("2025-03-10"));
    }

    @Test
    public void aTeacherPraisesAndCommentsOnAParentsPhotoWhichTheParentSeesAsToMe() throws Exception {
        AppDriver.signIn(server.store(), "13800000001", 0);
        Activity details = openPhoto(openClassAlbum(), 3);
        assertTrue(AppDriver.texts(details).containsAll(List.of("来自：张明家长", "手工作品")));
        // not the uploader: no edit, no delete
        assertEquals(View.GONE, details.findViewById(R.id.photo_edit_layout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.photo_delete_layout).getVisibility());

        details.findViewById(R.id.photo_praise).performClick();
        // The wait is on the server's record, so the praise has reached the server before the
        // on-screen counter is checked.
        AppDriver.waitFor(() -> photo(3).getJSONArray("likes").size() == 1, 10000);
        assertEquals("1", ((TextView) details.findViewById(R.id.photo_praise_number)).getText().toString());

        details.findViewById(R.id.photo_comment).performClick();
        Activity comments = AppDriver.next(details, 5000);
        assertTrue(comments instanceof PhotoCommentActivity);
        ((EditText) comments.findViewById(R.id.comment_et)).setText("拍得真好");
        comments.findViewById(R.id.comment_send).performClick();
        AppDriver.waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppDriver.waitFor(() -> AppDriver.texts(comments).contains("拍得真好"), 10000);
        assertEquals("评论(1)", AppDriver.texts(comments).get(0));
        assertEquals("王老师", photo(3).getJSONArray("comments").getJSONObject(0).getString("username"));

        // newProcess here plays a fresh launch for the second user. The server is not restarted,
        // so the praise and comment stay in its store.
        newProcess();
        AppDriver.signIn(server.store(), "13900000001", 0);
        Activity album = openClassAlbum();
        album.findViewById(R.id.menu_comment_me).performClick();
        Activity toMe = AppDriver.next(album, 5000);
        assertTrue(toMe instanceof CommentMeActivity);
        AppDriver.waitFor(() -> AppDriver.texts(toMe).contains("评论我的(1)"), 10000);
        assertTrue(AppDriver.texts(toMe).toString(), AppDriver.texts(toMe).toString().contains("王老师"));
        album.findViewById(R.id.menu_praise_me).performClick();
        Activity praised = AppDriver.next(album, 5000);
        assertTrue(praised instanceof PraisetMeActivity);
        AppDriver.waitFor(() -> AppDriver.texts(praised).contains("赞我的(1)"), 10000);
        assertTrue(AppDriver.texts(praised).toString(), AppDriver.texts(praised).toString().contains("王老师"));
    }

    @Test
    public void theUploaderEditsThenDeletesTheirPhoto() {
        AppDriver.signIn(server.store(), "13800000001", 0);
        Activity details = openPhoto(openClassAlbum(), 2);
        assertEquals(View.VISIBLE, details.findViewById(R.id.photo_edit_layout).getVisibility());

        details.findViewById(R.id.photo_edit).performClick();
        // The started intent is captured so the very same intent can be passed to receiveResult
        // below.
        Intent editIntent = shadowOf(details).getNextStartedActivity();
        Activity edit = AppDriver.start(editIntent);
        ((EditText) edit.findViewById(R.id.photo_edit_content)).setText("放风筝比赛");
        edit.findViewById(R.id.tv_common_right1).performClick();
        AppDriver.waitFor(edit::isFinishing, 10000);
        assertEquals("放风筝比赛", photo(2).getString("desc"));
        // The edit screen's result is handed back to details by hand, under the intent that
        // details started.
        shadowOf(details).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertTrue(AppDriver.texts(details).contains("放风筝比赛"));

        details.findViewById(R.id.photo_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_details_submit).performClick();
        // photo(2) becomes null once the delete has reached the server.
        AppDriver.waitFor(() -> photo(2) == null, 10000);
        // the day's other photo is shown
        AppDriver.waitFor(() -> AppDriver.texts(details).contains("春游合影"), 10000);
        // Three seeded photos minus the deleted one leave 2.
        assertEquals(2, server.store().photos().size());
    }

    @Test
    public void anEditOfAPhotoDeletedMeanwhileIsRefusedAndTheEditStays() {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "班级相册") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "班级相册"));
        Activity details = openPhoto(openClassAlbum(AppDriver.next(home, 5000)), 2);
        details.findViewById(R.id.photo_edit).performClick();
        Activity edit = AppDriver.next(details, 5000);
        // The photo is removed under the store's lock after the edit screen opens but before it
        // saves, so the save meets a missing photo.
        synchronized (server.store()) { // the uploader deletes it on another phone
            server.store().photos().remove(photo(2));
        }
        ((EditText) edit.findViewById(R.id.photo_edit_content)).setText("放风筝比赛");
        edit.findViewById(R.id.tv_common_right1).performClick();
        AppDriver.waitFor(() -> "该照片已被删除".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // The edit screen must stay open, so the typed text is not lost.
        assertFalse(edit.isFinishing());
    }

    @Test
    public void aPhotoAfterTheFirstOfItsDayShowsItsOwnDetails() {
        AppDriver.signIn(server.store(), "13800000001", 0);
        // the day 2025-03-10 holds photos 2 and 1, newest first: photo 1 is the second
        Activity details = openPhoto(openClassAlbum(), 1);
        // settle lets pending loads finish, so a late overwrite with the first photo's text would
        // be caught by the check below.
        AppDriver.settle(10000);
        assertEquals("春游合影", ((TextView) details.findViewById(R.id.photo_content)).getText().toString());
    }

    @Test
    public void aParentSharesFavouritesAndSavesAPhoto() throws Exception {
        AppDriver.signIn(server.store(), "13900000001", 0);
        // These bytes are compared byte for byte with the file saved to DCIM below.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, 1, 2, 3};
        // saveUpload returns the stored file's name, which is appended to the files path to form
        // the photo's original URL.
        String original = "http://127.0.0.1:18080/files/" + server.store().saveUpload(jpeg);
        photo(1).put("original", original);
        Activity details = openPhoto(openClassAlbum(), 1);

        details.findViewById(R.id.photo_share).performClick();
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(SharePopup.class.getName(), share.getComponent().getClassName());
        assertEquals(original, share.getStringExtra("imageUrl"));

        details.findViewById(R.id.tv_common_right1).performClick();
        Intent favourite = shadowOf(details).getNextStartedActivity();
        assertEquals(FavoriteDialogActivity.class.getName(), favourite.getComponent().getClassName());
        assertEquals("1", favourite.getStringExtra("id"));
        // The favourite must carry the photo's id as a string and type 4.
        assertEquals(4, favourite.getIntExtra("type", 0));

        ViewPager pager = details.findViewById(R.id.viewpager);
        AppDriver.waitFor(() -> pager.getChildCount() > 0, 5000);
        pager.getChildAt(0).findViewById(R.id.viewpager_image_icon).performLongClick();
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.public_popup_v_save).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // Exactly one .jpg is awaited in DCIM under Robolectric's external storage.
        AppDriver.waitFor(() -> dir.listFiles((d, name) -> name.endsWith(".jpg")).length == 1, 10000);
        File saved = dir.listFiles((d, name) -> name.endsWith(".jpg"))[0];
        // The length is awaited before reading, since the file may still be in the middle of being
        // written.
        AppDriver.waitFor(() -> saved.length() == jpeg.length, 5000);
        assertTrue(java.util.Arrays.equals(jpeg, Files.readAllBytes(saved.toPath())));
        // the saved file is handed to the media scanner, and the user is told
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction())
                        && Uri.fromFile(saved).equals(sent.getData())), 10000);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSaveWhoseDownloadFailedSavesWhenTappedAgain() throws Exception {
        // The URL names file "1" before anything is uploaded, so the first download gets a 404.
        photo(1).put("original", "http://127.0.0.1:18080/files/1"); // not on the server yet
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "班级相册") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "班级相册"));
        Activity details = openPhoto(openClassAlbum(AppDriver.next(home, 5000)), 1);
        ViewPager pager = details.findViewById(R.id.viewpager);
        AppDriver.waitFor(() -> pager.getChildCount() > 0, 5000);
        pager.getChildAt(0).findViewById(R.id.viewpager_image_icon).performLongClick();
        AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null, 5000);
        View save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.public_popup_v_save);
        save.performClick();
        // the download thread ends on the server's 404
        AppDriver.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(
                t -> t.getClass().getName().startsWith(PhotoDetailsActivity.class.getName() + "$")), 10000);
        // The server's first upload is named "1", matching the URL set at the start, so the same
        // save can now succeed.
        assertEquals("1", server.store().saveUpload(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF}));
        pager.getChildAt(0).findViewById(R.id.viewpager_image_icon).performLongClick();
        // settle lets the popup come back after the second long click; the save view captured
        // earlier is tapped again.
        AppDriver.settle(5000);
        save.performClick();
        AppDriver.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Two taps must leave a single file in DCIM, because the first download produced nothing.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), "DCIM").listFiles().length);
    }

    /** The gallery is a device: the test hands the picked file to the picker screen. */
    @Test
    public void aTeacherUploadsAPhotoFromTheGallery() throws Exception {
        AppDriver.signIn(server.store(), "13800000001", 0);
        Activity album = openClassAlbum();
        album.findViewById(R.id.btn_photo).performClick();
        Activity picker = AppDriver.next(album, 5000);
        assertTrue(picker instanceof SelectPicPopupActivity);
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
        // A real 40×30 PNG written with ImageIO serves as the picked gallery file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        // The result is delivered as the gallery would deliver it, with the file's URI as data.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Activity send = AppDriver.next(picker, 5000);
        assertTrue(send instanceof SendPicActivity);
        ((EditText) send.findViewById(R.id.et_content)).setText("运动会");
        send.findViewById(R.id.tv_common_right1).performClick();
        AppDriver.waitFor(send::isFinishing, 15000);
        assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
        // The new photo takes id 4, following the seeded ids 1 to 3.
        JSONObject added = photo(4);
        assertEquals("运动会", added.getString("desc"));
        // 310101 is the class id that the picker screens pass on, and 1001 is the signed-in
        // teacher's user id.
        assertEquals(310101, added.getIntValue("classId"));
        assertEquals(1001, added.getIntValue("userId"));
        // The upload's name is the last path segment of the original URL; the store must hold
        // bytes under that name.
        String name = added.getString("original").substring(added.getString("original").lastIndexOf('/') + 1);
        assertTrue(server.store().upload(name).length > 0);
    }

    @Test
    public void aDescriptionOverFifteenCharactersIsRefusedBeforeAnyUpload() throws Exception {
        AppDriver.signIn(server.store(), "13800000001", 0);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg");
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // SendPicActivity is started directly with a class id and one image path, skipping the
        // album and the picker.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendPicActivity.class)
                .putExtra("selected_class_id", 310101L)
                .putStringArrayListExtra("selected_images", new java.util.ArrayList<>(List.of(file.getPath())));
        Activity send = AppDriver.start(intent);
        ((EditText) send.findViewById(R.id.et_content)).setText("今天的运动会真热闹大家都玩得很开心");
        send.findViewById(R.id.tv_common_right1).performClick();
        // The toast is checked right after the click with no wait, so the length check has to
        // happen before any request is made.
        assertEquals("描述不能多于15个字！", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
        // No upload named "1" and a photo count still at the seeded 3 show that nothing reached
        // the server.
        assertNull(server.store().upload("1"));
        assertEquals(3, server.store().photos().size());
    }

    @Test
    public void aCommentWithAFaceKeepsTheTextAfterIt() {
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "班级相册") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "班级相册"));
        Activity details = openPhoto(openClassAlbum(AppDriver.next(home, 5000)), 3);
        details.findViewById(R.id.photo_comment).performClick();
        Activity comments = AppDriver.next(details, 5000);
        ((EditText) comments.findViewById(R.id.comment_et)).setText("拍得[微笑]真好");
        comments.findViewById(R.id.comment_send).performClick();
        AppDriver.waitFor(() -> "评论成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        AppDriver.waitFor(() -> AppDriver.texts(comments).toString().contains("拍得<f000>"), 10000);
        assertTrue(AppDriver.texts(comments).toString(), AppDriver.texts(comments).contains("拍得<f000>真好"));
    }

    /** The user scrolls the day list to its end (up) or its start and drags past it. */
    private static void pull(PullToRefreshListView pull, boolean up) {
        ListView list = pull.getRefreshableView();
        AppDriver.waitFor(() -> {
            // Each try scrolls 300 px in the pull's direction until the list can scroll no
            // further, and only then drags past the edge.
            list.scrollListBy(up ? 300 : -300);
            return !list.canScrollVertically(up ? 1 : -1);
        }, 5000);
        AppDriver.drag(pull, up);
    }

    @Test
    public void aPullUpAfterAPullDownLoadsTheSecondPageAgain() {
        // Four copies of photo 1 are added. With the two seeded days this gives six days, of which
        // the first page holds five.
        for (int day = 1; day <= 4; day++) { // six days: five on the first page, one on the second
            JSONObject photo = (JSONObject) photo(1).clone();
            // 86400000 ms is one day, so copies 1 to 4 fall one to four days before photo 1.
            photo.put("dt", photo.getLongValue("dt") - day * 86400000L);
            server.store().addPhoto(photo);
        }
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        AppDriver.waitFor(() -> MessageHomeTest.tool(home, "班级相册") != null, 10000);
        AppDriver.tap(MessageHomeTest.tool(home, "班级相册"));
        PullToRefreshListView days = openClassAlbum(AppDriver.next(home, 5000)).findViewById(R.id.clzss_listview);
        ListView list = days.getRefreshableView();
        // First page: 5 rows. Pulling up adds page two for 6. Pulling down reloads the first page
        // back to 5. Pulling up again must load page two again, reaching 6.
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 5, 10000);
        pull(days, true);
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 6, 10000);
        pull(days, false);
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 5, 10000);
        pull(days, true);
        AppDriver.waitFor(() -> AppDriver.items(list).getCount() == 6, 10000);
    }
}
