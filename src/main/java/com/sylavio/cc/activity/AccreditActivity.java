/*
 * Manages two third-party account logins, one through AlibcLogin and one through
 * KeplerApiManager's web view service, each shown as a row with a label and an arrow. logProfile
 * reads each service's current state and sets the row label and arrow visibility. Tapping a
 * logged-in row asks for confirmation and then logs out, while tapping a logged-out row starts
 * that service's login. The activity is itself the Kepler LoginListener, so Kepler login results
 * arrive in authSuccess and authFailed. The login callbacks and logProfile write the same six view
 * fields.
 */
package com.sylavio.cc.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.login.callback.LogoutCallback;
import com.alibaba.baichuan.android.trade.adapter.login.AlibcLogin;
import com.alibaba.baichuan.android.trade.callback.AlibcLoginCallback;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.plugin.TitleSetSwitch;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.kepler.jd.Listener.LoginListener;
import com.kepler.jd.login.KeplerApiManager;

/**
 * 授权
 */
public class AccreditActivity extends MyBasicActivity implements View.OnClickListener, LoginListener<String> {

    /**
     * Row for the AlibcLogin account. The tag on mManagerTb holds the session openId after a login
     * here and is reset to null on logout.
     */
    private RelativeLayout mLoginTbView;
    private TextView mManagerTb;
    private ImageView mRightTb;

    /**
     * Row for the Kepler account. The arrow is hidden while logged in and shown while logged out,
     * mirroring the AlibcLogin row.
     */
    private RelativeLayout mLoginJdView;
    private TextView mManagerJd;
    private ImageView mRightJd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accredit);
        initView();
        // logProfile must run after initView, because it writes to the fields initView assigns;
        // called earlier, it would dereference null views.
        logProfile();
    }

    private void initView() {

        setTitle("授权管理");

        mLoginTbView = (RelativeLayout) findViewById(R.id.loginTbView);
        mRightTb = (ImageView) findViewById(R.id.rightTb);
        // Both arrows start visible; logProfile then hides each one whose service reports a
        // logged-in state.
        mRightTb.setVisibility(View.VISIBLE);
        mManagerTb = (TextView) findViewById(R.id.managerTb);

        mLoginJdView = (RelativeLayout) findViewById(R.id.loginJdView);
        mRightJd = (ImageView) findViewById(R.id.rightJd);
        mManagerJd = (TextView) findViewById(R.id.managerJd);
        mRightJd.setVisibility(View.VISIBLE);

        mLoginTbView.setOnClickListener(this);
        mLoginJdView.setOnClickListener(this);
    }

    /**
     * Re-reads both services every time it is called, so the rows reflect the current state rather
     * than anything cached in this activity.
     */
    public void logProfile() {
        if (isTBlogin(AlibcLogin.getInstance())){
            mRightTb.setVisibility(View.GONE);
            mManagerTb.setText(R.string.taobao_logout);
        }else {
            mRightTb.setVisibility(View.VISIBLE);
            mManagerTb.setText(R.string.taobao_login);
        }

        if (KeplerApiManager.getWebViewService().isKeplerLogined()) {
            mRightJd.setVisibility(View.GONE);
            mManagerJd.setText(R.string.jd_logout);
        } else {
            mRightJd.setVisibility(View.VISIBLE);
            mManagerJd.setText(R.string.jd_login);
        }
    }

    @Override
    @Instrumented
    public void onClick(final View v) {
        VdsAgent.onClick(this,v);
        switch (v.getId()) {
            case R.id.loginTbView:
                // Both rows call clearShareConfig before branching, whether the tap will lead to a
                // login or a logout.
                CommerceHelper.clearShareConfig();
                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                // If getInstance returns null, the tap does nothing beyond clearing the share
                // config.
                if(alibcLogin!=null) {
                    if(isTBlogin(alibcLogin)){
                        //退出登录
                        DialogUtil.showConfirmDialog(this, null, "确定注销淘宝账号", new DialogInterface.OnClickListener() {
                            @Override
                            @Instrumented
                            public void onClick(DialogInterface dialog, int which) {
                                VdsAgent.onClick(this,dialog,which);
                                // The instance is fetched again when the user confirms, rather
                                // than reusing the one captured at tap time.
                                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                                if(alibcLogin!=null) {
                                    alibcLogin.logout(AccreditActivity.this, new LogoutCallback() {
                                        @Override
                                        public void onSuccess() {
                                            // A successful logout resets the row to its logged-out
                                            // look by hand instead of calling logProfile.
                                            mManagerTb.setTag(null);
                                            mManagerTb.setText(R.string.taobao_login);
                                            mRightTb.setVisibility(View.VISIBLE);
                                            ToastUtils.showToastAtCenter("注销成功");
                                        }

                                        @Override
                                        public void onFailure(int i, String s) {
                                            // On failure the row is left unchanged; only a debug
                                            // log and a toast result.
                                            LogUtils.logDebug("====淘宝账户注销失败:" + i + ":" + s);
                                            ToastUtils.showToastAtCenter("注销失败");
                                        }
                                    });
                                }
                            }
                        });
                    }else {
                        //登录
                        alibcLogin.showLogin(this, new AlibcLoginCallback() {
                            @Override
                            public void onSuccess() {
                                // Reads the new session to record its openId on the row.
                                AlibcLogin alibcLogin = AlibcLogin.getInstance();
                                Session session = alibcLogin.getSession();
                                // This string is used only as the argument to
                                // showDebugToastAtBottom.
                                String user = "-UserId-"+session.openId+"-LoginTime-"+session.nick+
                                        "[user]:nick="+session.nick+"头像"+session.avatarUrl;

                                // Storing openId in the tag pairs with setTag(null) on logout.
                                mManagerTb.setTag(session.openId);
                                mManagerTb.setText(R.string.taobao_logout);
                                mRightTb.setVisibility(View.GONE);
                                ToastUtils.showDebugToastAtBottom(user);
                            }
                            @Override
                            public void onFailure(int i, String s) {
                                // A failed login only logs, so the row keeps its logged-out look.
                                LogUtils.logDebug("========淘宝账户登录失败:"+i+":"+s);
                            }
                        });
                    }
                }

                break;

            case R.id.loginJdView:
                //解除口令复制
                CommerceHelper.clearShareConfig();
                //解除登录加标题
                TitleSetSwitch.disableTitleSet();
                // A logged-in state leads to a confirm-then-cancelAuth flow. Otherwise login is
                // called with this activity as the listener, so the result comes back through
                // authSuccess or authFailed.
                if (KeplerApiManager.getWebViewService().isKeplerLogined()){
                    //已登录，点击后注销
                    DialogUtil.showConfirmDialog(this, null, "确定注销京东账号", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this,dialog,which);
                            // The confirm callback can fire after the activity is gone; in that
                            // case cancelAuth and the view updates are skipped.
                            if (!ActivityUtils.isActivityDead(AccreditActivity.this)) {
                                KeplerApiManager.getWebViewService().cancelAuth(AccreditActivity.this);
                                // The row flips to logged-out only if the service reports
                                // logged-out after cancelAuth. If the state did not change, the
                                // row stays as it was.
                                if (!KeplerApiManager.getWebViewService().isKeplerLogined()) {
                                    if (mManagerJd != null) {
                                        mManagerJd.setText(R.string.jd_login);
                                        mRightJd.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                } else {
                    //未登录，点击后登录
                    KeplerApiManager.getWebViewService().login(this, this);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Counts as logged in when isLogin() is true, or when a session exists with a non-empty openId
     * even though isLogin() is false. A null instance gives false.
     */
    private boolean isTBlogin(AlibcLogin alibcLogin){
        if(alibcLogin!=null){
            if(alibcLogin.isLogin()){
                return true;
            }else {
                Session session = alibcLogin.getSession();
                if(session!=null && !TextUtils.isEmpty(session.openId)){
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void authSuccess(String s) {
        // Skips all UI work when the activity has been destroyed before the login result arrives.
        if (ActivityUtils.isActivityDead(this))
            return;
        // The view updates are posted to the UI thread, so they run there whichever thread
        // delivers the callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastAtCenter("京东授权成功");
                if (mManagerJd != null) {
                    mManagerJd.setText("京东注销");
                    mRightJd.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void authFailed(int i) {
        // A failed login only shows a toast; the row keeps its logged-out label and arrow.
        if (ActivityUtils.isActivityDead(this))
            return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToastAtCenter("京东授权失败,请重试!");
            }
        });
        switch (i) {

        }
    }
}
