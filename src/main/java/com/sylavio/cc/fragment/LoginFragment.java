/*
 * Shows a login form with username and password fields, checks the input and signs in on a
 * background thread. onActivityCreated wires click, text and focus listeners and prefills the
 * username saved in the "account" preferences. Both the login button and the keyboard's done
 * action go through login(), which checks lengths before starting LoginTask. LoginTask reads the
 * fields on the UI thread and calls ApiClient.login off it. On success it saves the username,
 * posts bus events, may launch a pending intent named in the activity's extras, and finishes the
 * activity; the register and forgot-password clicks swap in a RegFragment on the back stack.
 */
package com.sylavio.cc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ActivityStack;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.BlockadeAccountCustomDialog;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class LoginFragment extends Fragment implements View.OnClickListener {

    /**
     * These views are looked up in onActivityCreated and stay null until then, so the listeners
     * and login() depend on that method having run first.
     */
    private EditText username, passwd;
    private View actionbar_input_clear;
    private View actionbar_inputpwd_clear;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() != null) {
            ((MyBasicActivity) getActivity()).setTitle("登录");
        }
        View view = getView();
        view.findViewById(R.id.login).setOnClickListener(this);
        view.findViewById(R.id.reg).setOnClickListener(this);
        username = (EditText) view.findViewById(R.id.username);
        passwd = (EditText) view.findViewById(R.id.passwd);
        actionbar_input_clear = view.findViewById(R.id.actionbar_input_clear);
        actionbar_inputpwd_clear = view.findViewById(R.id.actionbar_inputpwd_clear);
        actionbar_input_clear.setOnClickListener(this);
        actionbar_inputpwd_clear.setOnClickListener(this);

        // Each field's clear button is shown only while the field has text. The watcher hides it
        // again when the text becomes empty, for example after the clear button sets the field to
        // "".
        username.addTextChangedListener(new InputWatcher(username) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    actionbar_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // Losing focus always hides the clear button, and regaining focus shows it only if the
        // field is non-empty, so at most the focused field shows its button.
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    if (username.getText().length() != 0)
                        actionbar_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        passwd.addTextChangedListener(new InputWatcher(passwd) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    if (passwd.getText().length() != 0)
                        actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        view.findViewById(R.id.forget).setOnClickListener(this);
        // Only IME_ACTION_DONE triggers login, but returning true marks every editor action as
        // handled.
        passwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                switch (i) {
                    case EditorInfo.IME_ACTION_DONE:
                        login();
                        break;
                }
                return true;
            }
        });

        // The username saved after the last successful login is filled in here.
        SharedPreferences preferences = getActivity().getSharedPreferences("account",
                Context.MODE_PRIVATE);
        // Null is the default, so the field stays empty when no username has been saved yet.
        if (preferences.getString("username", null) != null)
            username.setText(preferences.getString("username", null));

    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the analytics agent before it is dispatched.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.login:
                login();
                break;
            case R.id.reg:
                // Both navigation branches replace whatever is in R.id.content and push onto the
                // back stack, so Back returns to this form. commitAllowingStateLoss lets the
                // commit go through even after state is saved, but such a transaction can be lost
                // if the activity is restored.
                getFragmentManager().beginTransaction()
                        .replace(R.id.content, RegFragment.getInstance(0))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack("login")
                        .commitAllowingStateLoss();
                break;
            case R.id.actionbar_input_clear:
                username.setText("");
                break;
            case R.id.actionbar_inputpwd_clear:
                passwd.setText("");
                break;
            case R.id.forget:
                getFragmentManager().beginTransaction()
                        .replace(R.id.content, RegFragment.getInstance(2))
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack("reset")
                        .commitAllowingStateLoss();
                break;
        }
    }

    private void login() {
        // The checks run in order and stop at the first failure: an empty username, then any
        // length other than 11 (a 10-character entry fails here), then an empty password. Only
        // input that passes all three starts a LoginTask.
        int usernameLenght = username.getText().toString().length();
        if (usernameLenght == 0) {
            ToastUtils.showToastAtCenter("请输入手机号");
            return;
        } else if (usernameLenght != 11) {
            ToastUtils.showToastAtCenter("请输入正确的手机号");
            return;
        }
        if (passwd.getText().toString().length() < 1) {
            ToastUtils.showToastAtCenter("请输入密码");
            return;
        }
        // THREAD_POOL_EXECUTOR runs the task in parallel rather than queueing it behind other
        // AsyncTasks on the default serial executor.
        new LoginTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * These lifecycle overrides call super and then forward the same state change to the analytics
     * agent.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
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

    /**
     * The result is true when ApiClient.login returns normally and false when it throws a
     * ToastException.
     */
    private class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Stays empty unless the login fails; its value is then either shown in a toast or matched
         * against the blocked-account text.
         */
        private String errorMessage = "";

        /**
         * These fields shadow the fragment's EditText fields of the same names, which is why
         * onPreExecute reaches them through LoginFragment.this.
         */
        String username, password;
        ProgressDialog progressDialog;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fields are read on the UI thread here, so doInBackground works only on plain
            // strings and never touches views.
            username = LoginFragment.this.username.getText().toString();
            password = LoginFragment.this.passwd.getText().toString();
            // The dialog's title and message are empty; onLoginResult dismisses it.
            progressDialog = ProgressDialog.show(getActivity(), "", "", true, null, 0);

        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only ToastException is caught, and its message becomes errorMessage. Any other
                // exception is not handled here.
                ApiClient.login(username, password);
            } catch (ToastException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onLoginResult(result);
        }

        protected void onLoginResult(Boolean success) {
            // The dialog is dismissed only while the fragment is still attached.
            if (isAdded() && progressDialog != null) {
                progressDialog.dismiss();
            }
            if (success) {
                // This sync runs on every success, even if the fragment has been detached, while
                // all of the following steps need an attached activity.
                CommerceHelper.syncImInfo();
                if (isAdded()) {
                    CustomToast.showIconToast(getActivity(), "登录成功", R.mipmap.toast_icon_success);
                    SharedPreferences preferences = getActivity().getSharedPreferences("account",
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The submitted username is stored so that onActivityCreated can prefill it on
                    // the next visit.
                    editor.putString("username", username);
                    editor.apply();

                    //登录成功去做其他处理
                    UserManager.refreshUserInfo();
                    //发送登陆成功消息
                    BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_MYPAGE));
                    BusProvider.getBus().post(new IntPair(2, 1026));
                    Activity currentActivity = getActivity();
                    Intent intent = currentActivity.getIntent();
                    // If the launching intent carries both taskIntent and hashCode extras, the
                    // activity with that hash in ActivityStack starts taskIntent. It starts it for
                    // a result when a requestCode extra is present, since an absent one reads as
                    // -1. If no activity matches, nothing is launched.
                    if (intent.hasExtra("taskIntent") && intent.hasExtra("hashCode")) {
                        Activity activity = ActivityStack.getInstance().getActivity(intent.getIntExtra("hashCode", 999));
                        if (activity != null) {
                            int requestCode = intent.getIntExtra("requestCode", -1);
                            Intent taskIntent = intent.getParcelableExtra("taskIntent");
                            if (requestCode != -1) {
                                activity.startActivityForResult(taskIntent, requestCode);
                            } else {
                                activity.startActivity(taskIntent);
                            }
                        }
                    }
                    LogUtils.logDebug("=========LoginActivity===登录完成============");
                    // RESULT_OK is set before finish() so that the caller's onActivityResult sees
                    // a successful login.
                    currentActivity.setResult(Activity.RESULT_OK);
                    currentActivity.finish();
                }
            } else {
                // The blocked-account message opens a dedicated dialog, but only while the
                // fragment is attached. Every other error, including an empty message, goes to a
                // centered toast.
                if ("用户禁止登录".equals(errorMessage)) {
                    if (isAdded())
                        new BlockadeAccountCustomDialog(getActivity()).show();
                } else {
                    ToastUtils.showToastAtCenter(errorMessage);
                }
            }
            super.onPostExecute(success);
        }

    }

}
