/*
 * Robolectric tests for the payment screen. Each test logs in through TestSupport, builds
 * PayActivity and waits until the product RecyclerView has bound rows. It then drives clicks and
 * waits for toasts, dialogs or the activity finishing. Results are checked against the login
 * cached in CacheUtils and the VIP flag in AppValidationMgr. One test swaps the static
 * PayTask.cashier for a paid answer and puts the earlier cashier back in finally, so later tests
 * see it again.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.TestSupport;
import com.elnorex.phonelocation.adapter.ProductAdapter;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.AppValidationMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Kept so tearDown can drive the activity through pause, stop and destroy; it stays null when
     * a test never calls open().
     */
    private ActivityController<PayActivity> controller;
    private RecyclerView list;

    /**
     * Logs in before building so the activity starts with a session. The wait is needed because
     * rows bind after setup, and reading rows earlier would find no children.
     */
    private PayActivity open() {
        TestSupport.login("13800100001", "123456");
        controller = Robolectric.buildActivity(PayActivity.class).setup();
        list = controller.get().findViewById(R.id.rvProduct);
        TestSupport.idleUntil(() -> list.getChildCount() > 0);
        return controller.get();
    }

    @After
    public void tearDown() {
        // Guards the case where a test fails before open() assigned the controller.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads which drawable resource the row's wrapper background was created from, which is how
     * the tests tell the checked row from the others.
     */
    private int background(int position) {
        return shadowOf(list.getChildAt(position).findViewById(R.id.ll_product_wrapper).getBackground()).getCreatedFromResId();
    }

    @Test
    public void listsProductsWithTheFirstCheckedAndTheirFeatureLines() {
        open();
        ProductAdapter adapter = (ProductAdapter) list.getAdapter();
        // The adapter selects the first product by default, and only row 0 carries the checked
        // background.
        assertSame(adapter.getDatas().get(0), adapter.getCheckedProduct());
        assertEquals(R.drawable.bg_common_product_item_checked, background(0));
        assertEquals(R.drawable.bg_common_product_item, background(1));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_product_features)).getText().toString());
        }
        // timed, limited to an amount, unlimited
        assertEquals(Arrays.asList("30天会员", "10次", "永久会员"), lines);

        // Clicking the same row twice still leaves it checked, so a second click on the selected
        // row does not clear the selection.
        list.getChildAt(1).performClick();
        list.getChildAt(1).performClick();
        // Polls because the new backgrounds appear only after the looper has run the work the
        // click queued.
        TestSupport.idleUntil(() -> background(1) == R.drawable.bg_common_product_item_checked);
        assertSame(adapter.getDatas().get(1), adapter.getCheckedProduct());
        assertEquals(R.drawable.bg_common_product_item, background(0));
    }

    @Test
    public void bothPlatformsAnswerUnpaid() {
        PayActivity activity = open();
        activity.findViewById(R.id.btAlipay).performClick();
        // The progress dialog shows as soon as the Alipay click starts and must be gone once the
        // failure toast appears.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        TestSupport.idleUntil(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        assertFalse(AppValidationMgr.isVIP());

        // The WeChat click is expected to end with the not-installed toast, leaving membership
        // unchanged and the activity open.
        activity.findViewById(R.id.btWeixin).performClick();
        TestSupport.idleUntil(() -> "没有安装微信！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppValidationMgr.isVIP());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aPaidAnswerRefreshesTheFeaturesAndReturnsOk() {
        // Saved so the finally block can restore the cashier that the other tests rely on.
        PayTask.Cashier unpaid = PayTask.cashier;
        // A resultStatus of 9000 is answered here as paid, so the activity should refresh the
        // features and finish with RESULT_OK.
        PayTask.cashier = order -> {
            Map<String, String> result = new HashMap<>();
            result.put("resultStatus", "9000");
            result.put("result", "{}");
            return result;
        };
        try {
            PayActivity activity = open();
            LoginVO login = CacheUtils.getLoginData();
            // Clearing the cached features lets the assertion below prove that a refresh wrote a
            // new list, even one that grants nothing.
            login.setUserFeatures(null);
            CacheUtils.setLoginData(login);
            activity.findViewById(R.id.btAlipay).performClick();
            TestSupport.idleUntil(activity::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            // the refresh replaced the cleared features with the server's list, which grants nothing
            assertNotNull(CacheUtils.getLoginData().getUserFeatures());
            assertFalse(AppValidationMgr.isVIP());
        } finally {
            PayTask.cashier = unpaid;
        }
    }
}
