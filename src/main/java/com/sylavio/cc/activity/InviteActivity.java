/*
 * Invitation screen that loads the user's invite info, shows the invite count and a banner, and
 * opens a share sheet that sends the invite link to chat and social targets. The invite info is
 * fetched on create and again after a successful login result, and until it arrives bean is null
 * and the invite button does nothing. The top-right button starts a withdrawal: it needs login and
 * a bound phone number, then asks the server for a URL and opens it in CreditActivity. When that
 * page returns, user info is refreshed. A rules page is shown in a plain WebView.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.BaseShareActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.model.InviteBean;
import com.sylavio.cc.util.BitmapUtil;
import com.sylavio.cc.util.Constants;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.UserManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

//邀请亲朋好友
public class InviteActivity extends BaseShareActivity implements OnClickListener {

    /**
     * Filled from the INVITE_INFO response; the share buttons and the invite count read its
     * fields.
     */
    private InviteBean bean;
    private ImageView imgbanner;
    View inviteNow;

    TextView inviteNum;

    /**
     * The share sheet currently or last shown; showShareDialog builds a new one only when none is
     * showing.
     */
    AlertDialog dialog = null;

    protected OnClickListener shareOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissed first for every button, including cancel, which then falls through to
            // default.
            dialog.dismiss();
            // Cancel gets no bitmap; every share button gets the app icon as thumbnail.
            Bitmap bitmap = v.getId() == R.id.dialog_cancel ? null : BitmapUtil
                    .drawableToBitmap(InviteActivity.this.getResources()
                            .getDrawable(R.drawable.icon));

            switch (v.getId()) {
                case R.id.share_wx:
                    share2Wx(bean.shareTitle, null, bean.shareUrl, bitmap,
                            false);
                    break;
                case R.id.share_circle:
                    // Same call as the chat button, but with the last flag set to true.
                    share2Wx(bean.shareTitle, null, bean.shareUrl, bitmap,
                            true);
                    break;
                case R.id.share_sina:
                    share2Wb(bean.shareTitle, bean.shareUrl, bitmap);
                    break;
                case R.id.share_qq: {
                    // Picks one of two logo URLs by checking whether the running package name
                    // matches.
                    String shareLogoUrl = "com.sylavio.cc".equals(getPackageName()) ? "http://api.shop.example/img/sharedaily/logo.png" : "http://api.shop.example/img/sharedaily/SQlogo.png";
                    share2QQ(bean.shareTitle, bean.shareUrl, shareLogoUrl, false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setTitle("邀请好友");
        setRightTxt(getString(R.string.money_withdrawals), new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UserManager.isLoggedIn()) {
                    UserManager.login(InviteActivity.this);
                } else {
                    // A mobile number that is missing or shorter than 11 characters counts as
                    // unbound, so the user must bind a phone before withdrawing.
                    if (ApiClient.currentUser.mobile == null
                            || ApiClient.currentUser.mobile.length() < 11) {
                        startActivity(new Intent(InviteActivity.this, BindPhoneActivity.class));
                    } else {
                        // Disabled until onFinish re-enables it, so repeated taps do not start
                        // parallel requests.
                        setRightTxtEnable(false);
                        ApiClient.request(ApiUrls.WITHDRAW, null,
                                new ResponseCallback() {
                                    @Override
                                    public void onSuccess(JSONObject json) {
                                        Intent intent = new Intent(
                                                InviteActivity.this,
                                                CreditActivity.class);
                                        intent.putExtra(
                                                "url",
                                                json.optString("url",
                                                        null));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        // Request code 768 makes onActivityResult refresh the user
                                        // info once the withdrawal page returns.
                                        startActivityForResult(intent, 768);
                                    }

                                    @Override
                                    public void onFinish() {
                                        setRightTxtEnable(true);
                                    }

                                });
                    }

                }

            }
        });

        final WebView mWebView = (WebView) findViewById(R.id.mWebView);
        mWebView.loadUrl("http://api.shop.example/share/inviterule");


        imgbanner = (ImageView) findViewById(R.id.imgbanner);
        // Banner height is half the screen width, a 2:1 frame; on a 1080-pixel-wide screen it is
        // 540 pixels tall.
        imgbanner.getLayoutParams().height = ScreenUtils.getScreenWidth() / 2;
        imgbanner.setLayoutParams(imgbanner.getLayoutParams());
        inviteNum = (TextView) findViewById(R.id.inviteNum);
        inviteNow = findViewById(R.id.invite_now);
        inviteNow.setOnClickListener(this);
        request();

    }

    private void request() {
        CustomRequestParams params = new CustomRequestParams();
        ApiClient.request(ApiUrls.INVITE_INFO, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                // Each response replaces bean and redraws the count and the banner.
                bean = new InviteBean(json);
                setViews();
            }
        });
    }

    private void setViews() {
        invalidateInviteNum(bean.inviteCount);
        ImageLoader.getInstance().displayImage(bean.bannerUrl, imgbanner,
                ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_420, false));
    }

    private void invalidateInviteNum(String inviteCount) {
        SpannableString ss = new SpannableString("已成功邀请" + inviteCount
                + "位好友");
        // The span starts at 5, the length of the fixed prefix, and covers just the count: for
        // "12" it spans characters 5 to 7.
        ss.setSpan(new TextAppearanceSpan(this, R.style.invite_numstyle), 5,
                5 + inviteCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        inviteNum.setText(ss);

    }

    @Override
    public void onClick(View v) {
        // Nothing to share until the invite info has loaded.
        if (bean != null) {
            showShareDialog();
        }
    }

    protected void showShareDialog() {
        // Builds a fresh sheet only when no sheet is showing, so repeated taps do not stack
        // dialogs.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(this, 1).create();
            dialog.setCanceledOnTouchOutside(true);

            View view = LayoutInflater.from(this).inflate(
                    R.layout.dialog_share, null);
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText("分享给好友");
            view.findViewById(R.id.dialog_cancel).setOnClickListener(
                    shareOnClickListener);
            view.findViewById(R.id.share_circle).setOnClickListener(
                    shareOnClickListener);
            view.findViewById(R.id.share_wx).setOnClickListener(
                    shareOnClickListener);
            View shareQQ = view.findViewById(R.id.share_qq);
            shareQQ.setOnClickListener(shareOnClickListener);
            shareQQ.setVisibility(View.VISIBLE);
            View zone = view.findViewById(R.id.share_zone);
            zone.setOnClickListener(shareOnClickListener);
            // Only the zone target is hidden; the QQ and sina buttons are made visible.
            zone.setVisibility(View.GONE);
            View share_sina = view.findViewById(R.id.share_sina);
            share_sina.setOnClickListener(shareOnClickListener);
            share_sina.setVisibility(View.VISIBLE);
            dialog.getWindow().setWindowAnimations(R.style.sheetstyle);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
            // The content view is set after show(), once the dialog window exists, and is given
            // the full screen width so the sheet spans the bottom edge.
            dialog.setContentView(view, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login that does not end with RESULT_OK closes the screen, and a successful one reloads
        // the invite info.
        if (requestCode == Constants.ACTIVITYOPENREQUESTCODE.LOGINCODE) {
            if (resultCode == Activity.RESULT_OK) {
                request();
            } else {
                finish();
            }
        } else if (requestCode == 768) {
            UserManager.refreshUserInfo();
        }
    }
}
