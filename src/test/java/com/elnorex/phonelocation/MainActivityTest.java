/*
 * Logs in, opens MainActivity and clicks the four bottom-bar items. Each click must retitle the
 * toolbar, leave exactly one unhidden fragment of the matching class in fragment_container, and
 * show the selected icon on that item only. The activity is then recreated to check that the tab
 * fragments come back as four added fragments with one shown.
 */
package com.elnorex.phonelocation;

import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.fragment.AddressFragment;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.fragment.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachTabLabelSelectsItsFragmentAndIcon() {
        // MainActivity is built from the cached login, so TestSupport.login has to run before
        // buildActivity.
        TestSupport.login("13700300011", "pw");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        LinearLayout bottom = main.findViewById(R.id.bottom_layout);
        String[] labels = {"首页定位", "我的朋友", "归属地", "我的"};
        Class<?>[] fragments = {HomeFragment.class, FriendFragment.class, AddressFragment.class, SettingFragment.class};
        int[] normal = {R.mipmap.bottom_menu_1, R.mipmap.bottom_menu_2, R.mipmap.bottom_menu_3, R.mipmap.bottom_menu_4};
        int[] selected = {R.mipmap.bottom_menu_1_1, R.mipmap.bottom_menu_2_1, R.mipmap.bottom_menu_3_1, R.mipmap.bottom_menu_4_1};
        // Going from index 3 down to 0 means each later click moves the selection away from the
        // tab the previous click chose.
        for (int i = labels.length - 1; i >= 0; i--) {
            assertEquals(labels[i], ((TextView) bottom.getChildAt(i).findViewById(R.id.itemText)).getText().toString());
            bottom.getChildAt(i).performClick();
            // The condition is always true, so this is a single idle of the main looper that runs
            // the work the click posted.
            TestSupport.idleUntil(() -> true);
            assertEquals(labels[i], ((TextView) main.findViewById(R.id.toolbar_title)).getText().toString());
            int shown = 0;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f.getId() == R.id.fragment_container && !f.isHidden()) {
                    assertEquals(fragments[i], f.getClass());
                    shown++;
                }
            }
            assertEquals(1, shown);
            for (int j = 0; j < labels.length; j++) {
                ImageView icon = bottom.getChildAt(j).findViewById(R.id.itemImage);
                // getCreatedFromResId names the mipmap the drawable came from; for example, with i
                // = 1 item 1 must show bottom_menu_2_1 and the others their plain icons.
                assertEquals(j == i ? selected[j] : normal[j], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
        // Four added rather than eight after recreate means the restored fragments were reused,
        // not added a second time.
        controller.recreate();
        TestSupport.idleUntil(() -> true);
        int added = 0, shown = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f.getId() == R.id.fragment_container) {
                added++;
                shown += f.isHidden() ? 0 : 1;
            }
        }
        assertEquals(4, added);
        assertEquals(1, shown);
        controller.destroy();
    }
}
