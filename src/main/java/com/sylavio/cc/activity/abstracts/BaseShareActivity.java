/*
 * Adds Weibo, WeChat and QQ sharing to the shared activity base, and implements
 * ShareDialogListener so the share dialog can call back into it. onCreate registers the Weibo and
 * WeChat SDK clients and a local receiver for "weixin_result"; onDestroy removes the receiver. The
 * share entry points accept an image URL or a file path, turn it into a Bitmap, and hand it to the
 * bitmap overload that builds the SDK request. The timeLine field remembers where the last WeChat
 * request went, so the result broadcast can call onCircleSuccessCallback or
 * onWxFriendSuccessCallback, which are empty hooks for subclasses.
 */
package com.sylavio.cc.activity.abstracts;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.api.PluginIDs;
import com.sylavio.cc.hub.ShareDialogListener;
import com.sylavio.cc.hub.WeiboShareListener;
import com.sylavio.cc.util.BitmapUtil;
import com.sylavio.cc.util.DialogUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.StorageUtil;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.WeiboTokenStore;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public abstract class BaseShareActivity extends MyBasicActivity implements ShareDialogListener {

    private IWeiboShareAPI mWeiboShareAPI;
    protected AlertDialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, PluginIDs.SINAID.getID());
        mWeiboShareAPI.registerApp();
        iwxapi = WXAPIFactory.createWXAPI(this, PluginIDs.WEIXINID.getID(), true);
        iwxapi.registerApp(PluginIDs.WEIXINID.getID());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixin_result");
        // The same manager and context are used in onDestroy, so the unregister matches; the
        // broadcast is expected to carry a "type" extra.
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        // 解除广播
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only type 2 counts as success; any other value, or a missing extra, which reads as
            // 0, is ignored.
            if (intent.getIntExtra("type", 0) == 2) {
                onWxCommonSuccessCallback();
            }
        }
    };

    protected void onWxCommonSuccessCallback() {
        // This reads the flag written by the most recent share2Wx or shareLocalImage2Circle call,
        // so a second share sent before the first result arrives decides the routing.
        if (timeLine) {
            onCircleSuccessCallback();
        } else {
            onWxFriendSuccessCallback();
        }
    }

    protected void onCircleSuccessCallback() {

    };

    protected void onWxFriendSuccessCallback() {

    }

    @Override
    public void share2Wb(final String title, final String text, String imgUrl) {
        // Network URLs are fetched asynchronously and the bitmap overload runs from
        // onLoadingComplete; a failed load triggers no share because only the completion callback
        // is overridden. Anything else is treated as a local path, and a missing file or one that
        // does not decode ends without sharing or any message.
        if (URLUtil.isNetworkUrl(imgUrl))
            ImageLoader.getInstance().loadImage(imgUrl, ImageLoaderUtils.createDefaultDisplayOptions(0), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share2Wb(title, text, loadedImage);
                }
            });
        else {
            if (new File(imgUrl).isFile()) {
                Bitmap img = BitmapFactory.decodeFile(imgUrl);
                if (img != null)
                    share2Wb(title, text, img);
            }
        }
    }

    protected void share2Wb(String title, String text, Bitmap img) {
        // Without the Weibo client installed, the share goes through the web API with an access
        // token instead of the client app.
        if (!PackageUtils.isPackageInstalled("com.sina.weibo")) {// 判断是否存在微博客户端,没有则走WEB
            asyncShareWb(title, text, img);
        } else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();// 初始化微博的分享消息
            TextObject textObject = new TextObject();  // 用于携带分享文本
            // Title and text are joined with no separator, e.g. "Sale" and "today" become
            // "Saletoday".
            textObject.text = title + text;
            ImageObject imageObject = new ImageObject();  // 用于携带图片
            imageObject.setImageObject(img);
            weiboMessage.textObject = textObject;
            weiboMessage.imageObject = imageObject;

            // 2. 初始化从第三方到微博的消息请求
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds serves as the request's transaction id.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;
            mWeiboShareAPI.sendRequest(this, request);
        }
    }

    protected void asyncShareWb(String title, String text, Bitmap img) {
        // A saved token with a non-empty uid is used directly; otherwise web OAuth starts, with
        // the same listener, already holding the image and status text, passed as the
        // authorization callback.
        Oauth2AccessToken mAccessToken = WeiboTokenStore.loadToken(this);
        WeiboShareListener listener = new WeiboShareListener(this, img);
        listener.setStatus(title + text);

        if (mAccessToken != null && !TextUtils.isEmpty(mAccessToken.getUid())) {
            listener.shareToWeibo(mAccessToken);
        } else {
            AuthInfo mAuthInfo = new AuthInfo(this,
                    PluginIDs.SINAID.getID(),
                    "https://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");

            SsoHandler mSsoHandler = new SsoHandler(this, mAuthInfo);
            mSsoHandler.authorizeWeb(listener);
        }
    }

    /**
     * 记录本次微信分享是否发往朋友圈
     */
    private boolean timeLine = false;

    @Override
    public void share2Wx(final String title, final String tips, String imgUrl, final boolean timeLine) {
        // Loading works the same way as in share2Wb; the bitmap overload receives null for
        // netxtUrl and uses tips as the webpage link.
        if (URLUtil.isNetworkUrl(imgUrl))
            ImageLoader.getInstance().loadImage(imgUrl, ImageLoaderUtils.createDefaultDisplayOptions(0), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    share2Wx(title, null, tips, loadedImage, timeLine);
                }
            });
        else {
            if (new File(imgUrl).isFile()) {
                Bitmap img = BitmapFactory.decodeFile(imgUrl);
                if (img != null)
                    share2Wx(title, null, tips, img, timeLine);
            }
        }
    }

    private IWXAPI iwxapi;

    /**
     * @param title    标题
     * @param netxtUrl 未使用
     * @param tips     网页链接
     * @param img      图片
     */
    public void share2Wx(String title, String netxtUrl, String tips, Bitmap img, boolean timeLine) {
        // Without WeChat installed the user only gets a centred toast, and timeLine keeps its
        // previous value.
        if (!PackageUtils.isPackageInstalled("com.tencent.mm")) {
            ToastUtils.showToastAtCenter("请安装微信后再分享哦");
        } else {
            // tips becomes the page that the shared card opens, while img is only the thumbnail.
            WXWebpageObject wxWebpageObject = new WXWebpageObject(tips);
            WXMediaMessage bean = new WXMediaMessage();
            bean.setThumbImage(img);
            bean.title = title;
            bean.mediaObject = wxWebpageObject;
            // 根据应用选择描述文字
            if (PackageUtils.isDayliApp()) {
                bean.description = "找优惠,就上全民免费!";
            } else {
                bean.description = "买到就是省到!";
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
            req.message = bean;
            // timeLine is stored before sendReq so the result broadcast can be routed to the
            // matching success hook.
            if (timeLine) {
                this.timeLine = true;
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else {
                this.timeLine = false;
                req.scene = SendMessageToWX.Req.WXSceneSession;
            }
            iwxapi.sendReq(req);
        }
    }

    /**
     * 分享本地图片到朋友圈
     *
     * @param filepath
     */
    protected void shareLocalImage2Circle(String filepath) {
        // The file is shared by path as a standalone image, with no install check and no title;
        // the flag is set so a success result goes to onCircleSuccessCallback.
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(filepath);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());// transaction字段用于唯一标识一个请求
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneTimeline;
        timeLine = true;
        iwxapi.sendReq(req);
    }

    /*
     * 分享到QQ
     * share to qq
     */
    @Override
    public void share2QQ(String title, String textUrl, String imgUrl, boolean isMulti) {
        Tencent mTencent = Tencent.createInstance(PluginIDs.QQID.getID(), this);
        final Bundle params = new Bundle();
        // Both branches request the default share type; the multi case passes the image URL inside
        // a one-item list instead of as a single string.
        if (isMulti) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            ArrayList<String> img = new ArrayList<>();
            img.add(imgUrl);
            params.putStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL, img);
        } else {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imgUrl);
        }
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, textUrl);
        // Only errors are acted on: they are logged and reported to the analytics service with the
        // SDK's error code and detail, while completion and cancel are ignored.
        mTencent.shareToQQ(this, params, new IUiListener() {

            @Override
            public void onComplete(Object object) {
            }

            @Override
            public void onError(UiError uiError) {
                LogUtils.logDebug("share to qq error");
                MobclickAgent.reportError(BaseShareActivity.this, uiError.errorCode + " " + uiError.errorDetail);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public void share(String tmp_title, String tmp_tips, String picSource, String key) {
        // With no picture supplied, the launcher icon is written into the image cache directory
        // and its saved path is used instead; if the icon cannot be decoded or saving throws
        // IOException, the share is dropped silently.
        if (TextUtils.isEmpty(picSource)) {
            Bitmap defIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            if (defIcon == null)
                return;
            try {
                picSource = ImageLoaderUtils.saveBitmap(StorageUtil.getImageCacheDir(this), false,
                        defIcon);
                // The decoded icon is recycled after saving, because from here on only the file
                // path is used.
                BitmapUtil.recycle(defIcon);
            } catch (IOException e) {
                return;
            }
        }

        // 0 分享面板, 1 微信好友, 2 朋友圈
        switch (Integer.parseInt(key)) {
            case 0:
                    DialogUtil.showShareDialog(getThis(), tmp_title,
                            tmp_tips, picSource);
                break;
            case 1:
                MobclickAgent.onEvent(MyApp.getContext(), "26share_wx");
                share2Wx(tmp_title, tmp_tips, picSource, false);
                break;
            case 2:
                MobclickAgent.onEvent(MyApp.getContext(), "26share_circle");
                share2Wx(tmp_title, tmp_tips, picSource, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void dismissShareDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public ShareDialogListener getThis() {
        return this;
    }


    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public AlertDialog getDialog() {
        // A dialog that is still showing is reused; a dismissed or missing one is replaced by a
        // new dialog that closes when touched outside, and the field always holds the returned
        // instance.
        if (dialog != null && dialog.isShowing()) {
            return dialog;
        } else {
            dialog = new AlertDialog.Builder(this,
                    AlertDialog.THEME_TRADITIONAL).create();
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }
    }
}
