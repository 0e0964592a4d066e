/*
 * Signs in as a teacher and drives the class-circle manager. It checks that the student list shows
 * who has joined, that the request badge shows one, and that a student row's invite button sends
 * an invitation the server records. The requests screen's agree button must then mark the
 * application as audited. The button helper finds a student's row by its layout rather than by id.
 */
package cn.teltaren.xxt.ui.classcircle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.teltaren.xxt.AppDriver;
import cn.teltaren.xxt.R;
import stubserver.StubServer;

/** Class-circle membership: the class's students, inviting a parent, auditing a join application. */
@RunWith(RobolectricTestRunner.class)
public class ClassCircleMembersTest {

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

	/** The button in the row (name, button) of the student. */
	private static Button button(View view, String student) {
		// Walks the view tree depth first, and a row matches when it has exactly two children: a
		// text holding the name, then a button. It returns null when nothing matches, so a caller
		// that taps the result fails with a null pointer.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			if (group.getChildCount() == 2 && group.getChildAt(1) instanceof Button
					&& group.getChildAt(0) instanceof TextView
					&& student.equals(((TextView) group.getChildAt(0)).getText().toString())) {
				return (Button) group.getChildAt(1);
			}
			for (int i = 0; i < group.getChildCount(); i++) {
				Button found = button(group.getChildAt(i), student);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void aTeacherSeesWhoJoinedInvitesAParentAndAgreesToAnApplication() {
		AppDriver.signIn(server.store(), "13800000001");
		Activity manager = AppDriver.start(new Intent("cn.teltaren.xxt.ClassCircleManagerActivity"));
		AppDriver.waitFor(() -> AppDriver.texts(manager).contains("赵雪"), 20000);
		assertTrue(AppDriver.texts(manager).contains("已加入"));
		// The badge is loaded from the server separately from the list, so it gets its own wait.
		AppDriver.waitFor(() -> "1".equals(((TextView) manager.findViewById(R.id.tv_new_msg_count)).getText().toString()), 20000);

		button(manager.getWindow().getDecorView(), "赵雪").performClick();
		AppDriver.waitFor(() -> "邀请已发送".equals(ShadowToast.getTextOfLatestToast()), 20000);
		// The first stored invitation must carry the phone the server holds for that student.
		assertEquals("13900000009", server.store().classCircle().invitations().get(0).getString("stuPhoneNum"));

		manager.findViewById(R.id.iv_common_right2).performClick();
		Activity requests = AppDriver.next(manager, 10000);
		AppDriver.waitFor(() -> AppDriver.texts(requests).contains("孙浩"), 20000);
		requests.findViewById(R.id.btn_agree).performClick();
		// Agreeing must set application 1's auditStatus to 1 on the server, which is polled
		// because the request runs in the background.
		AppDriver.waitFor(() -> server.store().classCircle().application(1).getIntValue("auditStatus") == 1, 20000);
	}
}
