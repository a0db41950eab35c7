// Stand-in for the JPush SDK's JPushInterface (the push service is not rebuilt): the lifecycle calls do
// nothing and setting an alias or tags always succeeds. The alias set last is this device's. While it is
// set and the system property schoolcar.api points at the API replacement, a background thread fetches
// the custom messages queued for it there (GET <schoolcar.api>/push.php?alias=<alias>) and hands each to
// the app as the SDK does: a broadcast with ACTION_MESSAGE_RECEIVED and the extras EXTRA_MESSAGE and
// EXTRA_EXTRA. With schoolcar.api unset it fetches nothing.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static volatile Context app;
    private static volatile String alias;
    private static Thread receiver;

    public static void init(Context context) {
        app = context.getApplicationContext();
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) {
            JPushInterface.alias = alias;
            startReceiving();
        }
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    private static synchronized void startReceiving() {
        if (receiver == null) {
            receiver = new Thread(JPushInterface::receive, "jpush");
            receiver.setDaemon(true);
            receiver.start();
        }
    }

    private static void receive() {
        while (true) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
            String base = System.getProperty("schoolcar.api");
            String to = alias;
            if (base == null || base.isEmpty() || to == null || to.isEmpty() || app == null) {
                continue;
            }
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(base.replaceAll("/$", "") + "/push.php?alias="
                        + URLEncoder.encode(to, "UTF-8")).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                String body;
                try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
                    body = in.useDelimiter("\\A").next();
                }
                JSONArray messages = new JSONArray(body);
                for (int i = 0; i < messages.length(); i++) {
                    JSONObject m = messages.getJSONObject(i);
                    final Intent intent = new Intent(ACTION_MESSAGE_RECEIVED)
                            .putExtra(EXTRA_MESSAGE, m.getString("message"))
                            .putExtra(EXTRA_EXTRA, m.getString("extras"));
                    final Context context = app;
                    new Handler(Looper.getMainLooper()).post(() -> context.sendBroadcast(intent));
                }
            } catch (IOException | JSONException | RuntimeException e) {
                // the API replacement is down or answered something else: try again later
            }
        }
    }
}
