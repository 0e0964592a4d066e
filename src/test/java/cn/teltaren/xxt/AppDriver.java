package cn.teltaren.xxt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.ui.UiUtil;
import app.http.AsyncHttpUtil;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.login.PageFragment;
import cn.teltaren.xxt.ui.util.MoreUtil;
import cn.teltaren.xxt.xmppcore.ServiceManager;
import cn.torsalio.im.db.IMDAOHelper;
import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.mqtt.interfaces.IMqttClient;
import cn.torsalio.im.mqtt.manager.MqttManagerService;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.preferences.IMAppPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Drives screens as Android would: resolves intents through the manifest and runs the main looper. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Cancels the app's HTTP requests still running (their answers would reach screens that are gone). */
    public static void cancelRequests() {
        try {
            Field client = AsyncHttpUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            if (client.get(null) != null) {
                ((com.loopj.android.http.AsyncHttpClient) client.get(null)).cancelAllRequests(true);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric runs every test in one JVM: forget what the app keeps in static fields (the
     * current role and session, the cached preference files), as a new process would.
     */
    public static void newProcess() {
        BaseApplication.setRole(null);
        BaseApplication.setSession(null);
        // the contacts the last test's pickers and group pages left picked
        cn.teltaren.xxt.cache.ContactsCache.getInstance().clear();
        // the pictures the last test's composers left picked or taken
        cn.teltaren.xxt.ui.pic.MainImageActivity.selectedPaths.clear();
        cn.teltaren.xxt.ui.CreateTopicActivity.ims.clear();
        try {
            // the user's database of the last test: closed as a role switch closes it
            Field helper = DatabaseHelper.class.getDeclaredField("dataHelper");
            helper.setAccessible(true);
            if (helper.get(null) != null) {
                ((DatabaseHelper) helper.get(null)).exitDb();
            }
            // a dialog the last test left open belongs to a window that is gone
            Field dialog = DialogHelper.class.getDeclaredField("currentDialog");
            dialog.setAccessible(true);
            dialog.set(null, null);
            Field progress = ProgressDialogHelper.class.getDeclaredField("progressDialog");
            progress.setAccessible(true);
            progress.set(null, null);
            Field recent = MoreUtil.class.getDeclaredField("recentItems");
            recent.setAccessible(true);
            ((List<?>) recent.get(null)).clear();
            // the HTTP client of the last test keeps connections to the last test's server, and a
            // request of the last test still running would answer a screen of that test in this one
            cancelRequests();
            Field client = AsyncHttpUtil.class.getDeclaredField("client");
            client.setAccessible(true);
            client.set(null, null);
            // the double-tap guard remembers the last test's last tap
            Field tapped = ClickThrottle.class.getDeclaredField("lastClickTime");
            tapped.setAccessible(true);
            tapped.setLong(null, 0L);
            Field instances = SPreferenceUtil.class.getDeclaredField("instances");
            instances.setAccessible(true);
            Arrays.fill((Object[]) instances.get(null), null);
            for (Class<?> sdk : new Class<?>[] {app.sdk.auth.AuthHelper.class, app.sdk.auth.AuthnBusiness.class,
                    com.cmic.sso.sdk.d.x.class, com.cmic.sso.sdk.d.o.class, com.cmic.sso.sdk.d.g.class,
                    com.cmic.sso.sdk.b.b.a_2.class}) {
                Field instance = sdk.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            // the event bus keeps the last test's screens subscribed
            Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            // the push services of the last test: their start (listeners), the IM stores of its account,
            // its broker connection and the state of a connect still running
            services.clear();
            for (Class<?> c : new Class<?>[] {ServiceManager.class, IMAppPreferences.class, IMAccountPreferences.class,
                    IMDAOHelper.class, IMDAOManager.class}) {
                Field instance = c.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
            Field mqtt = MqttManagerService.class.getDeclaredField("mqttClient");
            mqtt.setAccessible(true);
            IMqttClient connection = (IMqttClient) mqtt.get(null);
            if (connection != null && connection.isConnected()) {
                connection.disconnect();
            }
            mqtt.set(null, null);
            Field connecting = MqttManagerService.class.getDeclaredField("isMqttConnecting");
            connecting.setAccessible(true);
            ((AtomicBoolean) connecting.get(null)).set(false);
            Field latch = Class.forName("cn.torsalio.im.mqtt.manager.IMManagerInternal").getDeclaredField("countDownLatch");
            latch.setAccessible(true);
            latch.set(null, new CountDownLatch(0));
        } catch (ReflectiveOperationException | org.eclipse.paho.client.mqttv3.MqttException e) {
            throw new AssertionError(e);
        }
        try {
            // the file provider keeps the first test's folders; each test has its own
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the activity that the manifest resolves for the intent (explicit or by action). */
    public static Activity start(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("no activity for " + intent);
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the screen by its class, as an explicit intent of the app's would. */
    public static Activity open(Class<? extends Activity> screen) {
        return start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Waits until no HTTP request is running and every reply has reached the main looper. */
    public static void settle(long millis) {
        waitFor(() -> {
            try {
                Field client = AsyncHttpUtil.class.getDeclaredField("client");
                client.setAccessible(true);
                Object http = client.get(null);
                return http == null || ((java.util.concurrent.ThreadPoolExecutor)
                        ((com.loopj.android.http.AsyncHttpClient) http).getThreadPool()).getActiveCount() == 0;
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }, millis);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (background HTTP replies arrive on it). */
    public static void waitFor(BooleanSupplier condition, long millis) {
        // a slower machine (CI has two cores) gets four times the time a test names
        long end = System.currentTimeMillis() + millis * 4;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next intent the activity starts a screen with. */
    public static Intent nextStarted(Activity from, long millis) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null, millis);
        return started[0];
    }

    /** Waits for the next screen the activity starts, and starts it. */
    public static Activity next(Activity from, long millis) {
        return start(nextStarted(from, millis));
    }

    /** The services running, by class name (runServices). */
    private static final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static int startId;

    /**
     * Runs the services the app stopped and started since the last call, as Android would: a stopped
     * one is destroyed; a started one (the manifest resolves its intent) is created once and handed each
     * start.
     */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> running = services.remove(serviceName(intent));
            if (running != null) {
                running.destroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = serviceName(intent);
            ServiceController<? extends Service> running = services.get(name);
            try {
                if (running == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> service = (Class<? extends Service>) Class.forName(name);
                    running = Robolectric.buildService(service, intent).create();
                    services.put(name, running);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            running.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the services the app starts (runServices) until the one of the class runs, and returns it. */
    public static <T extends Service> T runService(Class<T> type, long millis) {
        waitFor(() -> {
            runServices();
            return services.containsKey(type.getName());
        }, millis);
        return type.cast(services.get(type.getName()).get());
    }

    private static String serviceName(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getClassName();
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
        if (info == null) {
            throw new AssertionError("no service for " + intent);
        }
        return info.serviceInfo.name;
    }

    /** A served MQTT broker (moquette) on 127.0.0.1:port, as the start command runs beside the stub server. */
    public static Server startBroker(int port) {
        Properties p = new Properties();
        p.setProperty("host", "127.0.0.1");
        p.setProperty("port", String.valueOf(port));
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        Server broker = new Server();
        try {
            broker.startServer(new MemoryConfig(p));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return broker;
    }

    /** Shows a page (fragment) in the app's base screen, which has no content of its own, as the page's host tab would. */
    public static <T extends Fragment> T show(T page) {
        FragmentActivity host = Robolectric.buildActivity(PageHost.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** The host of {@link #show}. */
    public static class PageHost extends BaseActivity {
        @Override
        protected void initComponent() {
        }

        @Override
        protected void findWidgets() {
        }

        @Override
        protected int getLayout() {
            return 0;
        }
    }

    /** Logs in on the login screen's password page and returns the screen it opens. */
    public static Activity login(Activity loginScreen, String phone, String password) {
        PageFragment page = passwordPage(loginScreen);
        View view = page.getView();
        ((EditText) view.findViewById(R.id.jx_login_editText_personName)).setText(phone);
        ((EditText) view.findViewById(R.id.login_editText_password)).setText(password);
        view.findViewById(R.id.login_btn).performClick();
        return next(loginScreen, 10000);
    }

    /**
     * A user's way in: the launcher (splash, welcome), the guest home's 我的 tab and its login
     * button, a password login, and on the role screen the role at roleIndex when it lists several;
     * returns the home the app opens.
     */
    public static Activity launchAndLogin(String phone, String password, int roleIndex) {
        Activity splash = start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("cn.teltaren.xxt"));
        shadowOf(splash).receiveResult(nextStarted(splash, 5000), Activity.RESULT_OK, new Intent());
        Activity guest = next(splash, 5000);
        ((android.support.v4.app.FragmentTabHost) guest.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> guest.findViewById(R.id.go_login_btn) != null, 5000);
        guest.findViewById(R.id.go_login_btn).performClick();
        Activity roles = login(next(guest, 5000), phone, password);
        ListView list = roles.findViewById(R.id.lv_role);
        final Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(roles).getNextStartedActivity()) != null
                || list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1, 10000);
        if (home[0] == null) {
            tapItem(list, roleIndex);
            home[0] = nextStarted(roles, 10000);
        }
        return start(home[0]);
    }

    /** The first home after a login asks to accept the privacy policy: 同意 on its dialog starts the work after login (the push among it). */
    public static void agreePolicy(Activity home) {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意") != null, 10000);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "同意").performClick();
    }

    /** Logs out from the home's 我的 tab (退出登录, confirmed) and returns the login screen it opens. */
    public static Activity logout(Activity home) {
        ((android.support.v4.app.FragmentTabHost) home.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        waitFor(() -> home.findViewById(R.id.btn_login_out) != null, 5000);
        tap(home.findViewById(R.id.btn_login_out));
        ShadowDialog.getLatestDialog().findViewById(R.id.public_updata_submit).performClick();
        return next(home, 10000);
    }

    /**
     * Runs the services the app started (runServices) until the IM push service has subscribed the
     * topics the server named, as its status broadcast tells.
     */
    public static void imSubscribed(long millis) {
        List<String> statuses = new CopyOnWriteArrayList<>();
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(String.valueOf(intent.getStringExtra("cn.torsalio.im.key.STATUS_MSG")));
            }
        }, new IntentFilter("cn.teltaren.xxt_cn.torsalio.im.action.STATUS"));
        runService(MqttManagerService.class, millis);
        waitFor(() -> statuses.stream().anyMatch(status -> status.contains("subscribeToTopics is success")), millis);
    }

    /** Signs the account's first role in as a login would leave it: current role and a server session. */
    public static Role signIn(stubserver.Store store, String phone) {
        return signIn(store, phone, 0);
    }

    /** As a login that chose the account's role at roleIndex leaves it. */
    public static Role signIn(stubserver.Store store, String phone, int roleIndex) {
        Role role = UiUtil.decodeRoleItems(store.loginRoles(phone).toJSONString()).get(roleIndex);
        BaseApplication.setRole(role);
        BaseApplication.setSession(role.getSession());
        return role;
    }

    /** The login screen's password page (login type 2). */
    public static PageFragment passwordPage(Activity loginScreen) {
        for (Fragment fragment : ((FragmentActivity) loginScreen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PageFragment && fragment.getArguments().getInt(PageFragment.ARGS_PAGE) == 2) {
                return (PageFragment) fragment;
            }
        }
        throw new AssertionError("no password page");
    }

    /** Taps a view as a user would: a moment after the last tap, past the app's double-tap guard (ClickThrottle, 700 ms). */
    public static void tap(View view) {
        try {
            Thread.sleep(750);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        view.performClick();
    }

    /** A finger drags a pull-to-refresh view past its end (up) or its start and lets go. */
    public static void drag(View pull, boolean up) {
        int from = up ? 90 : 10, to = up ? -360 : 460;
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, from, 0));
        for (int y = from; up ? y >= to : y <= to; y += up ? -30 : 30) {
            pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        pull.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** A finger on the view: one touch event of the action (MotionEvent.ACTION_DOWN, ACTION_UP) at its corner. */
    public static void touch(View view, int action) {
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * The microphone and its codec, which the host lacks: the clip the app's recorder is writing
     * (the newest file of the audio folder) gets that many seconds of AMR-NB speech (50 frames of
     * 32 bytes a second), and the media player reads that length.
     */
    public static void speak(int seconds) {
        java.io.File[] clips = new java.io.File(app.common.storage.AppCacheDirUtil.getAudioCacheDir(RuntimeEnvironment.getApplication())).listFiles();
        java.io.File clip = java.util.Collections.max(Arrays.asList(clips), java.util.Comparator.comparingLong(java.io.File::lastModified));
        byte[] amr = new byte[6 + seconds * 50 * 32];
        System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, amr, 0, 6);
        for (int at = 6; at < amr.length; at += 32) {
            amr[at] = 0x3C;
        }
        try {
            java.nio.file.Files.write(clip.toPath(), amr);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /**
     * The camera, which the host lacks: answers the screen's last started camera request as a
     * camera does, writing a 400x300 photo where it is told, if told, and handing back a 40x30
     * thumbnail.
     */
    public static void takePhoto(Activity screen) throws IOException {
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        android.net.Uri output = camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        if (output != null) {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                    new java.io.File(app.common.storage.AppCacheDirUtil.getPictureDir(screen), output.getLastPathSegment()));
        }
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    /** The list's own adapter, without the header rows (a pull-to-refresh list adds its pull header). */
    public static ListAdapter items(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Taps the adapter's row at position, with the row's view, as a user's tap on it would. */
    public static void tapItem(AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of the view id in the list's row at position (header rows not counted). */
    public static String rowText(ListView list, int position, int id) {
        return ((TextView) items(list).getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** The text the screen's text view id shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible text views, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** Clicks the first visible text view that shows this text, or the row that holds it and listens. */
    public static void click(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no view shows " + text + " in " + texts(activity));
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The first visible text view under view that shows this text, or null. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
