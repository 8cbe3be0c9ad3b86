/*
 * Exposes methods to the pages in a WebView as a JavaScript bridge. Bridge calls arrive on a
 * WebView background thread, so most methods queue their work on the activity's UI thread with
 * runOnUiThread and return at once. Page actions such as sharing, coupons, product pages and image
 * saving go to the JavaScriptListener, which also supplies the activity, current URL and title.
 * Login state and user ID come from UserManager and ApiClient. accessToken hands out the token
 * only when isOwnPage finds the current page on the API's host or on a sibling host in its domain.
 */
package com.sylavio.cc.hub;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.WebProduce;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.UserManager;

public class JavaScriptObject {

    /**
     * Implemented by the screen hosting the WebView; getUrl is always called on the UI thread
     * here, either inside a queued Runnable or through the FutureTask in isOwnPage.
     */
    public interface JavaScriptListener{
        void share(String shareTitle,String shareUrl,String shareImgUrl,String shareContent);
        void gotoRebateAliWebByGoodsId(String goodsId);
        void gotoCenterPageByProductID(String productId);
        void getCouponByActivityID(String activityID);
        String getWebTitle();
        String getUrl();
        void justSaveImage(String url);
        Activity getActivity();
    }

    private JavaScriptListener listener;

    public JavaScriptObject(JavaScriptListener listener) {
        this.listener=listener;
    }

    @JavascriptInterface
    public boolean isLogin() {
        LogUtils.logDebug("JavaScriptObject isLogin");
        return !UserManager.isLoggedOut();
    }

    @JavascriptInterface
    public String accessToken() {
        LogUtils.logDebug("JavaScriptObject accessToken");
        UserManager.loadSession();
        // Returns an empty string, not null, both when no token exists and when the current page
        // fails isOwnPage.
        return ApiClient.accessToken != null && isOwnPage() ? ApiClient.accessToken : "";
    }

    /**
     * Whether the page shown is the app's own: on the API's host or another host of its domain
     * (the share pages' api.app..., api.shop...). Other sites' pages get no token.
     */
    private boolean isOwnPage() {
        // the WebView answers on the UI thread only, and the bridge is called on its own thread
        FutureTask<String> url = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() {
                return listener.getUrl();
            }
        });
        // get() below blocks this bridge thread until the queued task has run on the UI thread and
        // returned the URL.
        listener.getActivity().runOnUiThread(url);
        try {
            // String.valueOf turns a null URL into the text "null", which has no host, so the
            // check fails instead of throwing.
            String host = Uri.parse(String.valueOf(url.get())).getHost();
            String own = Uri.parse(ApiClient.url("")).getHost();
            // The domain is the own host minus its first label. Example: own host api.example.com
            // gives example.com, so api.example.com and shop.example.com pass, while example.org
            // and otherexample.com fail because the match needs the leading dot.
            return host != null && (host.equals(own) || host.endsWith("." + own.substring(own.indexOf('.') + 1)));
        } catch (InterruptedException | ExecutionException e) {
            // An interrupted wait or an exception from getUrl means no token.
            return false;
        }
    }

    @JavascriptInterface
    public String userId() {
        LogUtils.logDebug("===============JavaScriptObject userId");
        UserManager.loadSession();
        // An empty string stands for no loaded user.
        return ApiClient.currentUser != null ? ApiClient.currentUser.uid : "";
    }

    @JavascriptInterface
    public void toLogin() {
        LogUtils.logDebug("=================JavaScriptObject toLogin");
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserManager.login(listener.getActivity());
            }
        });
    }

    @JavascriptInterface
    public void startActivityById(final String activityId) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent=new Intent(listener.getActivity(),DetailActivity.class);
                intent.putExtra("activity_id",activityId);
                // Moves a DetailActivity already in the task to the front rather than creating
                // another.
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                listener.getActivity().startActivity(intent);
            }
        });
    }

    @JavascriptInterface
    public void startAppByPackageName(String packageName) {
        PackageUtils.launchApp(packageName, listener.getActivity());
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void finish() {
        LogUtils.logDebug("JavaScriptObject finish");
        listener.getActivity().finish();
    }

    /**
     * Same as startAppByPackageName: the string goes unchanged to PackageUtils.launchApp, called
     * on the bridge thread.
     */
    @JavascriptInterface
    public void startAppWithIdentifier(String uri) {
            PackageUtils.launchApp(uri, listener.getActivity());
    }

    @JavascriptInterface
    public boolean isAllfree() {
        LogUtils.logDebug("JavaScriptObject isAllfree");
        // Constant answer; pages are always told true.
        return true;
    }

    @JavascriptInterface
    public boolean isAppInstall(String packageName) {
        LogUtils.logDebug("JavaScriptObject isAppInstall"+packageName);
        return PackageUtils.isPackageInstalled(packageName);
    }
    /**
     * The argument is ignored; the same customer-service info and default group are always used.
     */
    @JavascriptInterface
    public void gotoService(String what){
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CommerceHelper.openCustomerService(listener.getActivity(),new ShareInfo("客服","在线客服"), EsGroup.def);
            }
        });
    }
    /**
     * This and the next two forwarders only move the call to the UI thread; the listener decides
     * what the IDs mean.
     */
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void getCouponByActivityID(final String activityId) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.getCouponByActivityID(activityId);
            }
        });
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void gotoCenterPageByProductID(final String productId) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.gotoCenterPageByProductID(productId);
            }
        });
    }

    @JavascriptInterface
    public void gotoRebateAliWebByGoodsId(final String goodsId) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.gotoRebateAliWebByGoodsId(goodsId);
            }
        });
    }

    // 用浏览器打开链接
    @JavascriptInterface
    public void openUrlWithBrowser(final String url) {
        // Null or empty URLs are dropped before anything is queued.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ACTION_VIEW lets the system choose the app that opens the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                listener.getActivity().startActivity(intent);
            }
        });
    }
    @SuppressWarnings({"SameParameterValue", "unused"})
    @JavascriptInterface
    public void insertStatData(String json) {
        // The JSON is parsed into WebProduce on the bridge thread; only building and saving the
        // stat record runs on the UI thread.
        final WebProduce produce = new WebProduce(json);
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApiClient.saveAnalysis(listener.getActivity(), CommerceHelper.createStatRecord(produce.getModules(), produce.getItemsId(),
                        produce.getSource(), produce.getAttachId()));
            }
        });
    }

    @JavascriptInterface
    public void share0(final String content) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Title and URL are read when the Runnable runs, so they belong to the page shown
                // at that moment; no image is passed.
                listener.share(listener.getWebTitle(), listener.getUrl(), null,content);
            }
        });

    }



    /**
     * Like share0 but with caller-given title and URL, still without an image.
     */
    @JavascriptInterface
    public void share1(final String title,final String url,final String content) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.share(title,url,null,content);
            }
        });

    }
    @JavascriptInterface
    public void share2(final String title,final String url,final String imgUrl,final String content) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.share(title, url, imgUrl,content);
            }
        });

    }

    @JavascriptInterface
    public void justSaveImage(final String url) {
        listener.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.justSaveImage(url);
            }
        });
    }
}
