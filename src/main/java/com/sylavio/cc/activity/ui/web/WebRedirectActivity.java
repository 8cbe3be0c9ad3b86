/*
 * Hosts one web page in a web view and links it to the app's sharing, customer-service and
 * activity-signup flows. onCreate reads the URL and flags from the intent or from saved state.
 * resolveShare then pulls an encoded share payload out of the URL and strips it, and the title bar
 * is built from that payload before the stripped URL loads. Page events come back through the
 * listener callbacks. Coupon requests go through viewActivity, which fetches the activity and runs
 * ActionTask on a pool thread; the task's result decides the next screen or message.
 */
package com.sylavio.cc.activity.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.BindPhoneActivity;
import com.sylavio.cc.activity.CardActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.hub.JavaScriptObject;
import com.sylavio.cc.hub.OnScrollListener;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.JoinResultBean;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.NetWorkUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.util.network.ConnectType;
import com.sylavio.cc.view.MyWebView;

import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WebRedirectActivity extends ShareDialogActivity implements WebViewListener, JavaScriptObject.JavaScriptListener{
    private TextView title;
    private MyWebView wView;
    private ProgressBar progressBar;
    /**
     * The page URL. After resolveShare it no longer holds the all_free_json parameter, and both
     * the first load and reloadUrl use this stripped form.
     */
    private String mloadurl;
    private boolean showTitle = true;
    private String mClassify;
    /**
     * When true, the loading dialog closes at 10 percent progress instead of 50; see
     * onLoadProgress.
     */
    private boolean mlowProgress = false;
    private View upTop;
    private View divider;

    public static final String RIGHTICO="rightIco";
    public static final String DAYLI="dayli";
    private ViewGroup layContent;
    private ProgressDialog progressDialog;
    private WebViewHelper mWebHub;

    /**
     * Id taken from the item object of the share payload and sent with the share statistics
     * record; null when the payload has no item.
     */
    private String item_id;

    /**
     * Main-thread handler whose only job is hiding the back-to-top button; onScroll posts message
     * 0 to it with a delay.
     */
    Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            upTop.setVisibility(View.GONE);
            return true;
        }
    });
    /**
     * Starts a new instance with only the url extra, so the new page gets the defaults: showTitle
     * true, image blocking true and low progress off. A null or empty URL only shows a toast.
     */
    @Deprecated
    public static void openWebview(Context context, String url, String from) {
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToastAtBottom("无法打开此链接");
            return;
        }
        Intent intent = new Intent( context, WebRedirectActivity.class );
        intent.putExtra("url", url);

        context.startActivity( intent );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Hardware acceleration is requested on the window before super.onCreate, so it is set
        // before any content view is attached.
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow ( ).setFlags (
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        super.onCreate( savedInstanceState );
        boolean blockNetworkImage = true;
        Intent intent = getIntent();
        mloadurl = intent.getStringExtra( "url" );
        mClassify = intent.getStringExtra( "classify" );
        mlowProgress = intent.getBooleanExtra( "lowprogress", false );
        showTitle = intent.getBooleanExtra("showTitle", true);
        // Intent extras are read first; on recreation the saved state below overrides them.
        blockNetworkImage = intent.getBooleanExtra("BlockNetworkImage", true);

            // lowprogress is not written by onSaveInstanceState, so after recreation it reads as
            // false here.
            if (savedInstanceState != null) {
                mloadurl = savedInstanceState.getString("url");
                mClassify = savedInstanceState.getString("classify");
                mlowProgress = savedInstanceState.getBoolean("lowprogress", false);
                blockNetworkImage = savedInstanceState.getBoolean("BlockNetworkImage", true);
                showTitle = savedInstanceState.getBoolean("showTitle", true);
            }

        // Without a URL there is nothing to show, so the screen finishes before any view is
        // inflated; this is why onDestroy checks layContent.
        if ( mloadurl == null ) {
            ToastUtils.showToastAtBottom("加载页错误" );
            finish();
            return;
        }
        LogUtils.logInfo("=====================webview get url:" + mloadurl);
        // Must run before the layout and initTitleMenu: it fills the share bean and mClassify that
        // the title bar reads, and it strips the share payload from mloadurl before the load.
        resolveShare ();
        setContentView (R.layout.activity_webloading, true);
        initView();
        mWebHub = new WebViewHelper(this, wView);
        mWebHub.setInjectJavaScript(blockNetworkImage);
        wView.loadUrl( mloadurl );
        LogUtils.logInfo("=====================webview load url:" + mloadurl);
        initTitleMenu();
        // The page load has already started when connectivity is checked. With no connection the
        // screen closes; otherwise a loading dialog covers the page until onLoadProgress or onStop
        // dismisses it.
        if (NetWorkUtils.getConnectType(this) == ConnectType.CONNECT_TYPE_DISCONNECT) {
            ToastUtils.showToastAtBottom("没有网络,请检查手机" );
            finish();
        }else {
            progressDialog = ProgressDialog.show(this, "", "", true, null, this.getResources().getColor(R.color.appbg));
        }
    }
    /**
     * Looks for an encoded payload named all_free_json in the URL, decodes it with
     * CommerceHelper.decodeShareJson and parses it as a JSON object. Its share part becomes the
     * share bean, and its item part gives mClassify and item_id. Decode, parse and cast failures
     * are swallowed so the page still opens, and each branch removes the parameter from mloadurl
     * in finally.
     */
    private void resolveShare() {
        Uri uri = Uri.parse(mloadurl);
        String shareData = uri.getQueryParameter("all_free_json");

        if (!TextUtils.isEmpty(shareData)) {
            try {
                String jsonUrl = CommerceHelper.decodeShareJson(shareData);
                JSONTokener jsonParser = new JSONTokener(jsonUrl);
                // A payload that parses to something other than an object throws
                // ClassCastException, which is caught below, so nothing is set.
                JSONObject rootObject = (JSONObject)jsonParser.nextValue();

                if (rootObject != null) {
                    LogUtils.logDebug("get the share content:" + rootObject.toString());
                    if (rootObject.has("share")) {
                        ShareBean share = new ShareBean(rootObject.optJSONObject("share"));
                        setShare(share);
                        setSharePic(share.pic);
                    }

                    if (rootObject.has("item")) {
                        JSONObject item = rootObject.getJSONObject("item");
                        // optString with a null fallback leaves mClassify null when the key is
                        // missing, and a null mClassify later hides the customer-service button.
                        mClassify = item.optString("classify", null);
                        item_id = item.optString("id", null);
                    }
                }

            }catch (ClassCastException e0) {
             //no need to handle
            } catch (JSONException e1) {
                //no need to handle
            }catch (ToastException e) {
                //no need to handle
            }finally {
                // First the parameter and one trailing ampersand are cut, then a dangling ? or &
                // before a fragment or the end is dropped. Example: p?a=1&all_free_json=X&b=2
                // becomes p?a=1&b=2, and p?all_free_json=X becomes p? and then p.
                mloadurl = mloadurl.replaceFirst("([?&])all_free_json=[^&#]*&?", "$1").replaceFirst("[?&](?=#|$)", "");
            }
        }else if (mloadurl.contains("&all_free_json=")) {
            try {
                shareData = mloadurl.substring(mloadurl.indexOf("&all_free_json=") + "&all_free_json=".length());
                String jsonUrl = CommerceHelper.decodeShareJson(shareData);
                JSONTokener jsonParser = new JSONTokener(jsonUrl);
                JSONObject rootObject = (JSONObject)jsonParser.nextValue();

                if (rootObject != null) {

                    if (rootObject.has("share")) {
                        JSONObject jShare = rootObject.optJSONObject("share");
                        // Empty share or item objects are ignored in this branch, so the values
                        // already set are kept.
                        if (jShare.length() != 0) {
                            ShareBean share = new ShareBean(jShare);
                            setShare(share);
                            setSharePic(share.pic);
                        }
                    }

                    if (rootObject.has("item")) {
                        JSONObject item = rootObject.optJSONObject("item");
                        if (item.length() != 0) {
                            mClassify = item.optString("classify", null);
                            item_id = item.optString("id", null);
                        }
                    }
                }

            }catch (ClassCastException e0) {
            //no need to handle
            } catch (JSONException e1) {
                //no need to handle
            }catch (ToastException e) {
                //no need to handle
            }finally {
                // Removes the marker together with exactly the payload text taken above; since
                // that payload ran to the end of the string, this cuts the URL at the marker.
                mloadurl=mloadurl.replace("&all_free_json=" + shareData, "");
            }
        }
    }


    /**
     * Binds the views and wires the back-to-top button. When showTitle is false the title is made
     * invisible but still takes its space in the layout.
     */
    private void initView() {
        layContent = (ViewGroup)this.findViewById( R.id.myrootview );
        wView = (MyWebView)this.findViewById( R.id.webview );
        progressBar = (ProgressBar)this
                .findViewById( R.id.progressBar );

        upTop = findViewById(R.id.upTop);
        divider = findViewById(R.id.divider);

        title = (TextView) findViewById ( R.id.actionbar_title );
        title.setVisibility( showTitle ? View.VISIBLE : View.INVISIBLE );
        wView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(float scrollY) {
                // The button appears once the page is scrolled past one and a half screen heights,
                // for example 2880 pixels on a 1920-pixel screen. Each such scroll drops the
                // pending hide message and schedules a new one, so the button disappears 2 seconds
                // after scrolling stops.
                if(scrollY >= 1.5 * ScreenUtils.getScreenHeight()) {
                    upTop.setVisibility(View.VISIBLE);
                    handler.removeMessages(0);
                    handler.sendEmptyMessageDelayed(0, 2000);

                } else {
                    upTop.setVisibility(View.GONE);
                }
            }
        });
        upTop.setOnClickListener ( new OnClickListener() {
            @SuppressLint ( "NewApi" )
            @Override
            public void onClick( View v ) {
                // setScrollY exists from API 14; older versions use scrollTo and keep the
                // horizontal offset.
                if ( Build.VERSION.SDK_INT >= 14 ) {
                    wView.setScrollY ( 0 );
                } else {
                    wView.scrollTo(wView.getScrollX(), 0);
                }
            }
        } );
    }

    /**
     * Builds the title bar from the share bean set by resolveShare. The left button finishes the
     * screen only when mWebHub.tryGoBack returns true. With a share bean the share button appears,
     * and only when mClassify is also set do the customer-service and close buttons appear.
     * Without a share bean only the close button is added, so a shared page without a classify
     * gets no close button here.
     */
    private void initTitleMenu() {
        findViewById(R.id.actionbar_left).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebHub.tryGoBack()) {
                    finish();
                }
            }

        });

        ShareBean Bean = getShare();
        if ( Bean != null ) {
            String privateString = "dayli";
            // Sets the inherited extra to the same value as DAYLI before the share dialog can be
            // shown.
            extra=privateString;
            View rightIco = findViewById(R.id.actionbar_right);
            View rightIcoSecond = findViewById(R.id.actionbar_right_second);
            rightIco.setVisibility(View.VISIBLE);
            rightIco.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Records a share statistic for item_id before the dialog opens; item_id is
                    // null when the payload had no item.
                    ApiClient.saveAnalysis( WebRedirectActivity.this, CommerceHelper.createStatRecord("2", item_id, "share", "0" ));

                    showShareDialog();

                }

            });
            if(mClassify != null) {
                rightIcoSecond.setVisibility(View.VISIBLE);
                rightIcoSecond.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share bean is read again at click time, and the share info is null
                        // if there is none. mClassify picks the service group, with EsGroup.def
                        // passed as the fallback.
                        ShareBean shareBean = getShare();
                        ShareInfo mShareInfo = shareBean != null ? new ShareInfo(shareBean.title, shareBean.url) : null;
                        CommerceHelper.openCustomerService( WebRedirectActivity.this, mShareInfo, EsGroup.optGroup( mClassify, EsGroup.def) );
                    }

                });

                View left2Ico = findViewById(R.id.actionbar_left_second);
                left2Ico.setVisibility(View.VISIBLE);
                left2Ico.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        WebRedirectActivity.this.finish();
                    }

                });
            }
        } else {
            View left2Ico = findViewById(R.id.actionbar_left_second);
            left2Ico.setVisibility(View.VISIBLE);
            left2Ico.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    WebRedirectActivity.this.finish();
                }

            });
        }
    }

    @Override
    public void setTitle(String title) {
        this.title.setText( title );
    }

    /**
     * Resets the helper and reloads the stripped start URL, not the page currently shown;
     * onActivityResult calls this after the login request returns.
     */
    @SuppressWarnings ( "deprecation" )
    protected void reloadUrl() {
        mWebHub.reset();
        wView.loadUrl( mloadurl );
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("url",mloadurl);
        outState.putString("classify",mClassify);
        outState.putInt("rightIco", 1);
        outState.putBoolean("BlockNetworkImage", mWebHub.getInjectJavaScript());
        outState.putBoolean("showTitle", showTitle);
    }

    @Override
    protected void checkCode() {
        new ActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wView != null) {
            wView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The web view is paused only when the screen is finishing; an ordinary pause leaves it
        // running.
        if(this.isFinishing() && wView != null) {
            wView.onPause();
        }
    }

    @Override
    protected void onStop () {
        super.onStop();
        // Dismissing here keeps the dialog from outliving the visible screen, and nulling it stops
        // onLoadProgress from touching it afterwards.
        if ( progressDialog!=null ) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @SuppressWarnings ( "deprecation" )
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // layContent is set only in initView, so when onCreate returned early the web view is
        // never touched. The web view is detached from its parent before it is destroyed.
        if(layContent != null) {
            layContent.removeView(wView);
            wView.removeAllViews();
            wView.destroy();
        }
    }



    // 设置回退
    // 覆盖Activity类的onKeyDown(int keyCoder,KeyEvent event)方法
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // While a web view exists the back key is always consumed, and the screen closes only when
        // tryGoBack returns true.
        if ( ( keyCode == KeyEvent.KEYCODE_BACK ) && wView != null) { // 表示按返回键
            if (mWebHub.tryGoBack()) {
                finish();
            }
            return true; // 已处理
        }
        return super.onKeyDown( keyCode, event );
    }

    @Override
    public void onLoadProgress( WebView view, int newProgress ) {

        // Threshold trace: with mlowProgress false, progress 30 keeps the dialog and 50 closes it;
        // with it true, 10 already closes it. The field is not cleared here, so dismiss is called
        // again on later updates.
        if ( progressDialog != null && newProgress >= (mlowProgress ? 10 : 50 )) {
            progressDialog.dismiss();
        }

        // The progress bar is hidden at 100 and at 0 or 1, with the divider shown in its place;
        // any value in between shows the bar and hides the divider.
        if ( newProgress == 100 || newProgress <=1 ) {
            progressBar.setVisibility( View.GONE );
            divider.setVisibility( View.VISIBLE );
        } else {
            if ( progressBar.getVisibility() == View.GONE ) {
                progressBar.setVisibility( View.VISIBLE );
                divider.setVisibility( View.GONE );;
            }

            progressBar.setProgress( newProgress );
        }

        // 开始加载时屏蔽网络图片，加载完成后再放开
        if ( newProgress == 0 ) {
            view.getSettings().setBlockNetworkImage( true );
        } else if ( newProgress == 100 && view.getSettings().getBlockNetworkImage() ) {
            view.getSettings().setBlockNetworkImage( false );
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getLoadUrl( ) {
        return mloadurl;
    }

    @Override
    public String getUrl() {
        return wView.getUrl();
    }

    @Override
    public String getWebTitle() {
        return wView.getTitle();
    }

    @Override
    public void onUserClickUrl( String url ) {
        if ( !CommerceHelper.handleJsonUrl(WebRedirectActivity.this, url) ) {
            Intent intent = new Intent( this, WebRedirectActivity.class );
            intent.putExtra( "url", url == null ? "" : url );
            intent.putExtra("showTitle", showTitle);
            startActivity( intent );
        }
    }

    @Override
    public void gotoRebateAliWebByGoodsId(String id) {
    }

    @Override
    public Object getJavaScriptObject() {
        return new JavaScriptObject(this);
    }

    @Override
    public void onGetTitle( String url, String title ) {
        setTitle( title );
    }

    @Override
    public boolean requestOpenApp( String url ) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            ComponentName cn = intent.resolveActivity(this.getPackageManager());
            if (cn != null) {
                final String packageName = cn.getPackageName();
                if (this.getPackageName().equals(packageName)) {
                    try {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 110);
                        return true;
                    } catch (SecurityException e) {
                        // 直接打开失败时改为弹窗询问
                    } catch (ActivityNotFoundException ane) {
                        // 直接打开失败时改为弹窗询问
                    }
                }
                final String label = PackageUtils.getAppLabel(this.getPackageManager(), packageName);
                DialogUtil.showDialog(this, null, "当前网页请求打开" + label,
                        "确定", "取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    WebRedirectActivity.this.startActivityForResult(intent, 110);
                                } catch (SecurityException e) {
                                    ToastUtils.showToastAtBottom("打开" + label + "失败");
                                } catch (ActivityNotFoundException ane) {
                                    ToastUtils.showToastAtBottom("打开" + label + "失败");
                                }
                            }
                        });
            }
        } catch (android.content.ActivityNotFoundException ex) {
            // 忽略
        } catch (PackageManager.NameNotFoundException e) {
            // 忽略
        }
        return true;

    }

    @Override
    public void gotoCenterPageByProductID(String gid) {
        Intent intent = new Intent( this, GoodsDetailActivity.class );
        intent.putExtra( "id", gid );
        intent.putExtra("extra", DAYLI);
        startActivity( intent );
    }

    @Override
    public void getCouponByActivityID(String activityId) {
        if (TextUtils.isEmpty(activityId)) {
            ToastUtils.showToastAtCenter("非法参数:id为空");
            return;
        }
        this.activity_id = activityId;
        if (!UserManager.isLoggedIn()) {
            UserManager.loginForResult(this, Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2);
        } else {
            viewActivity();
        }
    }


    @Override
    public void justSaveImage(String url) {

    }

    /**
     * Runs action 4 on the pool; a RejectedExecutionException from a full executor becomes a retry
     * toast instead of a crash.
     */
    private void getActivityType() {
        try {
            new ActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
        } catch (RejectedExecutionException e) {
            ToastUtils.showToastAtCenter("再试一次");
        }
    }

    /**
     * Fetches the activity for activity_id and decides which ActionTask to run. The inherited item
     * is replaced only when the reply carries an activity id, so a blank reply keeps the previous
     * item. Trace: playType installer runs action 4, a positive applyTime runs action 2 directly,
     * and anything else runs action 4. An empty activity_id sends no request.
     */
    private void viewActivity() {
        if (!TextUtils.isEmpty(activity_id)) {
            final CustomRequestParams params = new CustomRequestParams();
            params.put("activity_id", activity_id);
            params.put("activity_type", "0");
            ApiRequest.sendRequest("activity/viewActivity", params, new ApiResponseHandler() {
                @Override
                public void onJsonData(JSONObject jsonData) {
                    ActivityBean bean = new ActivityBean(jsonData);
                    if (!TextUtils.isEmpty(bean.activityId)) {
                        item = bean;
                        activity_id = bean.activityId;
                    }
                    if (item != null && "installer".equals(item.playType)) {
                        if (item != null || (!TextUtils.isEmpty(activity_id))) {
                            getActivityType();
                        } else {
                            ToastUtils.showToastAtCenter("当前页错误,请重试");
                            finish();
                        }
                    } else if (item != null && item.applyTime > 0) {//直接执行
                        new ActionTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                    } else {
                        if (item != null || (!TextUtils.isEmpty(activity_id))) {
                            getActivityType();
                        } else {
                            ToastUtils.showToastAtCenter("当前页错误,请重试");
                            finish();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    super.onFailure();
                    ToastUtils.showToastAtBottom("无法获取活动详情");
                }
            });
        }
    }

    /**
     * Runs one server action off the main thread and handles the answer on it. The Integer
     * argument picks the action: 2 applies to the activity, 3 claims a share reward, and 4 applies
     * through applyForActivity. runAction stores the result, the rebate or the caught
     * ToastException in fields that handleResult reads from onPostExecute.
     */
    private class ActionTask extends AsyncTask<Integer, Object, Boolean> {
        private ToastException error;
        private int action = 1;
        private JoinResultBean result = null;
        private double rebate;

        @Override
        protected Boolean doInBackground(Integer... actions) {
            return runAction(actions);
        }

        @Override
        protected void onPostExecute(Boolean value) {
            handleResult(value);
        }

        protected Boolean runAction(Integer... actions) {
            // Only the first argument is used; codes other than 2, 3 and 4 do nothing and report
            // true.
            action = actions[0];

            try {
                switch (action) {
                    case 2:
                        // With no item loaded the apply is skipped and false is returned with
                        // error still null, which handleResult treats as a request to reload the
                        // activity.
                        if (item == null) {
                            return false;
                        }
                        if (item.applyTime > 0) {
                            result = ApiClient.applyActivity(item.activityId, null);
                        } else {
                            result = ApiClient.applyActivity(item.activityId, checkCodeValue);
                        }
                        break;

                    case 4:
                        try {
                            // The id from the page wins; item.activityId is used only when
                            // activity_id is empty.
                            JSONObject json = ApiClient.applyForActivity(TextUtils.isEmpty(activity_id) ? item.activityId : activity_id, null);
                            result = new JoinResultBean(json);
                            break;
                        } catch (ToastException e) {
                            error = e;
                            // Error 20061 is reported as success with result still null, so
                            // handleResult falls through to getCheckCode.
                            if (e.getErrorCode() == 20061) {
                                return true;
                            } else {
                                return false;
                            }
                        }
                    case 3: //task of share rebate
                        try {
                            rebate = ApiClient.claimShareReward(item.activityId);
                        } catch (ToastException e1) {
                            error = e1;
                            return false;
                        }
                        break;

                }
                return true;
            } catch (ToastException e) { // 错误拦截
                error = e;
                return false;
            }
        }

        protected void handleResult(Boolean value) {
            // Results that arrive after the screen has started finishing are dropped.
            if (isFinishing())
                return;

            switch (action) {
                case 2:
                    if (value) {
                        // On success, playType url with a URL opens it in a new page, download
                        // opens CardActivity with the result, and other types do nothing.
                        if ("url".equals(result.playType) && !TextUtils.isEmpty(result.url)) {
                            openWebview(WebRedirectActivity.this, result.url, DAYLI);
                        } else if ("download".equals(result.playType)) {
                            Intent install = new Intent(WebRedirectActivity.this, CardActivity.class);
                            install.putExtra("item", result);
                            install.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(install);
                        }

                    } else {
                        // Error 20044 sends the user to bind a phone, with the result returned
                        // under BINDPHONEAC, and other errors show the server message. No error at
                        // all means no item was loaded: the screen closes when there is no
                        // activity id, and otherwise fetches the activity again.
                        if (error != null && error.getErrorCode() == 20044) {
                            Intent intent = new Intent(WebRedirectActivity.this, BindPhoneActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
                        } else {
                            if (error != null) {
                                ToastUtils.showToastAtCenter(error.getMessage());
                            } else {
                                if (TextUtils.isEmpty(activity_id)) {
                                    finish();
                                } else {
                                    viewActivity();
                                }
                            }
                        }
                    }
                    break;
                case 3://分享红利

                    if (value) {
                        // The coin toast needs both a positive rebate from the server and a
                        // positive coin value in the item's share settings; otherwise a plain
                        // success toast is shown.
                        if(rebate>0 && item.share.coin>0) {//积累了红利
                            ToastUtils.showToastAtCenter("获得"+item.share.coin+"金币");
                        } else {
                            ToastUtils.showToastAtCenter("分享成功");
                        }
                    } else {
                        ToastUtils.showToastAtCenter(error.getMessage());
                    }
                    break;

                case 4:
                    if (value) {
                        // installer downloads through CardActivity, and url with a non-empty URL
                        // opens a new page. Download and a null result, as in the 20061 case, fall
                        // to getCheckCode, and other types do nothing.
                        if (result != null && "installer".equals(result.playType)) {
                            CardActivity.downloadFileByWebview(WebRedirectActivity.this, result, result.url);
                        } else if (result != null && !"download".equals(result.playType)) {
                            if ("url".equals(result.playType) && result.url != null && !"".equals(result.url))
                                openWebview(WebRedirectActivity.this, result.url, DAYLI);
                        } else {//领取验证码
                            getCheckCode();
                        }
                    } else {
                        if (error.getErrorCode() == 20044) {
                            Intent intent = new Intent(WebRedirectActivity.this, BindPhoneActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivityForResult(intent, Constants.ACTIVITYOPENREQUESTCODE.BINDPHONEAC);
                        } else {
                            ToastUtils.showToastAtCenter(error.getMessage());
                        }
                    }
                    break;

            }
            super.onPostExecute(value);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mWebHub.onActivityResult(requestCode, resultCode, data);

        if ( requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE ) {
            reloadUrl();
        } else if (resultCode == RESULT_OK && requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE2) {
            viewActivity();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mWebHub.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
