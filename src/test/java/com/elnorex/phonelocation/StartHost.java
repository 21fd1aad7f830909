/*
 * Starts LoginActivity under Robolectric and prints every visible text or hint in its window, plus
 * the latest dialog if it is showing. When start.phone and start.password are both set, it clicks
 * through the protocol dialog, fills in the form and presses the login button. It then polls the
 * main looper for up to 10 s and prints one of two results: the toast and the login screen, or the
 * MainActivity built from the intent the login started.
 */
package com.elnorex.phonelocation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, hosted by Robolectric (run by Start; not a surefire test): opens the launcher against
 * the server stand-in (the one at system property phonelocation.server, else one started here) and
 * prints the texts on the screen. Given start.phone and start.password it agrees to the protocol,
 * types them in, presses 登录 and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartHost {

    @Test
    public void start() throws Exception {
        // If phonelocation.server is unset, TestSupport.server starts the in-process server and
        // sets that property and the proxy properties. Otherwise the given URL also becomes the
        // HTTP proxy, unless a proxy host is already set.
        String server = System.getProperty("phonelocation.server");
        if (server == null) {
            TestSupport.server();
        } else if (System.getProperty("http.proxyHost") == null) {
            URL url = new URL(server);
            System.setProperty("http.proxyHost", url.getHost());
            System.setProperty("http.proxyPort", String.valueOf(url.getPort()));
        }
        System.out.println("server: " + System.getProperty("phonelocation.server"));

        // visible() attaches the window, so getDecorView holds laid-out content for print to walk.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        print("LoginActivity", login);

        String phone = System.getProperty("start.phone");
        String password = System.getProperty("start.password");
        if (phone == null || password == null) {
            return;
        }
        // The dialog is only clicked through when it is showing, so a run where the protocol was
        // already agreed goes straight to the form.
        Dialog protocol = ShadowDialog.getLatestDialog();
        if (protocol != null && protocol.isShowing()) {
            protocol.findViewById(R.id.cbProtocol).performClick();
            protocol.findViewById(R.id.bt_ok).performClick();
        }
        ((TextView) login.findViewById(R.id.etPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        System.out.println("pressed 登录 with " + phone);

        Intent[] next = new Intent[1];
        long end = System.currentTimeMillis() + 10000;
        // The loop idles and checks every 20 ms. A toast with no started activity ends the wait
        // early as a refusal; otherwise it gives up after 10 s.
        while (next[0] == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            next[0] = shadowOf(login).getNextStartedActivity();
            if (next[0] == null && ShadowToast.getLatestToast() != null) {
                break;
            }
            Thread.sleep(20);
        }
        if (next[0] == null) {
            System.out.println("TOAST: " + ShadowToast.getTextOfLatestToast());
            print("LoginActivity", login);
            return;
        }
        // Robolectric records started intents but does not launch them, so MainActivity is built
        // here from the captured one.
        Activity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().visible().get();
        // 25 rounds of idling plus 20 ms sleeps give replies from background threads about half a
        // second to reach the main thread before printing.
        for (int i = 0; i < 25; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        print("MainActivity", main);
    }

    private static void print(String name, Activity activity) {
        System.out.println("== " + name + " ==");
        print(activity.getWindow().getDecorView());
        // Only the most recent dialog is printed, and only while it is showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog --");
            print(dialog.getWindow().getDecorView());
        }
    }

    private static void print(View v) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // Text takes priority over hint; a TextView with neither prints nothing, but its
            // children are still walked if it is a ViewGroup.
            if (t.getText().length() > 0) {
                System.out.println("TEXT: " + t.getText());
            } else if (t.getHint() != null && t.getHint().length() > 0) {
                System.out.println("HINT: " + t.getHint());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i));
            }
        }
    }
}
