/*
 * Hosts the login and registration fragments in one container and switches between them with
 * tab-like buttons and indicator lines. loginTo is the entry point for other screens. It runs the
 * target intent directly when a user is logged in; otherwise it opens this screen with that
 * intent, the request code and the caller's hash code as extras. Leaving by close or back sets
 * result code 8009, and also finishes and clears the static web-view proxy instance if one is
 * held. Activity results are passed to the login fragment while it is attached.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.fragment.RebateLoginFragment;
import com.sylavio.cc.fragment.RebateRegFragment;
import com.sylavio.cc.util.UserManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class RebateLoginActivity extends MyBasicActivity implements View.OnClickListener {

    private RebateLoginFragment mLoginFragment;
    private RebateRegFragment mRegFragment;


    private TextView mTvRegisterLine;
    private TextView mTvloginLine;
    private TextView mTvlogin;
    private TextView mTvRegister;
    private ImageView mClose;
    private FragmentManager mFragmentManager;
    private LinearLayout mLayout_login;
    private LinearLayout mLayout_register;
    private TextView mTvSetPassword;
    private TextView mTvResetPassword;

    /**
     * Extra keys under which loginTo stores the deferred intent, the request code and the caller's
     * hashCode.
     */
    public static final String TASKINTENT = "taskIntent";
    public static final String REQUESTCODE = "requestCode";
    public static final String HASHCODE = "hashCode";

    /**
     * A requestCode of -1 means the caller wants no result, so startActivity is used; any other
     * value goes to startActivityForResult. The login screen itself is started without a result,
     * so the request code only travels as an extra.
     */
    public static void loginTo(Activity context, int requestCode, Intent taskIntent) {
        if (UserManager.isLoggedIn()) {
            if (requestCode == -1) {
                context.startActivity(taskIntent);
            } else
                context.startActivityForResult(taskIntent, requestCode);
        } else {
            Intent loginIntent = new Intent(context, RebateLoginActivity.class);
            loginIntent.putExtra(HASHCODE, context.hashCode());
            loginIntent.putExtra(REQUESTCODE, requestCode);
            loginIntent.putExtra(TASKINTENT, taskIntent);
            context.startActivity(loginIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebate_login);
        hideActionBar(true);

        setDividerVisible(View.GONE);
        // The framework FragmentManager holds both fragments, and setChioce needs it set before it
        // runs.
        mFragmentManager = getFragmentManager();

        initializeView();
        // This must run before any tab click. It creates the login fragment, which setChioce(1)
        // and onActivityResult then use without a null check.
        setChioce(0);

    }

    /**
     * 0 shows login and 1 shows registration; any other value commits an empty transaction. Each
     * fragment is added once on first use and afterwards only shown or hidden, so its state
     * survives switching, and all changes go into one transaction committed at the end.
     */
    private void setChioce(int i) {
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();

        switch (i) {
            case 0:
                mTvloginLine.setVisibility(View.VISIBLE);
                mTvRegisterLine.setVisibility(View.GONE);
                if(mLoginFragment==null) {
                    mLoginFragment = new RebateLoginFragment();
                    mTransaction.add(R.id.fragment,mLoginFragment);
                }else{
                    mTransaction.show(mLoginFragment);
                    if (mRegFragment != null) {
                        mTransaction.hide(mRegFragment);
                    }
                }

                break;
            case 1:
                mTvloginLine.setVisibility(View.GONE);
                mTvRegisterLine.setVisibility(View.VISIBLE);
                if(mRegFragment==null) {
                    mRegFragment = new RebateRegFragment();
                    mTransaction.add(R.id.fragment,mRegFragment);
                    mTransaction.hide(mLoginFragment);
                }else{
                    mTransaction.show(mRegFragment);
                    mTransaction.hide(mLoginFragment);
                }

                break;
        }
        mTransaction.commit();
    }

    private void initializeView() {
        mTvlogin = (TextView) findViewById(R.id.tv_login);
        mTvlogin.setOnClickListener(this);
        // The starting colors mark login as selected, matching setChioce(0); later clicks use
        // login_grey for the unselected tab.
        int colorGreen =  getResources().getColor(R.color.green);
        mTvlogin.setTextColor(colorGreen);
        mTvloginLine = (TextView) findViewById(R.id.login_line);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        int colorGrey =  getResources().getColor(R.color.menusub_line);
        mTvRegister.setTextColor(colorGrey);
        mTvRegister.setOnClickListener(this);
        mTvRegisterLine = (TextView) findViewById(R.id.register_line);
        mClose = (ImageView) findViewById(R.id.image_close);
        mClose.setOnClickListener(this);
        mLayout_login = (LinearLayout) findViewById(R.id.layout_login);
        mLayout_login.setVisibility(View.VISIBLE);
        mLayout_register = (LinearLayout) findViewById(R.id.layout_register);
        mLayout_register.setVisibility(View.VISIBLE);
        mTvResetPassword = (TextView) findViewById(R.id.tv_reset_password);
        // Reset-password and set-password links are hidden on this screen.
        mTvResetPassword.setVisibility(View.GONE);
        mTvSetPassword = (TextView) findViewById(R.id.tv_set_password);
        mTvSetPassword.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results come back to the activity, so they are handed on to the login fragment while it
        // is attached.
        if(mLoginFragment.isAdded()){
            mLoginFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the support fragment back stack has entries, back pops the framework back stack
        // and super.onKeyDown is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_login:
                setChioce(0);
                mTvlogin.setTextColor(getResources().getColor(R.color.green));
                mTvRegister.setTextColor(getResources().getColor(R.color.login_grey));
                break;
            case R.id.tv_register:
                setChioce(1);
                mTvRegister.setTextColor(getResources().getColor(R.color.green));
                mTvlogin.setTextColor(getResources().getColor(R.color.login_grey));
                break;
            case R.id.image_close:

                // onBackPressed sets the same code, so the caller sees 8009 whichever way the
                // screen is dismissed.
                setResult(8009);

                finish();
                //ali，手动finish
                if (AliSdkWebViewProxyActivity.instance != null) {
                    AliSdkWebViewProxyActivity.instance.finish();
                    AliSdkWebViewProxyActivity.instance = null;
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        setResult(8009);
        super.onBackPressed();

        //ali，手动finish
        if (AliSdkWebViewProxyActivity.instance != null) {
            AliSdkWebViewProxyActivity.instance.finish();
            AliSdkWebViewProxyActivity.instance = null;
        }

    }
}
