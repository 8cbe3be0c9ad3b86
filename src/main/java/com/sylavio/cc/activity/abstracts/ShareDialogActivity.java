/*
 * Abstract activity base that shows a bottom share sheet for a ShareBean and a centered check-code
 * dialog. The share data and an analytics prefix called extra come from the launching Intent, and
 * saved state overrides them on recreation. Tapping a share target logs an event prefixed by extra
 * and passes the share data to the inherited share2Wx, share2Wb or share2QQ; the WeChat and Weibo
 * paths first load share.pic as a bitmap. getCheckCode fetches a code image URL from the server
 * and either refreshes the open dialog or opens a new one. Confirming stores the typed text in
 * checkCodeValue and then calls the subclass's checkCode().
 */
package com.sylavio.cc.activity.abstracts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.ShareActivity;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.ShareBean;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public abstract class ShareDialogActivity extends BaseShareActivity {

    /**
     * Prefix for analytics event names sent on each share; null is treated as an empty prefix.
     */
    protected String extra;
    /**
     * Share content, null until set from the Intent, saved state or setShare; it must be non-null
     * before any share button is tapped, because the click listener reads it directly.
     */
    private ShareBean share;
    /**
     * Image view of the current check-code dialog, kept so getCheckCode can reload the picture in
     * place while that dialog shows.
     */
    private ImageView checkCode = null;
    AlertDialog checkAlertDialog = null;
    private EditText input = null;
    /**
     * Text typed into the check-code dialog, captured at confirm time for checkCode() to read.
     */
    protected String checkCodeValue = null;
    protected String activity_id;
    protected ActivityBean item;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            extra = intent.getStringExtra("extra");
            share = intent.getParcelableExtra("share");
        }
        // Saved state is read after the Intent, so on recreation the restored values overwrite the
        // Intent's.
        if (savedInstanceState != null) {
            extra = savedInstanceState.getString("extra");
            share = savedInstanceState.getParcelable("share");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("extra", extra);
        outState.putParcelable("share", share);
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public ShareBean getShare() {
        return share;
    }

    /**
     * Does nothing when no share is set, so setShare or a share extra has to come first.
     */
    public void setSharePic(String SharePic) {
        if (share != null)
            share.pic = SharePic;
    }

    public void showShareDialog() {
        // A new sheet is built only when none is showing, so repeated calls while it is visible do
        // nothing; the dialog field is inherited.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(this, 1).create();
            dialog.setCanceledOnTouchOutside(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_share, null);

            TextView tv = ((TextView) layout.findViewById(R.id.title));

            // A positive coin reward picks the title text that includes the coin count; zero or no
            // share gives the generic title.
            if (share != null && share.coin > 0) {
                tv.setText("\u5206\u4eab\u5230\u670b\u53cb\u5708\uff0c\u7acb\u5f97" + share.coin + "\u91d1\u5e01");
            } else {
                tv.setText("\u597d\u4e1c\u897f\u5c31\u8981\u5927\u5bb6\u4e00\u8d77\u5206\u4eab");
            }
            layout.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
            layout.findViewById(R.id.share_circle).setOnClickListener(listener);
            layout.findViewById(R.id.share_wx).setOnClickListener(listener);
            View qq = layout.findViewById(R.id.share_qq);
            qq.setOnClickListener(listener);
            // QQ and Weibo buttons are set visible here regardless of the layout's own visibility.
            qq.setVisibility(View.VISIBLE);
            View sina = layout.findViewById(R.id.share_sina);
            sina.setOnClickListener(listener);
            sina.setVisibility(View.VISIBLE);
            dialog.getWindow().setWindowAnimations(R.style.sheetstyle);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            // Closing the sheet by any path also finishes the activity when it is a ShareActivity
            // not already finishing; other subclasses stay open.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (!isFinishing() && ShareDialogActivity.this instanceof ShareActivity)
                        finish();
                }
            });
            // shown is declared AlertDialog, so the instanceof test is always true and the dialog
            // is always shown through VdsAgent.showDialog.
            AlertDialog shown = dialog;
            if (!(shown instanceof AlertDialog)) {
                shown.show();
            } else {
                VdsAgent.showDialog((AlertDialog) shown);
            }
            // The content view is set after showing because AlertDialog installs its own content
            // when first shown; set earlier, this layout would be replaced. The width is the full
            // screen width.
            dialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(),
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Handles all five sheet buttons; every share path reads share, so it must be non-null when
     * one is tapped.
     */
    protected View.OnClickListener listener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(final View v) {
            // Reports the click to the analytics agent before handling it.
            VdsAgent.onClick(this, v);
            if (v.getId() == R.id.share_sina || v.getId() == R.id.share_wx) {
                // WeChat and Weibo need the share picture loaded as a bitmap first
                ImageLoader.getInstance().loadImage(share.pic, ImageLoaderUtils.createDisplayOptions(0, false),
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // The sheet closes only once the bitmap arrives, so it stays open
                                // while loading and after a failed load; in a ShareActivity this
                                // dismiss also starts finishing it before the share call runs.
                                dialog.dismiss();
                                String title = share.title;
                                String content = share.content;
                                switch (v.getId()) {
                                case R.id.share_wx:
                                    // The event id is extra followed by a fixed suffix, e.g. extra
                                    // "home" gives "home26share_wx" and null extra gives
                                    // "26share_wx".
                                    MobclickAgent.onEvent(MyApp.getContext(),
                                            (extra == null ? "" : extra) + "26share_wx");
                                    // The title goes in twice, as the local and as share.title;
                                    // the last argument is false here, while requestWxCricle
                                    // passes true for the circle button.
                                    share2Wx(title, share.title, content, loadedImage, false);
                                    break;
                                case R.id.share_sina:
                                    MobclickAgent.onEvent(MyApp.getContext(),
                                            (extra == null ? "" : extra) + "26share_wb");
                                    share2Wb(title, content, loadedImage);
                                    break;
                                default:
                                    break;
                                }
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // On failure only a toast appears and the sheet stays open, so the
                                // user can choose another target.
                                ToastUtils.showToastAtCenter("\u5206\u4eab\u4e0d\u6210\u529f,\u539f\u56e0:\u52a0\u8f7d\u56fe\u7247\u5931\u8d25");
                            }

                        });
            } else {
                // The circle and QQ targets need no bitmap, so the sheet closes at once.
                dialog.dismiss();
                String title = share.title;
                String content = share.content;
                switch (v.getId()) {
                case R.id.share_circle:
                    MobclickAgent.onEvent(MyApp.getContext(), (extra == null ? "" : extra) + "26share_circle");
                    // Goes through the overridable requestWxCricle, which passes the picture URL
                    // rather than a bitmap.
                    requestWxCricle();
                    break;
                case R.id.share_qq:
                    MobclickAgent.onEvent(MyApp.getContext(), (extra == null ? "" : extra) + "26share_qq");
                    share2QQ(title, content, share.pic, false);
                    break;
                default:
                    break;
                }

            }
        }
    };

    /**
     * Skips silently when share is null, unlike the other share paths.
     */
    protected void requestWxCricle() {
        if (share != null) {
            share2Wx(share.title, share.content, share.pic, true);
        }
    }

    public void getCheckCode() {
        // The callback does nothing once the activity is finishing, so no dialog is opened on a
        // closing window.
        ApiRequest.sendRequest("my/getCheckCode", new CustomRequestParams(), new ApiResponseHandler() {

            @Override
            public void onJsonData(JSONObject json) {
                if (!isFinishing()) {
                    String url = json.optString("code_pic");
                    // A showing dialog with its image view means the user tapped the image for a
                    // new code, so only the picture is swapped and the typed text is kept.
                    if (checkAlertDialog != null && checkAlertDialog.isShowing() && checkCode != null) {
                        ImageLoader.getInstance().displayImage(url, checkCode,
                                ImageLoaderUtils.createDisplayOptions(0, false));
                    } else {
                        showCheckCodeDialog(url);
                    }
                }
            }
        });
    }

    protected void showCheckCodeDialog(String url) {
        // Only one check-code dialog at a time; a call while it shows is ignored.
        if (checkAlertDialog == null || !checkAlertDialog.isShowing()) {
            if (isFinishing())
                return;
            checkAlertDialog = new AlertDialog.Builder(this, 1).create();
            checkAlertDialog.setCanceledOnTouchOutside(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dialog_checkcode, null);
            layout.findViewById(R.id.dialog_cancel).setOnClickListener(checkCodeListener);
            layout.findViewById(R.id.dialog_ok).setOnClickListener(checkCodeListener);
            // input and checkCode are kept in fields so actionConfirm and getCheckCode can reach
            // this dialog's views later.
            input = (EditText) layout.findViewById(R.id.input);
            input.setOnKeyListener(onKeyListener);
            checkCode = (ImageView) layout.findViewById(R.id.checkCode);
            ImageLoader.getInstance().displayImage(url, checkCode, ImageLoaderUtils.createDisplayOptions(0, false));
            // Tapping the image requests a fresh one via getCheckCode.
            checkCode.setOnClickListener(checkCodeListener);
            // placeholder view so the dialog window allows the soft keyboard
            checkAlertDialog.setView(new EditText(this));
            checkAlertDialog.getWindow().setWindowAnimations(R.style.sheetstylechild);

            // The window feature is requested before show, since requestFeature must be called
            // before the window's content is set.
            checkAlertDialog.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            // Opens the soft keyboard with the dialog so the code can be typed at once.
            checkAlertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            checkAlertDialog.getWindow().setGravity(Gravity.CENTER);
            AlertDialog shown = checkAlertDialog;
            if (!(shown instanceof AlertDialog)) {
                shown.show();
            } else {
                VdsAgent.showDialog((AlertDialog) shown);
            }
            // As with the share sheet, the layout is set after showing; its width is 40 less than
            // ScreenUtils.getScreenWidth().
            checkAlertDialog.setContentView(layout, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth() - 40,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Cancel closes the dialog without reading the input or calling checkCode; OK confirms;
     * tapping the image refreshes it.
     */
    private View.OnClickListener checkCodeListener = new View.OnClickListener() {

        @Override
        @Instrumented
        public void onClick(View v) {
            VdsAgent.onClick(this, v);
            switch (v.getId()) {
            case R.id.dialog_cancel:
                checkAlertDialog.dismiss();
                break;
            case R.id.dialog_ok:
                actionConfirm();
                break;
            case R.id.checkCode:
                getCheckCode();
                break;
            default:
                break;
            }
        }
    };

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {

            // Only Enter on key-down confirms and consumes the event; key-up and other keys return
            // false so the EditText handles them normally.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    actionConfirm();
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Order matters: the text is read before dismissing, and checkCode() runs last so the subclass
     * sees the new checkCodeValue. showCheckCodeDialog must have run first to set input and
     * checkAlertDialog.
     */
    private void actionConfirm() {
        checkCodeValue = input.getText().toString();
        checkAlertDialog.dismiss();
        checkCode();
    }

    /**
     * Subclass hook run after each confirm, by button or Enter key; the typed code is in
     * checkCodeValue.
     */
    protected abstract void checkCode();

    public String getCheckCodeValue() {
        return checkCodeValue;
    }

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public void setItem(ActivityBean item) {
        this.item = item;
    }

    public ActivityBean getItem() {
        return item;
    }
}
