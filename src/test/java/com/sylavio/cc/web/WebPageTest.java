package com.sylavio.cc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.widget.TextView;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.CreditActivity;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.EsActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.RebateLoginActivity;
import com.sylavio.cc.activity.TimeDetailActivity;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.hub.JavaScriptObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** A web page in WebRedirectActivity: its links with the app's scheme, and its JavaScript bridge. */
public class WebPageTest extends AppTestBase {

    /** Opens a page the way WebRedirectActivity.openWebview does. */
    private WebRedirectActivity openPage(String url) {
        Intent intent = new Intent();
        intent.putExtra("url", url);
        return Robolectric.buildActivity(WebRedirectActivity.class, intent).setup().get();
    }

    /** A user tap on a link: the WebView reports the anchor it hit, then asks the client. */
    private boolean tapLink(WebRedirectActivity page, String href) {
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The hit-test result is set first, so it is in place when the client is asked about the
        // URL.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, href);
    }

    @Test
    public void pageLoadsItsUrl() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        WebView webView = (WebView) page.findViewById(R.id.webview);
        // The activity must load exactly the url extra, unchanged.
        assertEquals(server.baseUrl() + "page/goods?id=g1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appSchemeLinksOpenTheActivityDetailAndTheFlashSale() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/notice");
        // the trailing slash and a stray space are dropped from the id
        assertTrue(tapLink(page, "host://activity_id=10 1/"));
        // True from the client means it handled the link itself and started DetailActivity instead
        // of loading the link.
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("activity_id"));

        // flashsale_id opens TimeDetailActivity, but still passes the id in the activity_id extra.
        assertTrue(tapLink(page, "host://flashsale_id=201/"));
        next = shadowOf(page).getNextStartedActivity();
        assertEquals(TimeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("201", next.getStringExtra("activity_id"));
    }

    @Test
    public void appSchemeFinishLinkClosesThePage() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        tapLink(page, "host://finish/");
        assertTrue(page.isFinishing());
    }

    @Test
    public void tappedWebLinkOpensInANewPage() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        // A tapped link on the same server is not loaded in place; a new WebRedirectActivity
        // receives it as its url extra.
        assertTrue(tapLink(page, server.baseUrl() + "page/goods?id=g2"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebRedirectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/goods?id=g2", next.getStringExtra("url"));
    }

    @Test
    public void bridgeGivesTheTokenAndOpensAProduct() throws Exception {
        ApiClient.login("13800000000", "123456");
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        JavaScriptObject bridge = (JavaScriptObject) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("native");
        assertNotNull(bridge);
        // After login the bridge must report a login and hand out ApiClient's current token.
        assertTrue(bridge.isLogin());
        assertEquals(ApiClient.accessToken, bridge.accessToken());

        bridge.gotoCenterPageByProductID("g1");
        // The condition is always false, so this step only idles while the product lookup started
        // by the bridge runs; the started screen is read afterwards.
        idleUntil(() -> false);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("id"));
    }

    @Test
    public void bridgeKeepsTheTokenFromAnotherSitesPage() throws Exception {
        ApiClient.login("13800000000", "123456");
        // A page on another host gets an empty token from the bridge even though the user is
        // logged in.
        WebRedirectActivity page = openPage("http://banner.ad-network.test/page");
        JavaScriptObject bridge = (JavaScriptObject) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("native");
        assertEquals("", bridge.accessToken());
    }

    @Test
    public void bridgeClickIsRecordedOnTheServer() throws Exception {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        JavaScriptObject bridge = (JavaScriptObject) shadowOf((WebView) page.findViewById(R.id.webview))
                .getJavascriptInterface("native");
        bridge.insertStatData("{\"modules\":\"2\",\"source\":\"banner\",\"attach_id\":\"0\",\"items_id\":\"g1\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // queued stats go up together, as the app does at start-up
        ApiClient.uploadStats();
        idleUntil(() -> !server.uploadedStats().isEmpty());

        assertEquals(1, server.uploadedStats().size());
        JSONObject stat = (JSONObject) server.uploadedStats().get(0);
        // The server records the stat under other field names: modules arrives as token, items_id
        // as uid, and source as nickname.
        assertEquals("2", stat.getString("token"));
        assertEquals("g1", stat.getString("uid"));
        assertEquals("banner", stat.getString("nickname"));
    }

    @Test
    public void taobaoLinkFallsBackToTheAppsPageWhenTheTradeServiceFails() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        String taoUrl = "https://item.taobao.com/item.htm?id=42";
        // The link carries all_free_json, Base64 JSON holding tao_url. When the trade service
        // fails, tao_url must open in a new WebRedirectActivity.
        String json = Base64.encodeToString(("{\"tao_url\":\"" + taoUrl + "\"}").getBytes(), Base64.NO_WRAP);
        assertTrue(tapLink(page, server.baseUrl() + "page/goods?id=g2&all_free_json=" + json));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(WebRedirectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(taoUrl, next.getStringExtra("url"));
    }

    @Test
    public void rebateTaobaoPageShowsInItsWebViewAndAsksForTheRebateLogin() {
        // as RebateAdapter starts it
        Intent intent = new Intent();
        intent.putExtra("url", "https://item.taobao.com/item.htm?id=42");
        intent.putExtra("title", "T恤");
        intent.putExtra("id", "42");
        intent.putExtra("rebate", "5");
        intent.putExtra("price", "40");
        AliSdkWebViewProxyActivity page = Robolectric.buildActivity(AliSdkWebViewProxyActivity.class, intent)
                .setup().get();
        WebView webView = (WebView) page.findViewById(R.id.my_webview);
        assertEquals("https://item.taobao.com/item.htm?id=42", shadowOf(webView).getLastLoadedUrl());
        assertEquals("12.00%", ((TextView) page.findViewById(R.id.rebate_scale)).getText().toString());

        // Advancing the main looper by 600 ms lets the delayed start of RebateLoginActivity run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals(RebateLoginActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customerServicePageLoadsWithItsTitleAndBridge() {
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // openEs only records a start on the plain activity, so EsActivity is built from that
        // recorded intent.
        EsActivity.openEs(from, "在线客服", server.baseUrl() + "page/goods?id=g1");
        EsActivity es = Robolectric.buildActivity(EsActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
        WebView webView = (WebView) es.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "page/goods?id=g1", shadowOf(webView).getLastLoadedUrl());
        assertEquals("在线客服", ((TextView) es.findViewById(R.id.actionbar_title)).getText().toString());
        assertTrue(shadowOf(webView).getJavascriptInterface("native") instanceof JavaScriptObject);
    }

    @Test
    public void creditMallOpensNewPagesAndGoesBack() {
        Intent intent = new Intent();
        intent.putExtra("url", server.baseUrl() + "page/goods?id=g1");
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, intent).setup().get();
        WebView webView = (WebView) credit.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A URL containing dbnewopen opens a new CreditActivity, and the marker is replaced by
        // none in the url it passes on.
        client.shouldOverrideUrlLoading(webView, server.baseUrl() + "page/goods?id=g2&dbnewopen");
        Intent next = shadowOf(credit).getNextStartedActivity();
        assertEquals(CreditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(server.baseUrl() + "page/goods?id=g2&none", next.getStringExtra("url"));

        // A URL without a marker loads in the same WebView.
        client.shouldOverrideUrlLoading(webView, server.baseUrl() + "page/goods?id=g3");
        assertEquals(server.baseUrl() + "page/goods?id=g3", shadowOf(webView).getLastLoadedUrl());
        // A URL with dbback finishes the screen.
        client.shouldOverrideUrlLoading(webView, server.baseUrl() + "page/goods?dbback");
        assertTrue(credit.isFinishing());
    }
}
