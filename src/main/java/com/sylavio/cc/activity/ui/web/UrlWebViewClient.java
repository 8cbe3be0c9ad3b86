/*
 * Intercepts WebView navigations to tell link taps apart from redirects and to route custom links.
 * shouldOverrideUrlLoading compares each request's hit-test extra with the previous one. A
 * repeated or missing hit marks the previous URL as pass-through in urlTimes, which
 * WebViewHelper.tryGoBack skips when going back, while a new tap goes to handleUrl. Titles stored
 * through putPageTitle are reported again from doUpdateVisitedHistory, and reset clears the
 * last-navigation tracking.
 */
package com.sylavio.cc.activity.ui.web;

import android.app.Activity;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.TimeDetailActivity;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

class UrlWebViewClient extends WebViewClient {
    private final WebViewListener listener;
    private final Activity activity;

    /**
     * URLs passed through on the way to another page, each with the time noted when it was
     * requested; the map is emptied when the listener's load URL finishes loading.
     */
    private Map<String, Long> urlTimes = new HashMap<>();
    private Map<String, String> pageTitles = new HashMap<>();
    private String lastUrl;
    /**
     * Hit-test extra of the previous navigation on SDK above 18; an equal extra on the next
     * request means no new element was tapped.
     */
    private String lastHitExtra;
    private long lastLoadTime = 0;
    private boolean navigationBlocked = false;

    public UrlWebViewClient(WebViewListener listener) {
        this.listener = listener;
        this.activity = listener.getActivity();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtils.logDebug("redirect url:" + url);
        //禁止导航后，不处理任何滑到页面
        if (url == null || navigationBlocked) {
            // Returning true stops the WebView from loading the URL, so nothing opens while
            // navigation is blocked.
            return true;
        }

        boolean handled = false;
        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        //handle pages
        if (Build.VERSION.SDK_INT <= 18) {
            if (hitTestResult == null) {
                // No hit information means no tap led here, so the URL before this one is recorded
                // as pass-through; on the first navigation lastUrl is null and the listener's load
                // URL is recorded instead.
                urlTimes.put(lastUrl == null ? listener.getLoadUrl() : lastUrl, lastLoadTime);
            } else {
                // handleUrl returns true in every case, so a tapped link ends here and this client
                // never loads it.
                if (handleUrl(url)) {
                    return true;
                }
            }
        } else {
            // The same extra as the last request, as in a redirect chain started by one tap,
            // counts as no new tap.
            if (lastHitExtra != null && hitTestResult.getExtra() != null && hitTestResult.getExtra().equals(lastHitExtra)) {
                urlTimes.put(lastUrl == null ? listener.getLoadUrl() : lastUrl, lastLoadTime);
            } else if ((lastHitExtra == null && hitTestResult == null) ||
                    (lastHitExtra == null && hitTestResult.getExtra() == null)) {
                urlTimes.put(lastUrl == null ? listener.getLoadUrl() : lastUrl, lastLoadTime);
            } else {
                if (handleUrl(url)) {
                    return true;
                }
            }
            if (hitTestResult != null) {
                lastHitExtra = hitTestResult.getExtra();
            }
        }

        lastUrl = url;
        // Comes from SystemClock.currentThreadTimeMillis and is stored with lastUrl if that URL is
        // later marked as pass-through.
        lastLoadTime = SystemClock.currentThreadTimeMillis();
        if (URLUtil.isNetworkUrl(url)) {
            // Network URLs are loaded by the view unless CommerceHelper.handleJsonUrl takes them;
            // both ways return true, so the WebView does not load them a second time.
            if (CommerceHelper.handleJsonUrl(activity, url)) {
                handled = true;
            } else {
                view.loadUrl(url);
                handled = true;
            }
        } else {
            return listener.requestOpenApp(url);
        }

        return handled;
    }


    @Override
    public void onPageFinished(WebView view, String url) {
        // Finishing the original load URL drops all pass-through records, so back navigation no
        // longer skips them.
        if (url.equals(listener.getLoadUrl())) {
            urlTimes.clear();
        }
        super.onPageFinished(view, url);
    }


    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // default handling cancels the load
        super.onReceivedSslError(view, handler, error);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (Build.VERSION.SDK_INT > 18) {
            // Reports the title saved for this URL again, for example on returning to an earlier
            // page, unless CommerceHelper.isCurrentPageUrl rejects it.
            String title = pageTitles.get(url);
            if (title != null && !CommerceHelper.isCurrentPageUrl(view, title)) {
                listener.onGetTitle(view.getUrl(), title);
            }
        }
    }

    public void setNavigationBlocked(boolean navigationBlocked) {
        this.navigationBlocked = navigationBlocked;
    }

    /**
     * Clears only the navigation tracking; urlTimes and pageTitles keep their entries.
     */
    public void reset() {
        lastUrl = null;
        lastLoadTime = 0;
        lastHitExtra = null;
    }

    public Map<String, Long> getUrlTimes() {
        return urlTimes;
    }

    private boolean handleUrl(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            if (url.startsWith("host://") && url.endsWith("/")) {
                url = url.replace(" ", "");
                url = url.substring(0, url.length() - 1);
            }
            if (url.startsWith("host://activity_id=")) {
                String activityId = url.replace("host://activity_id=", "");
                Intent intent = new Intent(activity, DetailActivity.class);
                intent.putExtra("activity_id", activityId);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else if (url.startsWith("host://flashsale_id=")) {
                Intent intent = new Intent(activity, TimeDetailActivity.class);
                intent.putExtra("activity_id", url.replace("host://flashsale_id=", ""));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            } else if (url.startsWith("host://finish")) {
                // Non-network links that match none of these prefixes start nothing but are still
                // reported as handled.
                activity.finish();
            }
        } else {
            listener.onUserClickUrl(url);
        }
        return true;
    }

    public void putPageTitle(String url, String title) {
        pageTitles.put(url, title);
    }
}
