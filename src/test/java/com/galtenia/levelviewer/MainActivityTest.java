/*
 * Robolectric tests that build MainActivity, call the private static methods the native game
 * reaches through JNI by reflection, and check views, dialogs, log entries, broadcasts and HTTP
 * requests. The listen helper starts a local HttpServer whose handler pushes one line per request
 * into the posts queue, and tests wait on that queue; stopServer shuts the server after each test.
 * Network state is faked through the ConnectivityManager shadow, which the ad classes read when
 * they load.
 */
package com.galtenia.levelviewer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.engine.OSUtil;
import com.engine.XEngine;
import com.engine.network.NetUtil;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Each test gets a fresh folder, and renameFileSaysWhetherItRenamed works inside it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    /**
     * The server thread fills this and tests poll it with a timeout; add throws
     * IllegalStateException if four entries are already waiting unread.
     */
    private final BlockingQueue<String> posts = new ArrayBlockingQueue<>(4);

    @After
    public void stopServer() {
        // Only listen sets server, so tests that never call it have nothing to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    /** Calls a private static method of MainActivity as the native game does through JNI. */
    private static Object jni(String name, Object... args) throws Exception {
        for (Method m : MainActivity.class.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) XEngine.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Only the TYPE_WIFI entry is replaced, with a network that is available and whose connected
     * state follows the argument; the active network is left as it was.
     */
    private static void setWifi(boolean connected) {
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /**
     * Index 1 expects the AdView to be added to the content view after the frame that the base
     * onCreate sets as content; the cast fails otherwise.
     */
    private static AdView banner(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (AdView) content.getChildAt(1);
    }

    /**
     * Port 0 lets the system pick a free port, which is why the actual port is read back from
     * getAddress. Each request is recorded as "METHOD URI body".
     */
    private String listen(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, XEngine.getContext());
        assertEquals(View.VISIBLE, activity.mBackgroundView.getVisibility());
        assertEquals(R.drawable.loading, shadowOf(activity.mBackgroundView.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, banner(activity).getVisibility());
        // The Flurry class writes under this tag, so the first entry is the session start made
        // during setup.
        assertEquals("session started: " + MainActivity.FLURRY_ID, ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
    }

    @Test
    public void firstStopAddsTheShortcutOnce() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Two pause/stop cycles; the single broadcast asserted below shows the shortcut goes out
        // on the first stop only.
        controller.pause().stop().restart().resume().pause().stop();
        List<Intent> sent = shadowOf(controller.get().getApplication()).getBroadcastIntents();
        List<ShadowLog.LogItem> sessions = ShadowLog.getLogsForTag("FlurryAgent");
        assertEquals("session ended", sessions.get(sessions.size() - 1).msg);
        assertEquals(1, sent.size());
        Intent shortcut = sent.get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Level Viewer", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.galtenia.levelviewer:drawable/icon", icon.resourceName);
        Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void exitDialogBackAndLoadingBackground() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        jni("showLoadingBackground", false);
        assertEquals(View.GONE, activity.mBackgroundView.getVisibility());
        jni("showLoadingBackground", true);
        assertEquals(View.VISIBLE, activity.mBackgroundView.getVisibility());

        jni("showExitDialog2");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit Game?", shadowOf(dialog).getMessage().toString());
        // The click posts the dialog's dismissal to the main looper, and idling runs it before the
        // checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        jni("showExitDialog2");
        // The positive button's listener calls finish, as set up in showExitDialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // A fresh activity is used because the first one is already finishing.
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        other.onBackPressed();
        assertTrue(other.isFinishing());
    }

    @Test
    public void interstitialFollowsTheNetwork() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // jni returns a boxed Boolean, so the comparison is with Boolean.TRUE.
        assertEquals(true, jni("isTextInterstitialADReady"));

        NetworkInfo network = connectivity().getActiveNetworkInfo();
        // Robolectric's default active network is connected. Clearing it before setup makes the
        // interstitial's first load fail.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(false, jni("isTextInterstitialADReady"));
        shadowOf(connectivity()).setActiveNetworkInfo(network);
        // With the network back, this call loads the interstitial again.
        jni("OnNetConnected");
        assertEquals(true, jni("isTextInterstitialADReady"));
        // A later call loads nothing: a reload now would fail and clear the flag.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        jni("OnNetConnected");
        assertEquals(true, jni("isTextInterstitialADReady"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerShowsHidesAndHasTheSmartBannerHeight() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        jni("showBannerAd", true);
        assertEquals(View.VISIBLE, banner(activity).getVisibility());
        jni("showBannerAd", false);
        assertEquals(View.GONE, banner(activity).getVisibility());
        // The default screen is 470 dp high: 50 dp at 2 pixels a dp.
        assertEquals(100, jni("getADHeight"));
    }

    @Test
    public void interstitialShowsReloadsOnCloseAndReportsAClick() throws Exception {
        // The port is fixed at 8080 rather than 0 because this test passes no report URL. The
        // assertions below expect the click report at /report on this server.
        listen(8080);
        Robolectric.buildActivity(MainActivity.class).setup();
        jni("showTextInterstitialAD", "level 3");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());

        ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
        String report = posts.poll(10, TimeUnit.SECONDS);
        // The JSON is expected raw in the form body, e.g. POST /report
        // info={..."event":"TextInterstitialClicked","scene":"level 3"}.
        assertTrue(report, report.startsWith("POST /report info={"));
        assertTrue(report, report.contains("\"event\":\"TextInterstitialClicked\",\"scene\":\"level 3\"}"));

        // Closing requests the next ad, which fails without a network.
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        ad.dismiss();
        // The dismiss listener arrives as a posted message, so idling is what runs onAdClosed and
        // the reload that fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, jni("isTextInterstitialADReady"));
    }

    @Test
    public void postDataSendsInTheBackgroundAndSurvivesFailure() throws Exception {
        String url = listen(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        jni("postData", url + "/save", "level=7&score=120");
        // The post runs off the test thread, so the queue is polled for up to 10 s.
        assertEquals("POST /save level=7&score=120", posts.poll(10, TimeUnit.SECONDS));

        // Port 1 on loopback normally has no listener, so the connection is refused and
        // AsyncHttpPost logs the failure under its tag.
        jni("postData", "http://127.0.0.1:1/save", "level=7");
        // Waits at most 100 × 100 ms = 10 s for that log entry.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("AsyncHttpPost").isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertFalse(ShadowLog.getLogsForTag("AsyncHttpPost").isEmpty());
        // Idling delivers the null result to the main thread; the activity must still not be
        // finishing afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void renameFileSaysWhetherItRenamed() throws Exception {
        File src = tmp.newFile("a.txt");
        File dst = new File(tmp.getRoot(), "b.txt");
        assertEquals(true, jni("renameFile", src.getPath(), dst.getPath()));
        assertTrue(dst.exists() && !src.exists());
        // The source was moved by the first call, so a second rename of it gives false.
        assertEquals(false, jni("renameFile", src.getPath(), dst.getPath() + "2"));
        // The target's directories do not exist, so this gives false and dst stays in place.
        assertEquals(false, jni("renameFile", dst.getPath(), tmp.getRoot() + "/no/such/dir/c.txt"));
        assertTrue(dst.exists());
    }

    @Test
    public void getUUIDIsNewEachCall() throws Exception {
        String uuid = (String) jni("getUUID");
        // The round trip only matches if the string is in UUID.toString's canonical lowercase,
        // hyphenated form.
        assertEquals(uuid, UUID.fromString(uuid).toString());
        assertNotEquals(uuid, jni("getUUID"));
    }

    @Test
    public void osUtilAndNetUtil() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.availMem = 3221225472L;
        shadowOf((ActivityManager) XEngine.getContext().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        // 3221225472 bytes / 1024 = 3145728, so the expected value is the available memory in KiB.
        assertEquals(3145728, OSUtil.getMemoryUsage());
        assertEquals(Process.myTid(), OSUtil.getTid());
        assertTrue(OSUtil.isClassLoaded(MainActivity.class.getName()));
        assertFalse(OSUtil.isClassLoaded("com.galtenia.levelviewer.NeverLoaded"));

        setWifi(true);
        assertTrue(NetUtil.isNetworkAvailable());
        setWifi(false);
        // The active network is still connected, so the false below shows isNetworkAvailable is
        // expected to follow the wifi entry.
        assertTrue(connectivity().getActiveNetworkInfo().isConnected());
        assertFalse(NetUtil.isNetworkAvailable());
    }
}
