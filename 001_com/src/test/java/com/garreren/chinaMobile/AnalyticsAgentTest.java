package com.garreren.chinaMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import stats.StatsServer;

/** Runs the library against the stats server's stand-in at stats.example (see src/test/resources/hosts). */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final AnalyticsAgent agent = new AnalyticsAgent();
    private final ConfigInfo config = new ConfigInfo();
    /**
     * Not final because a test may stop the server and start a new one; stopServer always stops
     * the current one.
     */
    private StatsServer server;

    @Before
    public void configure() throws Exception {
        config.appId = "app1";
        // The space shows how the channel is encoded: "ch 9" arrives as "ch+9" in posted logs and
        // as "ch%2B9" inside an error line.
        config.channel = "ch 9";
        config.packageName = context.getPackageName();
        config.versionName = "1.2";
        config.versionCode = 12;
        config.sdkVersion = "3.1.1";
        config.label = "cid7";
        config.imei = "860000000000001";
        config.imsi = "460001234567890";
        agent.applyConfig(context, config);
        server = new StatsServer("127.0.0.2", 80);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private SharedPreferences prefs(String kind) {
        // The name joins the kind with imsi, imei and package name, e.g.
        // MoblieAgent_upload_460001234567890860000000000001 followed by the package. It must match
        // the agent's name exactly, or the test reads an empty file.
        return context.getSharedPreferences("MoblieAgent_" + kind + "_" + config.imsi + config.imei + config.packageName, 0);
    }

    private String uploadList() {
        // Each queued id is followed by "|", e.g. "evn0|"; "" means the queue is empty.
        return prefs("upload").getString("uploadList", "");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 200 times 50 ms, about 10 s. The final assert then fails if the condition
        // never became true.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void configureClearsPreferencesAndSendsIdentity() throws Exception {
        // Seeds a stale policy so the test can see the second applyConfig reset it to "0".
        prefs("config").edit().putString("send_policy", "3").commit();
        agent.applyConfig(context, config);
        assertEquals("0", agent.getConfigValue(context, "send_policy"));

        agent.addEvent(context, "userID", "u1");
        // A userID event is posted at once rather than queued, so the test waits on the server.
        await(() -> server.received("mmsdk:posteventlog").size() == 1);
        JSONObject log = server.received("mmsdk:posteventlog").get(0);
        assertEquals("app1", log.getString("appKey"));
        assertEquals("ch+9", log.getString("channel"));
        assertEquals("860000000000001", log.getString("deviceId"));
        assertEquals("cid7", log.getString("cid"));
        assertEquals(12, log.getInt("versionCode"));
        assertEquals("1.2", log.getString("versionName"));
        assertEquals("3.1.1", log.getString("sdkVersion"));
        // Only the start is fixed: name, value and 0, separated by "|".
        assertTrue(log.getString("logJsonAry").startsWith("userID|u1|0|"));
    }

    @Test
    public void startReportingFetchesParametersAndInstallsCrashHandler() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        // Installed before reporting starts, so that CrashHandler.init takes this recording
        // handler as the previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.set(ex));
        AtomicReference<JSONObject> told = new AtomicReference<JSONObject>();
        agent.setParamsListener(told::set);
        server.setParameters("app1", new JSONObject().put("greeting", "hello"));
        try {
            // Starts the report thread, which fetches the parameters set above for app1 and passes
            // them to the listener.
            agent.sendLogsNow(context);
            await(() -> told.get() != null);
            assertEquals("hello", told.get().getString("greeting"));
            assertEquals("hello", agent.getConfigValue(context, "greeting"));
            // Keys the server never sent read as "0".
            assertEquals("0", agent.getConfigValue(context, "unknown"));

            RuntimeException crash = new RuntimeException("boom");
            // Starting reporting made the shared CrashHandler the process default.
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn.get());
            // The crash is both logged under the tag CrashHandler and handed to the previous
            // handler.
            assertSame(crash, ShadowLog.getLogsForTag("CrashHandler").get(0).throwable);
        } finally {
            // Restores the process-wide handler so that later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void pagesMakeSessionsAndUploadStopsAtNetworkFailure() throws Exception {
        // With no server, every upload attempt fails and the entries stay queued.
        server.stop();
        agent.onPageEvent(context, "Main", null);
        // act, sys and the app list queued; the upload fails at the first and adds the network status
        await(() -> uploadList().split("\\|").length == 4);
        // Ids are numbered in queue order, so the first three are act0, sys1 and evn2.
        assertTrue(uploadList().startsWith("act0|sys1|evn2|"));

        // A running server again, so the next page events can flush the queue.
        server = new StatsServer("127.0.0.2", 80);
        // A null page name ends the current page, Main.
        agent.onPageEvent(context, null, null);
        agent.onPageEvent(context, "Shop", null);
        await(() -> uploadList().isEmpty());
        List<JSONObject> actions = server.received("mmsdk:postactlog");
        // There are two action posts: the queued resume of Main, then the pause of Main together
        // with the resume of Shop.
        assertEquals(2, actions.size());
        String sid = actions.get(0).getString("sid");
        assertTrue(actions.get(0).getJSONArray("logJsonAry").getJSONObject(0).getString("logs").startsWith("onResume|Main|"));
        JSONObject second = actions.get(1).getJSONArray("logJsonAry").getJSONObject(0);
        // Both posts carry the same session id, because Shop starts within the session gap.
        assertEquals(sid, second.getString("sid"));
        // Each line is newline-ended and "|"-separated. The Shop resume has 0 as its fourth field
        // and Main, the page before it, as its last field.
        assertTrue(second.getString("logs").matches("onPause\\|Main\\|\\d+\\|\\d+\\|Main\nonResume\\|Shop\\|\\d+\\|0\\|Main\n"));
        assertEquals("460001234567890", server.received("mmsdk:postsyslog").get(0).getString("imsi"));
        // Two event posts left the queue.
        assertEquals(2, server.received("mmsdk:posteventlog").size());

        agent.onPageEvent(context, null, null);
        // An end time 31 s in the past is enough for the next page to start a new session with a
        // new id.
        prefs("state").edit().putLong("endTime", System.currentTimeMillis() - 31000).commit();
        agent.onPageEvent(context, "Main", null);
        assertNotEquals(sid, prefs("state").getString("sessionId", sid));
    }

    @Test
    public void queuedIdsWithoutTheirLogsAreDroppedAndTheUploadGoesOn() throws Exception {
        // ids left in the queue by an earlier process, whose logs were only in its memory
        prefs("upload").edit().putString("uploadList", "sys5|err6|act7|").commit();
        // Starts the report thread, which meets the ids whose logs are gone.
        agent.sendLogsNow(context);
        // the report thread ends by queueing the network status
        await(() -> uploadList().equals("evn0|"));
    }

    @Test
    public void customEventIsQueuedAndErrorReportSentAtOnce() throws Exception {
        // A custom event is only queued, as evn0, and not sent.
        agent.addEvent(context, "buy", "gold|5");
        assertEquals("evn0|", uploadList());

        // An error skips the queue and is posted at once.
        agent.reportError(context, "java.lang.IllegalStateException", "in shop");
        await(() -> server.received("mmsdk:posteventlog").size() == 1);
        String line = server.received("mmsdk:posteventlog").get(0).getString("logJsonAry");
        // Name, channel and imsi are joined by "@@", and the channel is URL-encoded twice: "ch 9"
        // becomes "ch+9", then "ch%2B9", and each "@" becomes %40.
        assertTrue(line.startsWith("java.lang.IllegalStateException|ch%2B9%40%40460001234567890%40%40"));
        // The message "in shop" ends the joined part as "in%2Bshop". Then come "|0|" and a last
        // field that changes from run to run, so that field is taken from the line itself.
        assertTrue(line.endsWith("%40%40in%2Bshop|0|" + line.substring(line.lastIndexOf('|') + 1)));
    }

    @Test
    public void fetchedPolicyUploadsOnlyOnWifiAtNewSessions() throws Exception {
        // Parameters that hold uploads back until a new session starts on Wi-Fi.
        server.setParameters("app1", new JSONObject().put("send_policy", "2").put("updateonlyonwifi", "1"));
        agent.sendLogsNow(context);
        // the report thread ends by queueing the network status
        await(() -> uploadList().equals("evn0|"));
        agent.onPageEvent(context, "Main", null);
        // A fixed wait, because the check is that nothing leaves the queue.
        Thread.sleep(300);
        // Off Wi-Fi, the page start only appends act1, sys2 and evn3 behind evn0.
        assertEquals("evn0|act1|sys2|evn3|", uploadList());

        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        // Makes a connected Wi-Fi network the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        agent.onPageEvent(context, null, null);
        agent.onPageEvent(context, "Shop", null);
        Thread.sleep(300);
        // On Wi-Fi but still in the same session, nothing is posted.
        assertTrue(server.received("mmsdk:postactlog").isEmpty());
        agent.onPageEvent(context, null, null);
        // An end time of 0 makes the next page a new session, and on Wi-Fi that flushes the queue.
        prefs("state").edit().putLong("endTime", 0).commit();
        agent.onPageEvent(context, "Main", null);
        await(() -> server.received("mmsdk:postactlog").size() == 3);
    }
}
