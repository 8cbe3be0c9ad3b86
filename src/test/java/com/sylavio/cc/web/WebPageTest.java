package com.sylavio.cc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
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
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, href));
        WebViewClient client = shadowOf(webView).getWebViewClient();
        return client.shouldOverrideUrlLoading(webView, href);
    }

    @Test
    public void pageLoadsItsUrl() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        WebView webView = (WebView) page.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "page/goods?id=g1", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appSchemeLinkOpensTheActivityDetail() {
        WebRedirectActivity page = openPage(server.baseUrl() + "page/goods?id=g1");
        // the trailing slash and a stray space are dropped from the id
        assertTrue(tapLink(page, "host://activity_id=a 1/"));
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("a1", next.getStringExtra("activity_id"));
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
        assertTrue(bridge.isLogin());
        assertEquals(ApiClient.accessToken, bridge.accessToken());

        bridge.gotoCenterPageByProductID("g1");
        idleUntil(() -> false);
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("g1", next.getStringExtra("id"));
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
        assertEquals("2", stat.getString("token"));
        assertEquals("g1", stat.getString("uid"));
        assertEquals("banner", stat.getString("nickname"));
    }
}
