package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.navigation.ActivityNames;
import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.service.APKDownloadService;
import stubserver.StubServer;

/** The web page's qtapp://api/ calls, made as the page makes them, through the page's WebViewClient. */
@RunWith(RobolectricTestRunner.class)
public class BrowserBridgeTest {

    /**
     * The stub server for the current test. Its store holds the seeded data and also whatever the
     * app uploaded, which the upload test reads back.
     */
    private StubServer server;
    /**
     * The browser screen under test. Tests that reach the browser another way reassign it, so
     * webView, call and script act on that screen instead.
     */
    private Activity page;

    @Before
    public void openPage() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13800000001");
        // The browser is started by its action name with url and title extras. The URL's host and
        // port are the ones the other tests expect stub addresses to carry.
        page = AppDriver.start(new Intent("cn.teltaren.xxt.BrowserActivity")
                .putExtra("url", "http://127.0.0.1:18080/site/page").putExtra("title", "页面"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private WebView webView() {
        return page.findViewById(R.id.webview);
    }

    /** The page navigates to a bridge URL. */
    private void call(String url) {
        // Calls shouldOverrideUrlLoading directly instead of loading the URL, so the app's
        // interception runs at once with no network. Its return value is ignored and only the
        // effects are checked.
        shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), url);
    }

    private static String payload(String json) {
        // NO_WRAP keeps the Base64 on one line, so no line break ends up in the URL path. For
        // example, the JSON {} becomes e30=.
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** Waits until the app calls back into the page with a script starting with the prefix. */
    private String script(String prefix) {
        // String.valueOf turns a null last URL, before any script has loaded, into the text null,
        // so startsWith simply fails and the wait goes on.
        AppDriver.waitFor(() -> String.valueOf(shadowOf(webView()).getLastLoadedUrl()).startsWith(prefix), 10000);
        return shadowOf(webView()).getLastLoadedUrl();
    }

    @Test
    public void tokenAndClassesComeFromTheServer() {
        // This test reaches the browser from the home screen instead of the page from setup, so it
        // resets the process again and logs in through the UI.
        AppDriver.newProcess();
        Activity home = AppDriver.launchAndLogin("13800000001", "Teach1234", 0);
        ((android.support.v4.app.FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("冬季运动会"), 10000);
        AppDriver.click(home, "冬季运动会");
        // page is reassigned so that call and script act on the browser that was just opened.
        page = AppDriver.next(home, 10000);
        call("qtapp://api/token/");
        // The token must come back as one quoted argument made only of word characters. For
        // example, javascript:getAppToken('abc123') matches, while a token holding a quote or a
        // space would not.
        assertTrue(script("javascript:getAppToken(").matches("javascript:getAppToken\\('\\w+'\\)"));

        call("qtapp://api/getClasses/");
        String classes = script("javascript:getClasses(");
        assertTrue(classes, classes.contains("一年级(1)班") && classes.contains("一年级(2)班"));
    }

    @Test
    public void userAndAppInfoAreHandedToThePage() {
        // A package name that is not installed, so the reply has to report isInstalledApp as 0.
        call("qtapp://api/userinfo/" + payload("{\"packageName\":\"com.example.none\"}"));
        String info = script("javascript:getAppUserInfo(");
        assertTrue(info, info.contains("\"userId\":\"1001\"") && info.contains("\"school\":\"实验小学\"")
                && info.contains("\"isInstalledApp\":0"));

        call("qtapp://api/appinfo/" + payload("{\"action\":\"onVersion\"}"));
        // The action field of the appinfo payload names the page function the app calls back, here
        // onVersion.
        assertTrue(script("javascript:onVersion(").startsWith("javascript:onVersion({appVersion:'"));
    }

    @Test
    public void anOutsidePageTheLinkLeadsToIsNotHandedTheUser() {
        // Navigates to an outside host first. The userinfo call after it must leave that outside
        // URL as the last one loaded, which means no getAppUserInfo script was run for it.
        call("http://www.example.com/news");
        call("qtapp://api/userinfo/" + payload("{\"packageName\":\"com.example.none\"}"));
        assertEquals("http://www.example.com/news", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aPickedPictureIsUploadedAndItsAddressGivenToThePage() throws Exception {
        // The trailing 2 in the path is the picture limit, and it reaches the picker as
        // pictureMaxCount.
        call("qtapp://api/uploadImageCamera/2");
        Intent picker = shadowOf(page).getNextStartedActivity();
        assertEquals(2, picker.getIntExtra("pictureMaxCount", 0));

        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Writes a real 40 by 30 PNG so the upload has image bytes to send.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>(List.of(photo.getPath()));
        // Returns the picker's result as the picker would, with the picked paths under
        // selected_images and the from_type value set to 100.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("from_type", 100).putStringArrayListExtra("selected_images", picked));

        // The single picture is stored as upload 1, so its address ends in files/1, and it appears
        // in both arrays the page receives.
        assertEquals("javascript:uploadImage([\"http://127.0.0.1:18080/files/1\"],[\"http://127.0.0.1:18080/files/1\"])",
                script("javascript:uploadImage("));
        assertNotNull(server.store().upload("1"));
    }

    @Test
    public void aLongerThirdPartyPrefixIsNotTakenForTheShorterOne() {
        // maxCount 0 leaves room for no picture, so the third_party_service path must answer with
        // the limit toast and start nothing. The plain uploadImageCamera path, by contrast, opens
        // a picker in the test above.
        call("qtapp://api/third_party_service/uploadImageCamera/"
                + payload("{\"url\":\"http://127.0.0.1:18080/q\",\"maxCount\":0}"));
        assertEquals("已经达到图片最大张数", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Camera permission is granted first, so the camera call goes straight to the capture
        // intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        call("qtapp://api/third_party_service/camera/" + payload("{\"url\":\"http://127.0.0.1:18080/q\"}"));
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void shareOpensTheShareDialogAndTellsThePage() {
        call("qtapp://api/share/2/" + payload("{\"text\":\"读书\",\"title\":\"活动\",\"link\":\"127.0.0.1:18080/a\",\"image\":\"\"}"));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(SharePopup.class.getName(), share.getComponent().getClassName());
        assertEquals("2", share.getStringExtra("scene"));
        assertEquals("http://127.0.0.1:18080/a", share.getStringExtra("url"));
        // The page is told of success as soon as the popup is started.
        assertEquals("javascript:shareSuccessed(1)", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void aDownloadOnThePageIsFetchedByTheDownloadService() throws Exception {
        // The store saves the bytes and returns the name under which /files/ serves them.
        String name = server.store().saveUpload("成绩单".getBytes(StandardCharsets.UTF_8));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Fires the web view's download listener as a link with a content-disposition would. The
        // length 9 is the UTF-8 size of the three characters saved above, at 3 bytes each.
        shadowOf(webView()).getDownloadListener().onDownloadStart("http://127.0.0.1:18080/files/" + name, "",
                "attachment; filename=report.txt", "text/plain", 9);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(APKDownloadService.class.getName(), download.getComponent().getClassName());

        // The started service is only recorded, so it is built and started by hand with the
        // recorded intent.
        Robolectric.buildService(APKDownloadService.class, download).create().startCommand(0, 1);
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("下载完毕"), 10000);
        // The completion toast ends with the saved path after 文件存放路径: so removing everything up to
        // that marker leaves the file to read back.
        File saved = new File(ShadowToast.getTextOfLatestToast().replaceAll(".*文件存放路径: ", ""));
        assertEquals("成绩单", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aSecondDownloadOfTheSameFileAsksForNoStickyRestart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The URL is given with an empty content-disposition. The service is then handed the same
        // intent again under start id 2.
        shadowOf(webView()).getDownloadListener().onDownloadStart("http://127.0.0.1:18080/files/x", "", "", "text/plain", 9);
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        APKDownloadService service = Robolectric.buildService(APKDownloadService.class, download).create().startCommand(0, 1).get();
        // a sticky start is restarted after a kill with a null intent, which the service can't read
        assertEquals(android.app.Service.START_NOT_STICKY, service.onStartCommand(download, 0, 2));
        // The repeated request gets a please-wait toast instead of a second download.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("请稍候"));
    }

    @Test
    public void navButtonsCallThePage() {
        // The nav payload is a JSON array. Each entry's text labels a header button, and its
        // action names the page function called on click, here publish().
        call("qtapp://api/nav/" + payload("[{\"text\":\"发布\",\"action\":\"publish\"}]"));
        TextView button = page.findViewById(R.id.btn_h5_1_id);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("发布", button.getText().toString());
        button.performClick();
        assertEquals("javascript:publish()", shadowOf(webView()).getLastLoadedUrl());
    }

    @Test
    public void thePageOpensDialogsPagesAndScreensAndClosesItself() {
        call("qtapp://api/alert/" + payload("{\"title\":\"提示\",\"msg\":\"报名成功\"}"));
        assertEquals("报名成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A one-element array lets the anonymous receiver write the value back. -1 means nothing
        // was received.
        int[] redSwitch = {-1};
        UiUtil.getBroadcastManager(page).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                redSwitch[0] = intent.getIntExtra("redSwitch", -1);
            }
        }, new IntentFilter("cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_RED_CANCLE"));
        call("qtapp://api/switch/" + payload("{\"redSwitch\":0}"));
        // The broadcast is delivered through the main looper, so the looper is idled before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, redSwitch[0]);

        call("qtapp://api/openwebview/" + payload("{\"title\":\"详情\",\"url\":\"http://127.0.0.1:18080/site/d\"}"));
        Intent web = shadowOf(page).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/site/d", web.getStringExtra("url"));

        call("qtapp://api/showProductDetailInfo/" + payload("{\"cpId\":42}"));
        Intent product = shadowOf(page).getNextStartedActivity();
        assertEquals("cn.teltaren.xxt." + ActivityNames.productDetailsActivityNew, product.getAction());
        // cpId arrives in the intent as the long productId.
        assertEquals(42L, product.getLongExtra("productId", 0));

        call("qtapp://api/call/" + payload("{\"type\":\"11\"}"));
        assertEquals("cn.teltaren.xxt." + ActivityNames.newsLoginActivity, shadowOf(page).getNextStartedActivity().getAction());
        // Call type 11 opens the login screen and finishes this page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPictureThePageSavesIsStoredInTheCache() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String name = server.store().saveUpload(png.toByteArray());
        // The save call's argument is Base64 of the picture's URL itself, not of a JSON object.
        call("qtapp://api/save/" + Base64.encodeToString(("http://127.0.0.1:18080/files/" + name).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        AppDriver.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("保存图片成功"), 10000);
        // The success toast ends with the stored path, and a file longer than zero bytes shows the
        // picture was written.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().replace("保存图片成功，路径为：", "")).length() > 0);

        call("qtapp://api/close/");
        assertTrue(page.isFinishing());
    }

    @Test
    public void backOnAPageWithHistoryGoesBackInsteadOfClosing() {
        // the page follows a link: the web view's history holds the first page and the next
        shadowOf(webView()).pushEntryToHistory(webView().getUrl());
        shadowOf(webView()).pushEntryToHistory("http://127.0.0.1:18080/site/next");
        // The first back press turns into one goBack on the web view while the screen stays open,
        // and the second back press closes it.
        page.onBackPressed();
        assertEquals(1, shadowOf(webView()).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
