/*
 * Drives LoginActivity through its form and protocol dialog against the in-process server. submit
 * fills both fields, presses login and idles until a toast or a started activity appears,
 * returning the intent or null. agree ticks the protocol checkbox and confirms. The tests cover
 * refused and accepted logins, what gets cached, automatic login from stored credentials after
 * agreeing, input checks, and the progress dialogs of two stacked screens.
 */
package com.elnorex.phonelocation.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private static Intent submit(LoginActivity login, String phone, String password) {
        // Resetting toasts first keeps a toast from an earlier submit from ending this wait.
        ShadowToast.reset();
        ((TextView) login.findViewById(R.id.etPhone)).setText(phone);
        ((TextView) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btLogin).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in next[0]
        // as soon as it appears instead of reading it again later.
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null || (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void agree() {
        Dialog protocol = ShadowDialog.getLatestDialog();
        // The dialog must already be showing, which requires that the protocol is not yet marked
        // read.
        assertTrue(protocol.isShowing());
        protocol.findViewById(R.id.cbProtocol).performClick();
        protocol.findViewById(R.id.bt_ok).performClick();
    }

    @Test
    public void wrongPasswordIsRefusedRightOneOpensMain() {
        TestSupport.server();
        ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
        agree();
        // Agreeing stores is_read_protocol, which is why the second LoginActivity shows no dialog
        // to dismiss.
        assertTrue(SharePreferenceUtils.getBoolean("is_read_protocol", false));
        assertEquals(MainActivity.class.getName(), submit(first.get(), "13700300001", "right").getComponent().getClassName());
        first.destroy();
        // Clearing the stored credentials keeps the second screen from logging in by itself, so
        // only submit drives it.
        CacheUtils.setUserNamePassword("", "");

        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        assertNull(submit(login, "13700300001", "wrong"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        // After the refused attempt the cached user name is still empty, so credentials are stored
        // only on success.
        assertEquals("", CacheUtils.getUserPassword().getUserName());

        assertEquals(MainActivity.class.getName(), submit(login, "13700300001", "right").getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("13700300001", CacheUtils.getLoginData().getUserName());
        assertEquals("right", CacheUtils.getUserPassword().getPassword());
        controller.destroy();
    }

    @Test
    public void storedCredentialsLogInOnceTheProtocolIsAgreed() {
        TestSupport.login("13700300002", "pw");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        TestSupport.idleUntil(() -> true);
        // Stored credentials alone start nothing while the protocol is unagreed; the login follows
        // agree, and the wait ends when the screen finishes.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        agree();
        TestSupport.idleUntil(() -> controller.get().isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    @Test
    public void aScreenOpenedOnTopShowsItsOwnProgress() {
        ActivityController<AboutActivity> under = Robolectric.buildActivity(AboutActivity.class).setup();
        under.get().showProgress();
        ActivityController<AboutActivity> top = Robolectric.buildActivity(AboutActivity.class).setup();
        top.get().showProgress();
        // Destroying the lower screen must leave the top screen's progress dialog, the latest one,
        // still showing.
        under.destroy();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        top.destroy();
    }

    @Test
    public void badNumberAndEmptyPasswordAreRefused() {
        // With the protocol already marked read no dialog appears, so the final null-dialog check
        // also proves that neither refusal opened a progress dialog.
        SharePreferenceUtils.put("is_read_protocol", true);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // "12345678901" has eleven digits but is still refused with the phone-number message, so
        // the check looks at more than length.
        assertNull(submit(login, "12345678901", "pw"));
        assertEquals(login.getString(R.string.username_only_input_phone_number), ShadowToast.getTextOfLatestToast());
        assertNull(submit(login, "13700300003", ""));
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        controller.destroy();
    }
}
