/*
 * Checks how push notifications from the Aliyun and XG push libraries turn into screen starts. A
 * broadcast sent with the app's package reaches the manifest receivers, which parse the JSON
 * extras and start the matching screen from the running main screen. A push that arrives before
 * the main screen exists is kept and acted on once that screen is set up. Each test builds the
 * main screen through startMain, and the After method tears it down.
 */
package com.sylavio.cc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.sylavio.cc.AliyunPushReceiver;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.api.ConfigValues;
import com.tencent.android.tpush.XGPushBaseReceiver;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push messages delivered to the manifest's receivers reach the main screen's target screen. */
public class PushTest extends AppTestBase {

    /**
     * Held so that the After method can run the screen through its end of life; every test calls
     * startMain, which sets it.
     */
    private ActivityController<MainActivity> controller;

    private MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @After
    public void destroyMain() {
        controller.pause().stop().destroy();
    }

    private static Intent deliver(MainActivity main, Intent push) {
        // Setting the package makes the broadcast explicit to this app, so it reaches the
        // receivers declared in the manifest.
        main.sendBroadcast(push.setPackage(main.getPackageName()));
        // Receivers run on the main looper, and idling it delivers the push before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void aliyunPushOpensTheActivity() {
        MainActivity main = startMain();
        Intent started = deliver(main, new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .putExtra("title", "t").putExtra("extraMap", "{\"activity_id\":\"7\"}"));
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("7", started.getStringExtra("activity_id"));
        // An opened Aliyun push acts at once and leaves no pending GOTO entry behind.
        assertNull(ConfigValues.getPrefs().getString("GOTO", null));
    }

    @Test
    public void xgPushOpensTheGoodsDetail() {
        MainActivity main = startMain();
        Intent started = deliver(main, new Intent(XGPushBaseReceiver.ACTION_CLICKED)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"dailytopic_id\":\"3\"}"));
        assertEquals(GoodsDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("3", started.getStringExtra("id"));
    }

    @Test
    public void rebatePushStoredBeforeStartOpensTheRebatePageOnResume() {
        // The push goes straight to the receiver while no main screen is running, so its target
        // has to be kept until the screen starts.
        new AliyunPushReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).putExtra("extraMap", "{\"rebate_id\":\"5\","
                        + "\"url\":\"https://item.taobao.com/item.htm?id=5\",\"title\":\"T恤\",\"rebate\":\"5\",\"price\":\"40\"}"));
        MainActivity main = startMain();
        // The main screen acts on the stored push after a delay, so the clock is advanced by one
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals("5", started.getStringExtra("id"));
        // The started intent is fed to the rebate page, so the page is built from the extras the
        // push carried.
        AliSdkWebViewProxyActivity page = Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, started).setup().get();
        assertEquals("¥5", ((TextView) page.findViewById(R.id.rebate_goods)).getText().toString());
        // The page shows rebate 5 with the currency sign and a scale of 12.00% for the rebate of 5
        // on a price of 40.
        assertEquals("12.00%", ((TextView) page.findViewById(R.id.rebate_scale)).getText().toString());
    }
}
