/*
 * Drives the app from the launcher to the home screen in one run, printing each screen's texts
 * instead of asserting. It first starts the stub server, a Moquette MQTT broker and an XMPP server
 * that shares the stub server's store. Then it follows each activity the previous one starts
 * through AppDriver, handing results back by hand where a screen waits for one. All three servers
 * are stopped at the end, even on failure.
 */
package cn.teltaren.xxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentTabHost;

import cn.teltaren.xxt.ui.HomeActivity;
import stubserver.StubServer;

/**
 * The start command (README): starts the server stand-in, launches the launcher activity through
 * the manifest and prints what each screen it reaches shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        AppDriver.newProcess();
        StubServer server = StubServer.start(StubServer.DEFAULT_PORT);
        io.moquette.broker.Server broker = AppDriver.startBroker(stubserver.Messages.BROKER_PORT);
        stubserver.XmppServer xmpp = stubserver.XmppServer.start(server.store(), stubserver.XmppServer.DEFAULT_PORT);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage("cn.teltaren.xxt");
            Activity screen = AppDriver.start(launcher);
            print(screen);
            final Intent[] first = new Intent[1];
            // A one-element array carries the intent out of the lambda, which can capture only
            // effectively final locals; the wait polls until the launcher screen has started its
            // next activity.
            AppDriver.waitFor(() -> (first[0] = shadowOf(screen).getNextStartedActivity()) != null, 5000);
            Activity welcome = AppDriver.start(first[0]);
            print(welcome);
            // The welcome screen is finished and the launcher receives RESULT_OK for the intent it
            // started, as if that screen had returned, so the launcher moves on to its next
            // screen.
            welcome.finish();
            shadowOf(screen).receiveResult(first[0], Activity.RESULT_OK, new Intent());
            Activity home = AppDriver.next(screen, 5000);
            print(home);
            ((FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(1);
            AppDriver.waitFor(() -> home.findViewById(R.id.go_login_btn) != null, 5000);
            print(home);
            home.findViewById(R.id.go_login_btn).performClick();
            Activity login = AppDriver.next(home, 5000);
            print(login);
            Activity next = AppDriver.login(login, "13800000001", "Teach1234");
            print(next);
            // After login the app may pass through a varying number of screens, so each newly
            // started one is followed and printed until a HomeActivity is reached.
            while (!(next instanceof HomeActivity)) {
                next = AppDriver.next(next, 10000);
                print(next);
            }
        } finally {
            // Stopped in the reverse order of starting, in a finally block so the ports are
            // released even when a step above throws.
            xmpp.stop();
            broker.stopServer();
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen));
    }
}
