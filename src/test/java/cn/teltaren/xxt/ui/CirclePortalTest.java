package cn.teltaren.xxt.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.circle.fjcircle.FJCircleListActivity;
import stubserver.StubServer;

/** The GD circle portal, opened from the found entrance: the class circle's newest dynamic, more circles. */
@RunWith(RobolectricTestRunner.class)
public class CirclePortalTest {

	private StubServer server;

	@Before
	public void startServer() {
		AppDriver.newProcess();
		server = StubServer.start(StubServer.DEFAULT_PORT);
		AppDriver.signIn(server.store(), "13800000001");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void thePortalShowsTheClassCirclesNewestDynamicAndOpensMoreCircles() {
		Activity entrance = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), FoundEntranceActivity.class));
		((ListView) entrance.findViewById(R.id.found_entrance_list_view)).performItemClick(null,
				FoundEntranceActivity.ITEM_CIRCLE, 0);
		Activity portal = AppDriver.next(entrance, 5000);
		assertTrue(portal instanceof GDHomeSchoolRingMainActivity);
		AppDriver.waitFor(() -> AppDriver.texts(portal).contains("谢谢王老师的耐心辅导"), 5000);
		assertTrue(AppDriver.texts(portal).contains("班圈"));

		AppDriver.tap(portal.findViewById(R.id.home_school_circle_more_circle));
		assertTrue(AppDriver.next(portal, 5000) instanceof FJCircleListActivity);
	}
}
