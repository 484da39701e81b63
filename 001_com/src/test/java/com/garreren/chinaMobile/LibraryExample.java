package com.garreren.chinaMobile;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stats.StatsServer;

/**
 * The statistics library's example, run by the README's command: a caller configures it, starts
 * reporting, tracks a page, adds an event and reports an error; then what the stand-in server
 * received is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void report() throws Exception {
        StatsServer server = new StatsServer("127.0.0.2", 80);
        // These parameters are what the report thread fetches for demo-app and prints through the
        // listener.
        server.setParameters("demo-app", new JSONObject().put("send_policy", "1").put("greeting", "hello"));
        Context context = RuntimeEnvironment.getApplication();

        AnalyticsAgent agent = new AnalyticsAgent();
        ConfigInfo config = new ConfigInfo();
        config.appId = "demo-app";
        config.channel = "demo-channel";
        config.packageName = context.getPackageName();
        config.versionName = "1.0";
        config.versionCode = 1;
        config.sdkVersion = "3.1.1";
        config.label = "demo-cid";
        config.imei = "860000000000001";
        config.imsi = "460001234567890";
        agent.applyConfig(context, config);
        // Set before sendLogsNow, so the fetched parameters are printed.
        agent.setParamsListener(params -> System.out.println("parameters: " + params));

        agent.sendLogsNow(context);
        Thread.sleep(1000);
        agent.onPageEvent(context, "MainMenu", null);
        agent.addEvent(context, "level_up", "3");
        // A null page name ends the MainMenu page.
        agent.onPageEvent(context, null, null);
        agent.reportError(context, "java.lang.IllegalStateException", "demo error");
        Thread.sleep(2000);
        server.stop();

        // The server records each log kind under the mmsdk: prefix.
        for (String func : new String[] { "postactlog", "postsyslog", "posteventlog" }) {
            for (JSONObject log : server.received("mmsdk:" + func)) {
                System.out.println(func + ": " + log);
            }
        }
    }
}
