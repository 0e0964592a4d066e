package cn.teltaren.xxt.ui.homework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.navigation.ActivityNames;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.homework.create.HomeworkCreateActivity1;
import stubserver.StubServer;

/** Homework: a teacher assigns it, parents see it and feed back, the teacher checks and reports. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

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

    private static void loginAs(String phone, String password) {
        Activity login = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.newsLoginActivity));
        AppDriver.next(AppDriver.login(login, phone, password), 10000);
    }

    private static Activity createScreen() {
        Activity choose = AppDriver.start(new Intent("cn.teltaren.xxt." + ActivityNames.chooseHomeWorkTypeActivity));
        choose.findViewById(R.id.hudongLinearlayout).performClick();
        Activity create = AppDriver.next(choose, 5000);
        AppDriver.waitFor(() -> ((CheckBox) create.findViewById(R.id.grade_1)).getText().length() > 0
                && ((RadioButton) create.findViewById(R.id.subject_2)).getText().length() > 0, 10000);
        return create;
    }

    @Test
    public void aTeacherAssignsHomeworkToHerClass() {
        loginAs("13800000001", "Teach1234");
        Activity create = createScreen();
        assertTrue(create instanceof HomeworkCreateActivity1);
        assertEquals("一年级(1)班", ((CheckBox) create.findViewById(R.id.grade_1)).getText().toString());
        ((CheckBox) create.findViewById(R.id.grade_1)).setChecked(true);
        ((RadioButton) create.findViewById(R.id.subject_2)).setChecked(true);
        ((EditText) create.findViewById(R.id.homework_content)).setText("完成数学练习册第十二页全部习题");
        create.findViewById(R.id.tv_common_right1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();

        AppDriver.waitFor(create::isFinishing, 10000);
        assertEquals("发送作业成功！", ShadowToast.getTextOfLatestToast());
        JSONObject homework = server.store().homework(1);
        assertEquals("完成数学练习册第十二页全部习题", homework.getString("content"));
        assertEquals("数学", homework.getString("subjectName"));
        assertEquals(310101, homework.getIntValue("classId"));
    }
}
