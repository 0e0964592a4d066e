/*
 * Drives the customer-service screens against the stub server with a signed-in parent. The cases
 * cover the common questions with the hotline, search filtering, asking a question with a picture
 * from the home page's tab, and refusing a blank question. Rows are checked by building their
 * views from the adapter. The picture case writes a real PNG to the cache folder and feeds it back
 * as the picker's result. It then reads the stored question, image url included, back from the
 * server.
 */
package cn.teltaren.xxt.ui.customservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Customer service: common questions with the hotline, asking a question with a picture, my questions. */
@RunWith(RobolectricTestRunner.class)
public class CustomServiceTest {

    private StubServer server;

    @Before
    public void startServer() {
        AppDriver.newProcess();
        server = StubServer.start(StubServer.DEFAULT_PORT);
        AppDriver.signIn(server.store(), "13900000001");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String rowText(AdapterView<?> list, int position, int textId) {
        // Builds the row's view fresh from the adapter with no view to reuse, so a row's text can
        // be read even if it is not laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    @Test
    public void helpListsTheCommonQuestionsAndOpensAnAnswer() {
        Activity help = AppDriver.start(new Intent("cn.teltaren.xxt.JXCustomQuestionMainActivity"));
        AdapterView<?> list = help.findViewById(R.id.custom_question_list);
        // Two seeded questions load from the server, so the list is polled until both arrive.
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 10000);
        assertEquals("1、忘记密码怎么办？", rowText(list, 0, R.id.tv_item_content));
        assertEquals("客服热线:10086", ((TextView) help.findViewById(R.id.tv_service_phone)).getText().toString());

        AppDriver.tapItem(list, 0);
        Activity answer = AppDriver.next(help, 5000);
        assertEquals("在登录页点击忘记密码，用短信验证码重设。",
                ((TextView) answer.findViewById(R.id.custom_reply_content)).getText().toString());
    }

    @Test
    public void searchingFiltersTheQuestionsAndANoMatchOffersToAsk() {
        Activity help = AppDriver.start(new Intent("cn.teltaren.xxt.JXCustomQuestionMainActivity"));
        AdapterView<?> list = help.findViewById(R.id.custom_question_list);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 10000);
        EditText search = help.findViewById(R.id.et_search);
        search.setText("通知");
        // Filtering follows the text change at once with no wait, and only one question matches.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("1、收不到老师的通知？", rowText(list, 0, R.id.tv_item_content));

        search.setText("退款");
        // With no match, the no-data view shows and leads to choosing a feedback type.
        assertEquals(android.view.View.VISIBLE, help.findViewById(R.id.tv_nodata).getVisibility());
        help.findViewById(R.id.tv_nodata).performClick();
        assertEquals(ChooseFeedBackTypeActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aQuestionWithAPictureIsStoredAndListedUnderMyQuestions() throws Exception {
        // A fresh process drops the setup's direct sign-in, so this case logs in through the login
        // screen.
        AppDriver.newProcess();
        Activity home = AppDriver.launchAndLogin("13900000001", "Parent123", 0);
        ((android.support.v4.app.FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("客户服务"), 5000);
        AppDriver.click(home, "客户服务");
        Activity help = AppDriver.next(home, 5000);
        AppDriver.tap(help.findViewById(R.id.btn_creat_question));
        Activity types = AppDriver.next(help, 5000);
        AdapterView<?> list = types.findViewById(R.id.feedback_type_listView);
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 2, 10000);
        assertEquals("功能建议", rowText(list, 1, R.id.feedback_type_textView));
        // Row 1, the second feedback type, is carried to the ask screen as its type.
        AppDriver.tapItem(list, 1);
        Activity ask = AppDriver.next(types, 5000);
        assertEquals("功能建议", ((TextView) ask.findViewById(R.id.feedback_type)).getText().toString());

        // A 40×30 PNG in the cache folder gives the upload a real file to send.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "screen.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AdapterView<?> pictures = ask.findViewById(R.id.image_gridview);
        AppDriver.tapItem(pictures, 0);
        // Tapping the first picture cell starts the picker; its result is delivered by hand, with
        // the file's path under selected_images.
        Intent picker = shadowOf(ask).getNextStartedActivity();
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selected_images", new ArrayList<>(List.of(photo.getPath()))));
        ((EditText) ask.findViewById(R.id.homework_content)).setText("希望增加夜间模式");
        ask.findViewById(R.id.btn_creat_question).performClick();
        AppDriver.waitFor(ask::isFinishing, 10000);
        assertEquals("提问成功", ShadowToast.getTextOfLatestToast());

        // The question stores the chosen type's name and the url of the uploaded file.
        JSONObject stored = server.store().records("questions").get(0);
        assertEquals("希望增加夜间模式", stored.getString("question"));
        assertEquals("功能建议", stored.getString("typeName"));
        assertEquals("http://127.0.0.1:18080/files/1",
                stored.getJSONArray("images").getJSONObject(0).getString("original"));

        // The help screen stays open under the finished ask screen, so its right title button
        // opens my questions.
        AppDriver.tap(help.findViewById(R.id.tv_common_right1));
        Activity mine = AppDriver.next(help, 5000);
        AppDriver.waitFor(() -> AppDriver.texts(mine).contains("希望增加夜间模式"), 10000);
    }

    @Test
    public void aBlankQuestionIsRefusedBeforeAnyRequest() {
        Activity ask = AppDriver.start(new Intent("cn.teltaren.xxt.JXCustomQuestionCreatOrBackActivity")
                .putExtra("name", "账号问题").putExtra("id", 1L));
        ((EditText) ask.findViewById(R.id.homework_content)).setText("   ");
        ask.findViewById(R.id.btn_creat_question).performClick();
        assertEquals("提问内容不能为空！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.store().records("questions").isEmpty());
        // No stored question and no started screen show that the refusal came before any request.
        assertNull(shadowOf(ask).getNextStartedActivity());
    }
}
