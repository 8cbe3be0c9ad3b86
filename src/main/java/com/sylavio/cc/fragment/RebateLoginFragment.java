/*
 * Shows a login form whose button is enabled only when the username is exactly 11 characters long
 * and the password is longer than 1, and logs in on a background task. initView binds the views,
 * and initEditTextListener attaches watchers that share the cached nameLength and pwdLength, so
 * each field's watcher decides the button state from the other field's last length. A button click
 * runs LoginTask, which reads both fields on the UI thread and calls ApiClient.login off it. On
 * success it saves the username to the "account" preferences that prefill the field next time, may
 * relaunch an intent handed over by the caller, and finishes the host activity with RESULT_OK.
 */
package com.sylavio.cc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.activity.rebateResetPwdActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.BlockadeAccountCustomDialog;
import com.sylavio.cc.view.EditTExtLine;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class RebateLoginFragment extends Fragment implements View.OnClickListener {

    private EditTExtLine username;
    private EditTExtLine passwd;
    /**
     * Clear icons for the two fields: a text watcher shows one while its field is non-empty,
     * losing focus hides it, and clicking it empties its field.
     */
    private View actionbar_input_clear;
    private View actionbar_inputpwd_clear;
    /**
     * Last lengths reported by the two onTextChanged watchers. Each watcher reads the other's
     * value, so the button stays disabled until both fields have been typed into or prefilled.
     */
    private int nameLength = 0;
    private int pwdLength = 0;
    private TextView mForget;
    private TextView mLogin;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rebate_login,null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView() is available here because onCreateView has returned. initView must run first,
        // because the listeners attached next use the fields it assigns.
        initView(getView());
        initEditTextListener();
    }

    private void initView(View view) {
        mLogin = (Button) view.findViewById(R.id.login);
        // The button starts disabled with the normal background; only the text watchers below
        // switch it to the enabled background.
        mLogin.setText("登录");
        mLogin.setEnabled(false);
        mLogin.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
        mForget = (TextView) view.findViewById(R.id.forget);
        mForget.setOnClickListener(this);
        username = (EditTExtLine) view.findViewById(R.id.username);
        passwd = (EditTExtLine) view.findViewById(R.id.passwd);
        actionbar_input_clear = view.findViewById(R.id.actionbar_input_clear);
        actionbar_inputpwd_clear = view.findViewById(R.id.actionbar_inputpwd_clear);
        actionbar_input_clear.setOnClickListener(this);
        actionbar_inputpwd_clear.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initEditTextListener(){
        username.addTextChangedListener(new InputWatcher(username) {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // afterTextChanged shows the clear icon whenever there is text, even if the field
                // lost focus earlier.
                if (editable.length() == 0) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    actionbar_input_clear
                            .setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                nameLength = charSequence.length();
                // Example: name of 11 characters with password "a" (length 1) stays disabled;
                // typing "ab" makes pwdLength 2 and enables the button once either watcher next
                // fires.
                if (pwdLength > 1 && charSequence.length() == 11) {
                    mLogin.setEnabled(true);
                    mLogin.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    mLogin.setEnabled(false);
                    mLogin.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }
        });
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On regaining focus the icon reappears only if the field still holds text.
                if (!hasFocus) {
                    actionbar_input_clear
                            .setVisibility(View.GONE);
                } else {
                    if (username.getText().length() != 0)
                        actionbar_input_clear
                                .setVisibility(View.VISIBLE);
                }
            }
        });

        passwd.addTextChangedListener(new InputWatcher(passwd) {

            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable.length() == 0) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    actionbar_inputpwd_clear
                            .setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                super.onTextChanged(charSequence, start, before, count);
                pwdLength = charSequence.length();
                // Same rule as the username watcher, with the roles swapped, so the order in which
                // the fields are filled does not matter.
                if (charSequence.length() > 1 && nameLength == 11) {
                    mLogin.setEnabled(true);
                    mLogin.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    mLogin.setEnabled(false);
                    mLogin.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }
        });
        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_inputpwd_clear
                            .setVisibility(View.GONE);
                } else {
                    if (passwd.getText().length() != 0) {
                        actionbar_inputpwd_clear
                                .setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Prefilling runs after the watchers are attached, so setText fires onTextChanged and
        // records nameLength; a stored 11-character name then leaves the button waiting only on
        // the password.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE);
        if (sharedPreferences.getString("username", null) != null) {
            username.setText(sharedPreferences.getString("username", null));
        }
    }

    private void login() {
        // Re-evaluates the button from the cached lengths, then starts the task in either case.
        // The thread-pool executor runs it in parallel instead of on AsyncTask's default serial
        // queue.
        if (pwdLength > 1 && nameLength == 11) {
            mLogin.setEnabled(true);
            mLogin.setBackgroundResource(R.mipmap.login_rebate_bg);
        } else {
            mLogin.setEnabled(false);
            mLogin.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
        }
        new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the VdsAgent instrumentation before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()){
            case R.id.actionbar_input_clear:
                // Clearing the text fires the watchers, which reset the cached length, hide the
                // icon and disable the button.
                username.setText("");
                break;
            case R.id.actionbar_inputpwd_clear:
                passwd.setText("");
                break;
            case R.id.login:
                login();
                break;
            case R.id.forget:
                // Opens the reset-password screen and then finishes the host activity, so this
                // fragment goes away with it.
                startActivityForResult(new Intent(getActivity(), rebateResetPwdActivity.class), 8009);
                getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle override calls super first and then forwards the event to VdsAgent.
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Shadows the fragment's username field, which is why onPreExecute reaches the view
         * through RebateLoginFragment.this.
         */
        private String username;
        private String password;
        private ProgressDialog progressDialog;
        /**
         * Stays empty until doLogin catches a ToastException; its text decides which failure UI
         * handleLoginResult shows.
         */
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, so the field text is read here before the
            // background work starts.
            username = RebateLoginFragment.this.username.getText().toString();
            password = RebateLoginFragment.this.passwd.getText().toString();
            progressDialog = ProgressDialog.show(getActivity(), "", "", true, null, 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread and touches only the strings copied in onPreExecute.
            return doLogin();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            handleLoginResult(success);
        }

        /**
         * Only ToastException is caught: its message is kept and false is returned. Any other
         * exception from ApiClient.login is not handled here.
         */
        protected Boolean doLogin() {
            try {
                ApiClient.login(username, password);
            } catch (ToastException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        protected void handleLoginResult(Boolean success) {
            // The task can finish after the fragment is detached, when getActivity() would be
            // null, so UI work is guarded by isAdded().
            if (isAdded() && progressDialog != null)
                progressDialog.dismiss();
            if (success) {
                // Runs on every success, even when the fragment is no longer added.
                CommerceHelper.syncImInfo();
                if (isAdded()) {
                    CustomToast.showIconToast(getActivity(), "登录成功", R.mipmap.toast_icon_success);
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("account", Context.MODE_PRIVATE).edit();
                    // Stored under the same preferences file and key that initEditTextListener
                    // reads to prefill the username.
                    editor.putString("username", username);
                    editor.apply();
                    BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_MYPAGE));
                    UserManager.refreshUserInfo();

                    Activity activity = getActivity();
                    Intent intent = activity.getIntent();
                    // The caller can hand over a follow-up intent together with the int id of the
                    // activity to launch it from. The id is looked up in ActivityStack, and
                    // nothing is launched if no activity matches.
                    if (intent.hasExtra("taskIntent") && intent.hasExtra("hashCode")) {
                        Activity old = ActivityStack.getInstance().getActivity(intent.getIntExtra("hashCode", 999));
                        if (old != null) {
                            int requestCode = intent.getIntExtra("requestCode", -1);
                            Intent taskIntent = intent.getParcelableExtra("taskIntent");
                            // A missing requestCode extra yields -1, so the intent is started
                            // plainly; any other value starts it for a result.
                            if (requestCode != -1)
                                old.startActivityForResult(taskIntent, requestCode);
                            else
                                old.startActivity(taskIntent);
                        }
                    }
                    // Reached whenever the fragment is added, whether or not a handed-over intent
                    // was launched.
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                }
            } else
                if("用户禁止登录".equals(errorMessage)){
                    if (isAdded())
                        new BlockadeAccountCustomDialog(getActivity()).show();
                }else {
                    ToastUtils.showToastAtCenter(errorMessage);
                }
            super.onPostExecute(success);
        }
    }
}
