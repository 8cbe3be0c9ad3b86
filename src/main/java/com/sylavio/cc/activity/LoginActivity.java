/*
 * Sends the user to a target screen only when logged in, and otherwise opens this login screen
 * first. loginTo starts the target intent directly when UserManager reports a user. If no user is
 * logged in, it starts this activity with the caller's hash code, the request code and the pending
 * intent as extras. onCreate hosts one LoginFragment and forwards activity results to it. Both the
 * toolbar back action and the hardware back key pop the fragment back stack before leaving the
 * screen.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.fragment.LoginFragment;
import com.sylavio.cc.util.UserManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class LoginActivity extends MyBasicActivity {

    private static final String LOGIN_FRAGMENT_TAG = "loginFragment";
    private LoginFragment fragment;
    public static final String HASHCODE = "hashCode";
    public static final String REQUESTCODE = "requestCode";
    public static final String TASKINTENT = "taskIntent";

    public static void loginTo(Activity activity, int requestCode, Intent intent) {
        if (UserManager.isLoggedIn()) {
            // A requestCode of -1 means the caller wants no result, so the target is started
            // without one.
            if (requestCode == -1) {
                activity.startActivity(intent);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
            return;
        }
        Intent loginIntent = new Intent(activity, LoginActivity.class);
        loginIntent.putExtra(HASHCODE, activity.hashCode());
        loginIntent.putExtra(REQUESTCODE, requestCode);
        loginIntent.putExtra(TASKINTENT, intent);
        // The login screen itself is started without a result, so the caller's request code
        // travels only as the REQUESTCODE extra.
        activity.startActivity(loginIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        FragmentManager fm = getFragmentManager();
        // Looking the fragment up by tag reuses the instance restored after recreation, so a
        // second LoginFragment is not stacked on top of it.
        fragment = (LoginFragment) fm.findFragmentByTag(LOGIN_FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new LoginFragment();
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved, at the cost of it not being kept in that saved state.
            fm.beginTransaction().add(R.id.content, fragment, LOGIN_FRAGMENT_TAG).commitAllowingStateLoss();
        }

        setBackAction(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                if (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while the fragment is attached, since a detached fragment
        // cannot act on them.
        if (fragment.isAdded()) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
