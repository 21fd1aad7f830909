/*
 * Drives logout from the settings tab, the fourth bottom tab of MainActivity. It seeds a session,
 * preferences and a cached position, then confirms the logout dialog. It checks that the activity
 * finishes, LoginActivity starts, and the user name, protocol flag, save time and position are all
 * reset.
 */
package com.elnorex.phonelocation.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void logOutClearsTheSessionAndOpensLogin() {
        TestSupport.login("13700300021", "pw");
        // Seeded with non-default values so each assertion after logout proves a reset rather than
        // an untouched default.
        SharePreferenceUtils.put("is_read_protocol", true);
        SharePreferenceUtils.put("save_time", 5L);
        // With history saving off, the settings switch must show unchecked.
        SharePreferenceUtils.put("is_save_history", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        CacheInteracter position = new CacheInteracter(main);
        position.setLatitude(39.9);
        position.setLongitude(116.4);
        ((LinearLayout) main.findViewById(R.id.bottom_layout)).getChildAt(3).performClick();
        TestSupport.idleUntil(() -> true);
        assertFalse(((CompoundButton) main.findViewById(R.id.radioButton)).isChecked());
        main.findViewById(R.id.tvLogout).performClick();
        TestSupport.idleUntil(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the logout.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> true);

        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored user name becomes empty. is_read_protocol is written as false, since the true
        // fallback is not returned. save_time is removed, since getLong falls back to -1.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        assertFalse(SharePreferenceUtils.getBoolean("is_read_protocol", true));
        assertEquals(-1L, SharePreferenceUtils.getLong("save_time", -1L));
        // The cached latitude and longitude are both reset to zero.
        assertEquals(0, position.getLatitude(), 0);
        assertEquals(0, position.getLongitude(), 0);
        controller.destroy();
    }
}
