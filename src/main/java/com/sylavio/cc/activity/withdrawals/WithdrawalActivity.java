/*
 * Hosts the withdrawal screens in the content_withdrawals container and adds a WithdrawalsFragment
 * only on first creation, because fragments are restored on recreation. The toolbar back action
 * pops the fragment back stack when it has entries and otherwise finishes the activity. The back
 * key pops the stack in the same way and leaves all other keys to the superclass.
 */
package com.sylavio.cc.activity.withdrawals;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class WithdrawalActivity extends MyBasicActivity {
    public static final String TAG = WithdrawalActivity.class.getCanonicalName();
    private WithdrawalsFragment mWithdrawalsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        FragmentManager fm = getFragmentManager();
        // After recreation, mWithdrawalsFragment stays null because the restored fragment is not
        // looked up.
        if (savedInstanceState == null) {
            mWithdrawalsFragment = new WithdrawalsFragment();

            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.content_withdrawals, mWithdrawalsFragment);
            transaction.commit();
        }

        setBackAction(new View.OnClickListener() {
            @Instrumented
            @Override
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
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isChanged = true;
        // Back with stacked fragments pops one and returns false; any other key, or back with an
        // empty stack, goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            isChanged = false;
        } else {
            isChanged = super.onKeyDown(keyCode, event);
        }
        return isChanged;
    }
}
