/*
 * Shows a web page in a WebView and lets the page drive navigation through markers in the URLs it
 * tries to open. Every instance is kept on a static stack shared by all instances: it is pushed on
 * create and removed on destroy or when closed through finishActivity. This lets a marker close
 * just this page, close every page above the root, or open a new instance for a child page. A URL
 * travels back to the parent through result code 100, and the static ifRefresh flag makes the
 * remaining root page reload its start URL when it resumes.
 */
package com.sylavio.cc.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.MyWebView;

import java.util.Stack;

public class CreditActivity extends MyBasicActivity {

    protected String url;
    private MyWebView mWebView;
    ProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation ( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.url = getIntent().getStringExtra("url");
        // Without a URL there is nothing to show, so the activity closes before it is pushed on
        // the stack or any view is built.
        if (TextUtils.isEmpty(this.url)) {
            ToastUtils.showToastAtCenter("参数为空异常,请重新进入");
            finish();
            return;
        }
        if (activityStack == null)
            activityStack = new Stack<Activity>();
        activityStack.push(this);
        // initView must run before the clients are set and the URL is loaded below, because it is
        // where mWebView is assigned.
        initView();
        setBackAction(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        setRightTxt(getString(R.string.money_detail), new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    UserManager.login(CreditActivity.this);
                } else {
                    Intent intent = new Intent(CreditActivity.this, MoneyActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows goes through the marker handling, which always
                // returns true, so the WebView never navigates on its own and each load happens
                // through an explicit loadUrl call.
                return shouldOverrideUrlByDuiba(view, url);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // After each page load, runs script that passes the page's scroll width, current
                // location and scroll height to the object registered as HTMLOUT.
                webView.loadUrl("javascript:window.HTMLOUT.getContentWidth("
                        + "document.getElementsByTagName('html')[0].scrollWidth,window.location.href,document.getElementsByTagName('html')[0].scrollHeight);");
                LogUtils.logDebug("webview url:" + url + " " + webView.getContentHeight());
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                CreditActivity.this.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                // The dialog is dismissed once loading passes 80 percent and the field is cleared,
                // so later progress events do nothing.
                if (i > 80 && progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
        mWebView.loadUrl(url);
        progressDialog = ProgressDialog.show(CreditActivity.this, "", "", true, null, CreditActivity.this.getResources().getColor(R.color.appbg));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackClick() {
        Intent intent = new Intent();
        // Result 99 is not the 100 that onActivityResult handles, so going back does not make the
        // previous page reload.
        setResult(99, intent);
        finishActivity(CreditActivity.this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void initWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);

        webSettings.setSaveFormData(true);
        webSettings.setSavePassword(true);
        webSettings.setDefaultZoom(ZoomDensity.MEDIUM);
        CookieManager.getInstance().setAcceptCookie(true); // 允许cookie
        webSettings.setPluginState(PluginState.ON_DEMAND);
        webSettings.setSupportZoom(true); // 支持缩放
        webSettings.setSupportMultipleWindows(true);
        mWebView.setLongClickable(true);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setSaveEnabled(true);
        // Registers the bridge under HTMLOUT, the name the script injected in onPageFinished
        // calls.
        mWebView.addJavascriptInterface(new HtmlBridge(), "HTMLOUT");
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
    }

    protected void initView() {
        View convertView = LayoutInflater.from(this).inflate(R.layout.layout_duibapay, null);
        mWebView = (MyWebView) convertView.findViewById(R.id.webview);
        initWebView();
        setContentView(convertView);
    }

    protected void onReceivedTitle(WebView view, String title) {
        setTitle(title);
    }

    protected boolean shouldOverrideUrlByDuiba(WebView view, String url) {

        // Branch order matters: dbbackrefresh, dbbackrootrefresh and dbbackroot all contain
        // dbback, and dbbackrootrefresh contains dbbackroot, so the longer markers are tested
        // first; otherwise a dbbackrootrefresh URL would be handled as a plain dbback.
        if (this.url.equals(url)) {
            view.loadUrl(url);

        } else if (url.contains("dbnewopen")) {

            Intent intent1 = new Intent();
            intent1.setClass(CreditActivity.this, CreditActivity.this.getClass());
            // The child instance gets the URL with its marker replaced by none and is started with
            // request code 100, so a dbbackrefresh in the child returns its URL to this instance's
            // onActivityResult.
            intent1.putExtra("url", url.replace("dbnewopen", "none"));
            startActivityForResult(intent1, 100);

        } else if (url.contains("dbbackrefresh")) {

            String url1 = url.replace("dbbackrefresh", "none");
            Intent intent2 = new Intent();
            intent2.putExtra("url", url1);
            // Result code 100 with the URL hands it to the parent instance, which loads it.
            setResult(100, intent2);
            finishActivity(CreditActivity.this);
        } else if (url.contains("dbbackrootrefresh")) {
            String url1 = url.replace("dbbackrootrefresh", "none");
            Intent intent2 = new Intent();
            intent2.putExtra("url", url1);
            // Closes every instance above the root, then sets the static flag so the root reloads
            // its start URL in onResume.
            finishUpActivity();
            ifRefresh = true;
        } else if (url.contains("dbbackroot")) {
            String url1 = url.replace("dbbackroot", "none");
            finishUpActivity();
        } else if (url.contains("dbback")) {
            String url1 = url.replace("dbback", "none");
            finishActivity(CreditActivity.this);
        } else if (url.endsWith(".apk")) {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (URLUtil.isNetworkUrl(url)) {
            view.loadUrl(url);
        } else { // non-network scheme: hand it to an app that can open it
            Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent1.addCategory(Intent.CATEGORY_BROWSABLE);
            // Component and selector are cleared so only the URL decides which app opens it; if no
            // app can, the URL is loaded in the WebView instead.
            intent1.setComponent(null);
            intent1.setSelector(null);
            if (intent1.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent1, 110);
                return true;
            } else {
                view.loadUrl(url);
                return true;
            }
        }
        return true;
    }

    final class HtmlBridge {
    }


    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only result 100 with a URL is handled: that URL becomes this page's url and is loaded,
        // and the root-refresh flag is cleared.
        if (resultCode == 100 && data.getStringExtra("url") != null) {
            url = data.getStringExtra("url");
            mWebView.loadUrl(url);
            ifRefresh = false;
        }
    }

    /**
     * Static, so it is shared by all instances; a dbbackrootrefresh link sets it and whichever
     * instance reloads next clears it.
     */
    protected static boolean ifRefresh = false;

    // reload the start url when a root refresh was requested
    @Override
    protected void onResume() {
        super.onResume();
        // The reload uses the URL from this instance's intent, not the current url field, so the
        // root returns to the page it was opened with.
        if (ifRefresh) {
            url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                mWebView.loadUrl(url);
                ifRefresh = false;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (activityStack != null) {
            activityStack.remove(this);
        }
        super.onDestroy();
    }

    private static Stack<Activity> activityStack;// Activity栈

    public void finishUpActivity() {
        int i = 0;
        int size = activityStack.size();
        // Pops all but the bottom entry: with three instances stacked, two are popped and
        // finished, leaving the first.
        while (i < size - 1) {
            Activity activity = activityStack.pop();
            activity.finish();
            i++;
        }
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finishing, so the stack no longer counts this instance when
            // finishUpActivity sizes it.
            activityStack.remove(activity);
            activity.finish();
        }
    }
}
