/*
 * Exercises the WeChat withdrawal flow: binding with the code from server.wxCode, withdrawing the
 * full balance, a refused withdrawal after the balance falls, and two recreations. open() builds
 * WithdrawalActivity and returns once the WeChat entry is visible. top() reads whichever fragment
 * fills content_withdrawals, and the tests wait on its type as the flow moves from the bind form
 * to the confirm page. draw() spaces taps at least 2100 ms apart through the shared lastDraw time,
 * and balance() reads usable_rebate from my/profile.
 */
package com.sylavio.cc.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.withdrawals.DrawRecordFragment;
import com.sylavio.cc.activity.withdrawals.WithdrawalActivity;
import com.sylavio.cc.activity.withdrawals.wechat.Withdrawal2Fragment;
import com.sylavio.cc.activity.withdrawals.wechat.Withdrawal3Fragment;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The mine tab's withdrawal entry: bind WeChat with its code, withdraw, read the draw records. */
public class WithdrawalTest extends AppTestBase {
    /**
     * The login number, also used to fetch this account's WeChat code from server.
     */
    static final String MOBILE = "13800000000";
    /** Withdrawal3Fragment ignores a second tap within 2 s (CommerceHelper.allowClick). */
    static long lastDraw;

    @Before
    public void signIn() throws Exception {
        ApiClient.login(MOBILE, "123456");
    }

    /** The intent MineTabController.startPage builds for the entry. */
    static Activity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WithdrawalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        final Activity activity = Robolectric.buildActivity(WithdrawalActivity.class, intent).setup().get();
        idleUntil(() -> activity.findViewById(R.id.WeChatView).getVisibility() == View.VISIBLE);
        return activity;
    }

    static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_withdrawals);
    }

    static void draw(Activity activity) throws Exception {
        // Sleeps until 2100 ms have passed since the last tap. For example, a tap 500 ms ago gives
        // a 1600 ms wait, and Math.max keeps the wait at 0 once the gap is over. lastDraw starts
        // at 0, so the first call does not wait.
        Thread.sleep(Math.max(0, lastDraw + 2100 - System.currentTimeMillis()));
        top(activity).getView().findViewById(R.id.btn_draw).performClick();
        // Set after the click, so the next draw measures its gap from this tap. The field is
        // static, so the gap also spans separate tests.
        lastDraw = System.currentTimeMillis();
    }

    static double balance() throws Exception {
        return ApiClient.requestJsonObject(null, "my/profile").getDouble("usable_rebate");
    }

    @Test
    public void withdrawalWithinTheBalanceLowersItAndIsListed() throws Exception {
        final Activity activity = open();
        activity.findViewById(R.id.WeChatView).performClick();
        idleUntil(() -> top(activity) instanceof Withdrawal2Fragment);
        View form = top(activity).getView();
        ((TextView) form.findViewById(R.id.safe_code)).setText(server.wxCode(MOBILE));
        ((TextView) form.findViewById(R.id.user_name)).setText("wx_saver");
        // Submitting the code and user name moves the flow to Withdrawal3Fragment, whose text must
        // show the full 12.5.
        form.findViewById(R.id.btn_withdraw).performClick();
        idleUntil(() -> top(activity) instanceof Withdrawal3Fragment);
        assertEquals("提现金额：12.5", ((TextView) top(activity).getView().findViewById(R.id.check_draw_text)).getText().toString());

        draw(activity);
        // The activity finishing marks the withdrawal as done, after which the balance must be 0.
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertEquals(0, balance(), 1e-9);

        final Activity again = open();
        again.findViewById(R.id.WeChatRecordView).performClick();
        // Advances the looper 600 ms so the record fragment fills the container before top() is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(top(again) instanceof DrawRecordFragment);
        final ListView list = ((PullToRefreshListView) top(again).getView().findViewById(R.id.mListView)).getRefreshableView();
        // Waits until the adapter exists and holds at least one data row beyond the headers and
        // footers.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("¥12.50", ((TextView) row.findViewById(R.id.draw_money)).getText().toString());
        assertEquals("微信提现", ((TextView) row.findViewById(R.id.draw_type)).getText().toString());
    }

    @Test
    public void withdrawalAboveTheBalanceIsRefused() throws Exception {
        // Binds through ApiClient first, so tapping the WeChat entry leads straight to
        // Withdrawal3Fragment.
        ApiClient.checkWxCode(server.wxCode(MOBILE), "wx_saver");
        final Activity activity = open();
        activity.findViewById(R.id.WeChatView).performClick();
        idleUntil(() -> top(activity) instanceof Withdrawal3Fragment);
        // the balance drops (another device) after the screen read 12.5
        ApiClient.withdrawWx("5", "wx_saver");

        // The page still shows 12.5 while only 7.5 remains after the direct 5 withdrawal, so this
        // tap must be refused.
        draw(activity);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("可提现余额不足",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt)).getText().toString());
        assertTrue(!activity.isFinishing());
        // 12.5 - 5 = 7.5, and drawList holds only the direct withdrawal of 5.
        assertEquals(7.5, balance(), 1e-9);
        JSONArray draws = ApiClient.requestJsonArray(null, "my/drawList");
        assertEquals(1, draws.length());
    }

    @Test
    public void theWeChatEntryIsShownAgainAfterARotation() throws Exception {
        // Built without the flagged intent; recreate() below rebuilds the activity as a
        // configuration change does.
        ActivityController<WithdrawalActivity> controller = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        idleUntil(() -> controller.get().findViewById(R.id.WeChatView).getVisibility() == View.VISIBLE);
        controller.recreate();
        // After recreation the entry must become visible again in the new activity instance.
        idleUntil(() -> controller.get().findViewById(R.id.WeChatView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.WeChatView).getVisibility());
    }

    @Test
    public void aWithdrawalAnsweredAfterARotationDoesNotCrash() throws Exception {
        ApiClient.checkWxCode(server.wxCode(MOBILE), "wx_saver");
        ActivityController<WithdrawalActivity> controller = Robolectric.buildActivity(WithdrawalActivity.class).setup();
        idleUntil(() -> controller.get().findViewById(R.id.WeChatView).getVisibility() == View.VISIBLE);
        controller.get().findViewById(R.id.WeChatView).performClick();
        idleUntil(() -> top(controller.get()) instanceof Withdrawal3Fragment);
        // the server answers only once the screen was rotated
        synchronized (server) {
            // The tap and the recreate both run while this thread holds server's monitor, and the
            // result is awaited only after the lock is released.
            draw(controller.get());
            controller.recreate();
        }
        // the answer refreshes the signed-in user's balance
        idleUntil(() -> Double.parseDouble(ApiClient.currentUser.usableRebate) == 0);
        // Checks ApiClient.currentUser rather than any view, since the activity that sent the tap
        // has been replaced.
        assertEquals(0, Double.parseDouble(ApiClient.currentUser.usableRebate), 1e-9);
    }
}
