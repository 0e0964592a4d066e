package cn.teltaren.xxt.ui.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.ui.UiUtil;
import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;
import stubserver.StubServer;

/** The school-home circle: feeds, a dynamic's detail, my lists, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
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

	/** Logs the account's first role in, as the login screen leaves it. */
	private void loggedIn(String phone) {
		Role role = UiUtil.decodeRoleItems(server.store().roles(phone).toJSONString()).get(0);
		BaseApplication.setRole(role);
		BaseApplication.setSession(server.store().newSession(phone));
	}

	@Test
	public void theCircleTabShowsTheSchoolDynamicsOfTheTeachersSchool() {
		loggedIn("13800000001");
		Activity ring = AppDriver.start(new Intent("cn.teltaren.xxt.HomeSchooleRingActivity"));
		AppDriver.waitFor(() -> AppDriver.texts(ring).contains("实验小学运动会下周五举行"), 10000);
		List<String> texts = AppDriver.texts(ring);
		assertFalse(texts.toString(), texts.contains("今天一年级(1)班的春游照片已上传"));
		assertFalse(texts.contains("初一(3)班下周测验"));
	}
}
