/*
 * Stand-in for the JPush client SDK's JPushInterface. The JPush cloud cannot be had here, so after
 * setAlias a daemon thread polls the app's own server (GET <server>/push/poll?alias=..., about every
 * 500 ms; the server answers a JSON array of message texts) and delivers each message on the main
 * thread as the SDK's custom-message broadcast. Network errors are ignored until the next round.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    private static final long POLL_MILLIS = 500;

    private static volatile Context appContext;
    private static volatile String currentAlias;
    private static Thread poller;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Replaces the alias (and context) the messages are fetched for; one polling thread serves all. */
    public static synchronized void setAlias(Context context, int sequence, String alias) {
        appContext = context.getApplicationContext();
        currentAlias = alias;
        if (poller == null) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "JPushInterface-poll");
            poller.setDaemon(true);
            poller.start();
        }
    }

    private static void poll() {
        while (true) {
            try {
                Thread.sleep(POLL_MILLIS);
                final Context context = appContext;
                String alias = currentAlias;
                if (context == null || alias == null) {
                    continue;
                }
                String[] messages = new Gson().fromJson(fetch(alias), String[].class);
                if (messages == null) {
                    continue;
                }
                Handler main = new Handler(Looper.getMainLooper());
                for (final String msg : messages) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            context.sendBroadcast(new Intent(ACTION_MESSAGE_RECEIVED).putExtra(EXTRA_MESSAGE, msg)
                                    .setPackage(context.getPackageName()));
                        }
                    });
                }
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                // The server is away or answered badly: try again next round.
            }
        }
    }

    private static String fetch(String alias) throws Exception {
        String server = System.getProperty("phonelocation.server", "http://127.0.0.1:8686");
        HttpURLConnection conn = (HttpURLConnection) new URL(server + "/push/poll?alias="
                + URLEncoder.encode(alias, "UTF-8")).openConnection();
        conn.setConnectTimeout(3000);
        conn.setReadTimeout(3000);
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
