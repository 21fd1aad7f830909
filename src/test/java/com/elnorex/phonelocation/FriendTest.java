/*
 * Robolectric tests that run the friend screens against a local test server while the test thread
 * calls the same server directly. Each test logs in its users with TestSupport.login, and the last
 * login is the app's own user; the as helper acts for others by swapping the cached login for one
 * block. Screens are then waited on with TestSupport.idleUntil until dialogs, lists or started
 * activities show the expected state. Each test uses its own range of phone numbers, so requests
 * and friendships that one test leaves on the server do not meet another.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

    /**
     * Goes to the server on the test thread with whatever login is cached at the time of the call.
     */
    private static CommonApiService api() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    /** Acts as the other side (who) on the server, then restores the app's own login. */
    private static void as(LoginVO who, Runnable r) {
        // The restore runs only after r returns normally, so r must not throw.
        LoginVO me = CacheUtils.getLoginData();
        CacheUtils.setLoginData(who);
        r.run();
        CacheUtils.setLoginData(me);
    }

    private static void answer(String from, boolean accept) {
        // Only the first page is read, which is enough for the few requests these tests create;
        // every request from the given number on it is answered.
        for (JPushBean b : api().requestList(new FriendListDto().setPageIndex(0)).getData().getContent()) {
            if (b.getUserName().equals(from)) {
                api().processRequest(new ProcessRequestFriendDto().setRequestId(b.getId()).setAccept(accept));
            }
        }
    }

    private static boolean isFriend(String phone) {
        for (UserVO u : api().friendList(new FriendListDto().setPageIndex(0)).getData().getContent()) {
            if (phone.equals(u.getUserName())) {
                return true;
            }
        }
        return false;
    }

    /** The showing AddTips/NotInstallTips dialog whose message contains text, or null. */
    private static Dialog shown(String text) {
        // Shown dialogs stay in this list after dismissal, hence the isShowing check; tvDes limits
        // the search to dialogs that have that view.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView des = d.findViewById(R.id.tvDes);
            if (d.isShowing() && des != null && des.getText().toString().contains(text)) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void mainOffersPendingRequestsOneAtATime() throws Exception {
        LoginVO b = TestSupport.login("13800101002", "pw");
        LoginVO c = TestSupport.login("13800101003", "pw");
        TestSupport.login("13800101001", "pw");
        as(b, () -> api().requestFriend(new RequestFriendDto().setOtherUserName("13800101001")));
        as(c, () -> api().requestFriend(new RequestFriendDto().setOtherUserName("13800101001")));
        // The user was offline when these were pushed: only the list brings them.
        new URL("http://127.0.0.1:" + TestSupport.server().getPort() + "/push/poll?alias=13800101001").openStream().close();
        // Starting MainActivity is what fetches the pending list and begins offering requests.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

        // A tab separates the requester's number from the message in the dialog text.
        TestSupport.idleUntil(() -> shown("13800101002\t请求添加您为好友") != null);
        // The second request must wait until the first is answered.
        assertNull(shown("13800101003"));
        shown("13800101002").findViewById(R.id.btOk).performClick();
        RecyclerView homeFriends = main.get().findViewById(R.id.recyclerFriend);
        // The home list reaches 2 items once the accepted friend joins it.
        TestSupport.idleUntil(() -> homeFriends.getAdapter().getItemCount() == 2);
        TestSupport.idleUntil(() -> shown("13800101003\t请求添加您为好友") != null);
        shown("13800101003").findViewById(R.id.btCancel).performClick();
        // An empty pending list shows that both the accept and the decline reached the server.
        TestSupport.idleUntil(() -> api().requestList(new FriendListDto().setPageIndex(0)).getData().getContent().isEmpty());
        assertTrue(isFriend("13800101002"));
        assertFalse(isFriend("13800101003"));
        main.destroy();
    }

    @Test
    public void mainOffersTheRequestsOfEveryPage() throws Exception {
        TestSupport.login("13800105100", "pw");
        // Logging in each of the 21 requesters (13800105110 to 13800105130) makes it the caller of
        // the next requestFriend.
        for (int i = 0; i < 21; i++) {
            TestSupport.login("138001051" + (10 + i), "pw");
            api().requestFriend(new RequestFriendDto().setOtherUserName("13800105100"));
        }
        // Logging in as the target again makes it the app's user for the screen.
        TestSupport.login("13800105100", "pw");
        new URL("http://127.0.0.1:" + TestSupport.server().getPort() + "/push/poll?alias=13800105100").openStream().close();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 21 requests fill the server's first page of 20 and one more
        for (int i = 0; i < 21; i++) {
            // Each pass waits for the next offer and declines it; getting through all 21 needs the
            // screen to fetch the second page as well.
            TestSupport.idleUntil(() -> shown("请求添加您为好友") != null);
            shown("请求添加您为好友").findViewById(R.id.btCancel).performClick();
        }
        TestSupport.idleUntil(() -> api().requestList(new FriendListDto().setPageIndex(0)).getData().getContent().isEmpty());
        main.destroy();
    }

    @Test
    public void pushNoticesReachTheOpenScreen() {
        LoginVO b = TestSupport.login("13800102002", "pw");
        LoginVO c = TestSupport.login("13800102003", "pw");
        LoginVO d = TestSupport.login("13800102004", "pw");
        TestSupport.login("13800102001", "pw");
        // The app's user asks c and d first, so they later have a request to answer.
        api().requestFriend(new RequestFriendDto().setOtherUserName("13800102003"));
        api().requestFriend(new RequestFriendDto().setOtherUserName("13800102004"));
        PhoneLocationJpushManager.registerJpushManager(RuntimeEnvironment.getApplication());
        ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup();
        FriendActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler);
        // The empty first page is in: no call of the app's is under way while acting as the others.
        TestSupport.idleUntil(() -> activity.findViewById(R.id.addContainer).getVisibility() == View.VISIBLE);

        // A push that arrives while FriendActivity is open is offered there as a dialog.
        as(b, () -> api().requestFriend(new RequestFriendDto().setOtherUserName("13800102001")));
        TestSupport.idleUntil(() -> shown("13800102002\t请求添加您为好友") != null);
        shown("13800102002").findViewById(R.id.btOk).performClick();
        // The accepted requester becomes the list's first item.
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // c accepting sends the app an accept notice and adds c to the list; d declining below
        // sends a decline notice and leaves the list at 2.
        as(c, () -> answer("13800102001", true));
        TestSupport.idleUntil(() -> shown("13800102003\t通过了您的好友请求") != null);
        TestSupport.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        as(d, () -> answer("13800102001", false));
        TestSupport.idleUntil(() -> shown("13800102004\t拒绝您的好友请求") != null);
        controller.destroy();
    }

    @Test
    public void addFriendRefusesSelfShowsNotInstalledAndSends() {
        TestSupport.login("13800103002", "pw");
        TestSupport.login("13800103001", "pw");
        // The phone extra fills the field with the user's own number.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddFriendActivity.class).putExtra("phone", "13800103001");
        ActivityController<AddFriendActivity> controller = Robolectric.buildActivity(AddFriendActivity.class, intent).setup();
        AddFriendActivity activity = controller.get();
        View add = activity.findViewById(R.id.btAdd);
        EditText phone = activity.findViewById(R.id.etPhone);

        // Adding one's own number is refused with a toast.
        add.performClick();
        assertEquals("不能添加自己为好友", ShadowToast.getTextOfLatestToast());
        // A number never logged in on the server makes the screen show the not-installed view.
        phone.setText("13800103999");
        add.performClick();
        TestSupport.idleUntil(() -> activity.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);
        phone.setText("13800103002");
        add.performClick();
        // A sent request finishes the activity, and the success toast is then the latest one.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("发送请求成功", ShadowToast.getTextOfLatestToast());
        controller.destroy();
    }

    @Test
    public void friendListLocatesAndChecksMembership() {
        LoginVO b = TestSupport.login("13800104002", "pw");
        TestSupport.login("13800104001", "pw");
        // A request from the app's user that b accepts makes them friends before the screen loads.
        api().requestFriend(new RequestFriendDto().setOtherUserName("13800104002"));
        as(b, () -> answer("13800104001", true));
        ActivityController<FriendActivity> controller = Robolectric.buildActivity(FriendActivity.class).setup();
        FriendActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler);

        // getChildCount counts laid-out rows, so the one friend's row can be reached through
        // getChildAt(0).
        TestSupport.idleUntil(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.location).performClick();
        // The location button opens LocationActivity with the friend's number in
        // EXTRA_PHONE_NUMBER.
        Intent located = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), located.getComponent().getClassName());
        assertEquals("13800104002", located.getStringExtra(LocationActivity.EXTRA_PHONE_NUMBER));

        // Before membership, the add button leads to PayActivity, started for a result.
        activity.findViewById(R.id.addFriend).performClick();
        assertEquals(PayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TestSupport.makeMember();
        // Clearing the queue leaves only what the query starts; peek waits without consuming, and
        // get then takes it.
        shadowOf(activity).clearNextStartedActivities();
        ((EditText) activity.findViewById(R.id.etPhone)).setText("13800104002");
        activity.findViewById(R.id.tvQuery).performClick();
        TestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LocationActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }
}
