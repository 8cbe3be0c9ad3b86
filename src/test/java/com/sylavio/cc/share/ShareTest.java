/*
 * Tests sharing from DetailActivity and WebRedirectActivity. openActivityDetail loads an activity
 * by id and waits for its item, and openSheet taps the share icon and returns the showing dialog.
 * awaitPicture waits until the share picture is in ImageLoader's memory cache, then half a second
 * more. The tests check the sheet's title and picture URL, the toast each target ends with, and a
 * WeChat response routed into WXEntryActivity that leads to a reward toast. They also check that a
 * cancelled response does nothing and that the web bridge reuses the sheet that is already open.
 */
package com.sylavio.cc.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.hub.JavaScriptObject;
import com.sylavio.cc.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The share sheet, its targets (SDK stand-ins) and the WeChat result coming back. */
public class ShareTest extends AppTestBase {

    private DetailActivity openActivityDetail(String activityId) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("activity_id", activityId);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
        // The item arrives after setup returns, and getShare and the sheet are read from it
        // afterwards.
        idleUntil(() -> detail.getItem() != null);
        return detail;
    }

    /** Taps the share icon of the detail screen and returns the sheet it opens. */
    private Dialog openSheet(DetailActivity detail) {
        detail.findViewById(R.id.detail_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        return sheet;
    }

    /** Idles until the share picture is in the image cache (the sheet loads it before sharing). */
    private void awaitPicture(String pic) throws Exception {
        idleUntil(() -> {
            for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
                // Keys are matched by prefix, so a key with extra text after the picture URL still
                // counts.
                if (key.startsWith(pic)) {
                    return true;
                }
            }
            return false;
        });
        // the loader hands the cached picture to the share on the main thread a moment later
        final long settled = System.currentTimeMillis() + 500;
        idleUntil(() -> System.currentTimeMillis() > settled);
    }

    @Test
    public void sheetOffersTheItemAndTargetsReportNotInstalledOrCancelled() throws Exception {
        DetailActivity detail = openActivityDetail("101");
        Dialog sheet = openSheet(detail);
        assertEquals("分享到朋友圈，立得5金币", ((TextView) sheet.findViewById(R.id.title)).getText().toString());
        // The picture URL is the server base with its api14/ segment removed, followed by
        // img/act1.png.
        assertEquals(server.baseUrl().replace("api14/", "") + "img/act1.png", detail.getShare().pic);

        sheet.findViewById(R.id.share_wx).performClick();
        awaitPicture(detail.getShare().pic);
        // No WeChat package is installed in this test, so the share must end with this toast and
        // the sheet must close.
        idleUntil(() -> "请安装微信后再分享哦".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("请安装微信后再分享哦", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // A fresh sheet is opened because the first one closed after its target was tapped.
        openSheet(detail).findViewById(R.id.share_sina).performClick();
        idleUntil(() -> "取消微博授权".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("取消微博授权", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatSuccessReachesTheShareScreenAsSuccess() throws Exception {
        ApiClient.login("13800000000", "123456");
        // Logging in and applying for activity 101 first sets up the account state on which the
        // reward at the end of the test depends.
        ApiClient.applyActivity("101", null);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm makes the package manager report WeChat as
        // installed, unlike the previous test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

        DetailActivity detail = openActivityDetail("101");
        openSheet(detail).findViewById(R.id.share_circle).performClick();
        awaitPicture(detail.getShare().pic);

        // WeChat answers the share in an intent to <application id>.wxapi.WXEntryActivity
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The answer is addressed to the application id's wxapi entry. resolveActivity must map
        // that name to WXEntryActivity through targetActivity, or WeChat's reply would not reach
        // it.
        Intent answer = new Intent().setClassName("com.sylavio.dayli", "com.sylavio.dayli.wxapi.WXEntryActivity");
        assertEquals(WXEntryActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(answer, 0).activityInfo.targetActivity);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer.putExtras(bundle))
                .setup().get();
        // WXEntryActivity handles the response and finishes itself at once.
        assertTrue(entry.isFinishing());

        // the detail screen claims its share reward from the server
        idleUntil(() -> "获得5金币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获得5金币", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledWechatResponseIsNoSuccess() throws Exception {
        ApiClient.login("13800000000", "123456");
        DetailActivity detail = openActivityDetail("101");
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        // A user-cancel code must count as no success.
        resp.errCode = SendMessageToWX.Resp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // Clears earlier toasts, so none of them can be mistaken for a reaction to this response.
        ShadowToast.reset();
        Robolectric.buildActivity(WXEntryActivity.class, new Intent().putExtras(bundle)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // No toast may appear, and the detail screen must stay open.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }

    @Test
    public void pageSharesThroughTheBridge() throws Exception {
        // The url's all_free_json value is this JSON encoded as Base64 without line breaks,
        // carrying share and item parts.
        String json = "{\"share\":{\"title\":\"T\",\"content\":\"C\",\"pic\":\"\",\"url\":\"u\"},\"item\":{\"id\":\"g1\"}}";
        Intent intent = new Intent();
        intent.putExtra("url", server.baseUrl() + "page/goods?id=g1&all_free_json="
                + Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        WebRedirectActivity page = Robolectric.buildActivity(WebRedirectActivity.class, intent).setup().get();
        // the page's share icon opens the sheet, then the page asks for the sheet too: one sheet
        page.findViewById(R.id.actionbar_right).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        JavaScriptObject bridge = (JavaScriptObject) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("native");
        // The bridge's share call after the icon tap must reuse the sheet that is already showing
        // rather than open a second one.
        bridge.share1("Title", server.baseUrl() + "page/goods?id=g1", "0");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(sheet == ShadowDialog.getLatestDialog() && sheet.isShowing());

        sheet.findViewById(R.id.share_qq).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Tapping the QQ target closes the sheet.
        assertFalse(sheet.isShowing());
    }
}
