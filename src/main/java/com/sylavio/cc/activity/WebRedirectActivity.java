package com.sylavio.cc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.activity.base.BaseWebActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrl;
import com.sylavio.cc.api.RequestParams;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.hub.JavaScriptObject;
import com.sylavio.cc.hub.WebRedirectCallback;
import com.sylavio.cc.model.FeedbackBean;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.cc.util.LogUtil;
import com.sylavio.cc.util.LoginUtil;
import com.sylavio.cc.util.NetworkUtil;
import com.sylavio.cc.util.UrlParseException;
import com.sylavio.cc.util.UrlUtil;
import com.sylavio.cc.util.ToastUtil;
import com.sylavio.cc.util.WebUtil;
import com.sylavio.cc.view.MyWebView;
import com.sylavio.dayli.R;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebRedirectActivity extends BaseWebActivity implements WebRedirectCallback {

    MyWebView webView;
    String url;
    String lastUrl;
    String mainUrl;

    /**
     * Urls treated as redirects; goBackInHistory checks only the keys and skips any history entry
     * found here.
     */
    Map<String, Long> redirectUrls = new HashMap<>();
    Map<String, String> urlParams = new HashMap<>();

    FeedbackBean feedback;
    private TextView titleView;
    RelativeLayout loadingLayout;
    ImageView loadingImage;
    ProgressBar progressBar;
    View divider;
    View upTopButton;
    LoadingDialog loadingDialog;
    /**
     * Bound to the main looper, so its messages run on the UI thread whichever thread posts them.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new WebHandlerCallback(this));
    WebChromeClient chromeClient = new PageChromeClient(this);

    private void openUrl(String url) {
        // A non-null result from WebUtil.resolveUrl means the link has a native page; otherwise it
        // opens in another instance of this activity.
        String nativeUrl = WebUtil.resolveUrl(url);
        if (nativeUrl != null) {
            WebUtil.startNativePage(this, nativeUrl, null);
        } else {
            WebRedirectActivity.start(this, url, null);
        }
    }

    private boolean blockNetworkImage = true;
    boolean lowProgress = false;
    private ViewGroup rootView;
    long loadStartTime = 0;
    private int rightIcon = 1;

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebRedirectActivity.class);
        // A null url is stored as an empty string, so onCreate's null check only catches a missing
        // extra or a null restored url.
        intent.putExtra("url", url != null ? url : "");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // Saved state overrides the intent extras read just above; keys that were never saved fall
        // back to the defaults given here.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            feedback = (FeedbackBean) savedInstanceState.getParcelable("feedback");
            rightIcon = savedInstanceState.getInt("rightIco", 1);
            lowProgress = savedInstanceState.getBoolean("lowprogress", false);
            blockNetworkImage = savedInstanceState.getBoolean("BlockNetworkImage", true);
        }
        // With no url there is nothing to load, so the activity shows an error toast and closes
        // before any view is set up.
        if (url == null) {
            ToastUtil.showError("加载页错误");
            finish();
            return;
        }
        // Share and feedback settings may be passed as JSON inside the URL
        Uri uri = Uri.parse(url);
        String dataString = uri.getQueryParameter("all_free_json");
        if (!TextUtils.isEmpty(dataString)) {
            try {
                JSONTokener tokener = new JSONTokener(WebUtil.decode(dataString));
                // nextValue returns whatever value comes first; a top-level array or string makes
                // the cast throw ClassCastException. That is caught like a parse error, so the
                // page still loads, only without share or feedback settings.
                JSONObject obj = (JSONObject) tokener.nextValue();
                if (obj != null) {
                    if (obj.has("share")) {
                        ShareBean shareBean = new ShareBean(obj.optJSONObject("share"));
                        setShare(shareBean);
                        setShareContent(shareBean.content);
                    }
                    if (obj.has("feedback")) {
                        feedback = new FeedbackBean(obj.optJSONObject("feedback"));
                    }
                }
            } catch (ClassCastException | JSONException | UrlParseException e) {
            } finally {
                // Runs whether or not parsing succeeded and removes the '&'-prefixed form of the
                // parameter from the url that will be loaded.
                url = url.replace("&all_free_json=" + dataString, "");
            }
        }

        setContentLayout(R.layout.activity_webloading, true);
        // initViews looks up views from the layout set just above, and it must run before the
        // clients are attached to webView.
        initViews();
        webView.setWebChromeClient(chromeClient);
        // Kept in a field because reloadPage resets its loaded flag before loading again.
        pageClient = new PageClient(this);
        webView.setWebViewClient(pageClient);
        webView.loadUrl(url);
        // With a main url, the right button is shown, plus the second right and second left
        // buttons when feedback settings exist. Without one, a rightIcon other than the default 1
        // is used as the right button's image resource. With neither, the second left button gets
        // the fallback listener.
        if (null != getMainUrl()) {
            source = "dayli";
            View actionRightButton = findViewById(R.id.actionbar_right);
            View actionRightSecondButton = findViewById(R.id.actionbar_right_second);
            actionRightButton.setVisibility(View.VISIBLE);
            actionRightButton.setOnClickListener(new ActionRightClickListener(this));
            if (feedback != null) {
                actionRightSecondButton.setVisibility(View.VISIBLE);
                actionRightSecondButton.setOnClickListener(new ActionRightSecondClickListener(this));
                View actionLeftSecondButton = findViewById(R.id.actionbar_left_second);
                actionLeftSecondButton.setVisibility(View.VISIBLE);
                actionLeftSecondButton.setOnClickListener(new ActionLeftSecondClickListener(this));
            }
        } else if (rightIcon != 1) {
            ImageView rightButton = (ImageView) findViewById(R.id.actionbar_right);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setImageResource(rightIcon);
            rightButton.setOnClickListener(new ActionRightIconClickListener(this));
        } else {
            View actionLeftSecondButton = findViewById(R.id.actionbar_left_second);
            actionLeftSecondButton.setVisibility(View.VISIBLE);
            actionLeftSecondButton.setOnClickListener(new ActionLeftSecondFallbackListener(this));
        }
        // With no network the activity closes right away, even though loadUrl was already called;
        // otherwise the loading overlay is shown with a rotating animation.
        if("disconnect".equals(NetworkUtil.getNetworkType(this))){
            finish();
        }else{
            loadingLayout.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
            loadingImage.setAnimation(animation);
            animation.start();
        }
    }


    private PageClient pageClient;

    private void initViews() {
        rootView = (ViewGroup) findViewById(R.id.myrootview);
        webView = (MyWebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        upTopButton = findViewById(R.id.upTop);
        divider = findViewById(R.id.divider);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        loadingImage = (ImageView) findViewById(R.id.loadingimage);
        loadingLayout = (RelativeLayout) findViewById(R.id.loadinglayout);
        WebUtil.setupWebView(this, webView, new JavaScriptObject(this), blockNetworkImage);

        findViewById(R.id.actionbar_left).setOnClickListener(new ActionLeftClickListener(WebRedirectActivity.this));
        webView.setOnScrollListener(new ScrollListener(this));
        upTopButton.setOnClickListener(new UpTopClickListener(this));
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        feedback = intent.getParcelableExtra("feedback");
        blockNetworkImage = intent.getBooleanExtra("BlockNetworkImage", true);
        lowProgress = intent.getBooleanExtra("lowprogress", false);
        rightIcon = intent.getIntExtra("rightIco", 1);
        LogUtil.d("webview url:" + url);
    }

    @Override
    public void setTitleText(String title) {
        // titleView is assigned in initViews, so this works only after onCreate has reached that
        // call.
        titleView.setText(title);
    }

    protected void reloadPage() {
        // Clears the per-load state so the original url loads again as a first load;
        // onActivityResult calls this when request 9881 returns.
        pageClient.setLoaded(false);
        mainUrl = null;
        loadStartTime = 0;
        lastUrl = null;
        webView.loadUrl(url);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url", url);
        outState.putParcelable("feedback", feedback);
        // rightIco is saved as the constant 1, the value treated as no custom icon. lowprogress is
        // not saved, so a restored activity reads it as false.
        outState.putInt("rightIco", 1);
        outState.putBoolean("BlockNetworkImage", blockNetworkImage);
    }

    @Override
    protected void fetchData() {
        // RefreshTask receives 2 here and 4 in retryFetch.
        new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != webView) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The web view is paused only when the activity is finishing, so a page in an activity
        // that is merely in the background keeps running.
        if (isFinishing() && webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // rootView is set only by initViews, so cleanup is skipped when onCreate returned early;
        // otherwise the web view is detached from its parent before it is destroyed.
        if (rootView != null) {
            rootView.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null) {
            // Back is always consumed while the web view exists; the activity closes only when
            // goBackInHistory finds nothing to return to.
            if (goBackInHistory()) {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Goes back to the nearest history entry that is not a known redirect.
     * Returns true when there is nothing to go back to and the activity should finish.
     */
    protected boolean goBackInHistory() {
        boolean isBack = true;
        if (webView.canGoBack()) {
            WebBackForwardList items = webView.copyBackForwardList();
            // Walks from the current entry toward index 1 and jumps to the newest entry that is
            // neither a redirect nor the page now shown. Example: at index 3, with entry 2 a
            // redirect and entry 1 a normal page, the offset is -(3 - 1) = -2.
            for (int i = items.getCurrentIndex(); i > 0; i--) {
                String url = items.getItemAtIndex(i).getUrl();
                if (url != null && !redirectUrls.containsKey(url) && !url.equals(webView.getUrl())) {
                    int offset = -(items.getCurrentIndex() - i);
                    webView.goBackOrForward(offset);
                    return false;
                }
                // At index 1 with no match: if the starting url isn't a redirect, it goes back to
                // entry 0 (offset is minus the current index) and stays open; otherwise it reports
                // that the activity should close.
                if (i == 1) {
                    if (!redirectUrls.containsKey(this.url)) {
                        webView.goBackOrForward(-items.getCurrentIndex());
                        isBack = false;
                    }
                    return isBack;
                }
            }
            for (int i = items.getCurrentIndex() - 1; i > 0; i--) {
                if (!UrlUtil.isWebUrl(items.getItemAtIndex(i).getUrl())) {
                    webView.goBackOrForward(-(items.getCurrentIndex() - i));
                    isBack = false;
                    break;
                }
            }
        }
        return isBack;
    }

    protected boolean isNetworkLink(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // http and https urls count as network links directly.
        if (URLUtil.isNetworkUrl(url)) {
            return true;
        }
        String currentUrl = view.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            // Other strings count only if the current page url contains them and they are longer
            // than 30 characters: a 31-character substring of the current url passes, a
            // 30-character one does not.
            return currentUrl.contains(url) && url.length() > 30;
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getCurrentUrl() {
        return webView.getUrl();
    }

    @Override
    public String getPageTitle() {
        return webView.getTitle();
    }

    @Override
    public void openDetail(String acticityId) {
        Intent intent = new Intent(this, WorthBuyActivityDetailActivity.class);
        intent.putExtra("id", acticityId);
        intent.putExtra("extra", "dayli");
        startActivity(intent);
    }

    @Override
    public void joinActivity(String id) {
        if (TextUtils.isEmpty(id)) {
            ToastUtil.show("非法参数:id为空");
        } else {
            // activityId is kept so the request can run after login; onActivityResult calls
            // requestActivity when request 9882 returns RESULT_OK.
            activityId = id;
            if (!LoginUtil.isLogin()) {
                LoginUtil.login(this, 9882);
            } else {
                requestActivity();
            }
        }
    }

    final void retryFetch() {
        try {
            // The shared thread pool can reject the task when it is saturated; the user is then
            // asked by toast to try again.
            new RefreshTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            ToastUtil.show("再试一次");
        }
    }

    final void requestActivity() {

        // Does nothing without a stored activity id; activity_type is always sent as "0".
        if (!TextUtils.isEmpty(activityId)) {
            RequestParams params = new RequestParams();
            params.put("activity_id", activityId);
            params.put("activity_type", "0");
            ApiClient.request(ApiUrl.ACTIVITY_JOIN, params, new JoinActivityCallback(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 9881 reloads the page whatever the result code, while 9882, the login started by
        // joinActivity, continues only on RESULT_OK.
        if (requestCode == 9881) {
            reloadPage();
        } else if (resultCode == Activity.RESULT_OK && requestCode == 9882) {
            requestActivity();
        }
    }

    protected boolean handleUrl(String url) {
        if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
            if (url.startsWith("host://") && url.endsWith("/")) {
                url = url.replace(" ", "");
                url = url.substring(0, url.length() - 1);
            }
            if (url.startsWith("host://activity_id=")) {
                String id = url.replace("host://activity_id=", "");
                // id为活动id
                Intent intent = new Intent(this, DetailActivity.class);
                intent.putExtra("activity_id", id);
                intent.setFlags(0X00020000);
                startActivity(intent);
            } else if (url.startsWith("host://flashsale_id=")) {
                String id = url.replace("host://flashsale_id=", "");
                // id为活动id
                Intent intent = new Intent(this, TimeDetailActivity.class);
                intent.putExtra("activity_id", id);
                intent.setFlags(0X00020000);
                startActivity(intent);
            } else if (url.startsWith("host://finish")) {
                finish();
            }
        } else {
            openUrl(url);
        }
        return true;
    }
}
