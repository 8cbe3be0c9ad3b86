/*
 * Runs a phone-number registration and password-reset screen in three modes chosen by regType: 0
 * takes a phone number and voice code, 1 sets a password, and 2 resets a password. Text watchers
 * enable the send and submit buttons as the fields fill, and clicks start a RegisterTask with a
 * step number. The task calls ApiClient off the main thread and then updates the UI in
 * onPostExecute. A successful code send chains into a 60-second countdown task. A verified code
 * adds a new mode-1 instance carrying the phone and code, which mode 1 then submits with the
 * chosen password.
 */
package com.sylavio.cc.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.util.UserManager;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

/**
 * The same class serves all three modes, and regType decides both which rows are visible and which
 * ApiClient call each task step makes.
 */
@Instrumented
public class RebateRegFragment extends Fragment implements View.OnClickListener {

    /**
     * Phone-number field; it is hidden in mode 1, where the carried usernameString is used
     * instead.
     */
    private EditText username;
    private EditText code;
    private EditText passwd;
    private TextView send;
    private TextView reg;
    /**
     * Tapping this icon empties the phone field; it is visible only while that field is focused
     * and non-empty.
     */
    private View actionbar_input_clear;
    /**
     * Despite sitting beside the password field, this icon toggles password visibility instead of
     * clearing the text.
     */
    private View actionbar_inputpwd_clear;

    private int regType = 0; // 0-step 0 1-step 1 2-重设密码
    private TextView notice_view;
    /**
     * Phone and code handed from the mode-0 screen to the mode-1 instance through arguments; only
     * registerByMobile in mode 1 reads them.
     */
    private String usernameString;
    private String codeString;
    private TextView back_last_step;
    /**
     * Shown only for the verify step 4 and dismissed in that step's onPostExecute branch.
     */
    private ProgressDialog progressDialog;

    /**
     * Leaves username and code null, which fits modes 0 and 2 since they read their own fields.
     */
    public static Fragment getInstance(int regType) {
        return getInstance(regType, null, null);
    }

    /**
     * The bundle keys here must match the ones onCreate and onSaveInstanceState use.
     */
    public static Fragment getInstance(int regType, String username, String code) {
        Fragment fragment = new RebateRegFragment();
        Bundle args = new Bundle();
        args.putInt("regType", regType);
        args.putString("username", username);
        args.putString("code", code);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps the mode and the carried phone/code so a recreated fragment shows the same step.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("username", usernameString);
        outState.putString("code", codeString);
        outState.putInt("regType", regType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            regType = savedInstanceState.getInt("regType", 0);
            usernameString = savedInstanceState.getString("username", null);
            codeString = savedInstanceState.getString("code", null);
        }

        // Arguments are read after the saved state, so whenever arguments exist (always for
        // instances from getInstance) their values replace the restored ones.
        Bundle args = getArguments();
        if (args != null) {
            regType = args.getInt("regType", 0);
            usernameString = args.getString("username", null);
            codeString = args.getString("code", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the view to its container itself.
        return inflater.inflate(R.layout.fragment_rebate_reg, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup happens here because it also toggles header views owned by the host activity,
        // which must already exist.
        super.onActivityCreated(savedInstanceState);

        final View invite_view = getView().findViewById(R.id.invite_view);
        final View name_view = getView().findViewById(R.id.name_view);
        final View code_view = getView().findViewById(R.id.code_view);
        final View passwd_view = getView().findViewById(R.id.passwd_view);
        code = (EditText) getView().findViewById(R.id.code);
        send = (TextView) getView().findViewById(R.id.send);
        passwd = (EditText) getView().findViewById(R.id.passwd);
        username = (EditText) getView().findViewById(R.id.username);
        reg = (TextView) getView().findViewById(R.id.reg);
        notice_view = (TextView) getView().findViewById(R.id.notice_view);
        back_last_step = (TextView) getView().findViewById(R.id.back_last_step);

        // Mode 0 shows the phone and code rows and hides the password row; both buttons start
        // disabled until the watchers below enable them.
        if (regType == 0) {
            if (getActivity() != null) {
                // Each mode, the back button and the reset success path set these four host views,
                // so the activity header matches the current step.
                getActivity().findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.tv_reset_password).setVisibility(View.GONE);
                getActivity().findViewById(R.id.tv_set_password).setVisibility(View.GONE);
            }
            invite_view.setVisibility(View.GONE);
            passwd_view.setVisibility(View.GONE);
            back_last_step.setVisibility(View.GONE);
            name_view.setVisibility(View.VISIBLE);
            code_view.setVisibility(View.VISIBLE);
            notice_view.setVisibility(View.VISIBLE);
            username.setHint("手机号");
            code.setHint("验证码");
            reg.setText("下一步");
            reg.setEnabled(false);
            send.setText("获取验证码");
            send.setEnabled(false);
            reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
            send.setBackgroundResource(R.drawable.pressed_im_normal);
            LogUtils.logDebug("============注册界面显示了");
        } else if (regType == 1) {
            if (getActivity() != null) {
                getActivity().findViewById(R.id.layout_register).setVisibility(View.GONE);
                getActivity().findViewById(R.id.layout_login).setVisibility(View.GONE);
                getActivity().findViewById(R.id.tv_reset_password).setVisibility(View.GONE);
                getActivity().findViewById(R.id.tv_set_password).setVisibility(View.VISIBLE);
            }
            name_view.setVisibility(View.GONE);
            code_view.setVisibility(View.GONE);
            notice_view.setVisibility(View.GONE);
            passwd_view.setVisibility(View.VISIBLE);
            back_last_step.setVisibility(View.VISIBLE);
            back_last_step.setText("返回上一步");
            passwd.setHint("请设置密码");
            reg.setText("提交");
            reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
            reg.setEnabled(false);
            reg.setClickable(false);
        } else if (regType == 2) {
            if (getActivity() != null) {
                getActivity().findViewById(R.id.layout_register).setVisibility(View.GONE);
                getActivity().findViewById(R.id.layout_login).setVisibility(View.GONE);
                getActivity().findViewById(R.id.tv_set_password).setVisibility(View.GONE);
                getActivity().findViewById(R.id.tv_reset_password).setVisibility(View.VISIBLE);
            }
            passwd.setHint("请输入您的新密码");
            username.setHint("请输入您的注册手机号");
            reg.setText("确定");
            code.setHint("请输入验证码");
            LogUtils.logDebug("状态: " + username.isEnabled());
            username.setEnabled(true);
            back_last_step.setText("返回上一步");
            back_last_step.setVisibility(View.VISIBLE);
        }

        actionbar_input_clear = getView().findViewById(R.id.actionbar_input_clear);
        actionbar_inputpwd_clear = getView().findViewById(R.id.actionbar_inputpwd_clear);
        actionbar_input_clear.setOnClickListener(this);
        actionbar_inputpwd_clear.setOnClickListener(this);

        // Send is enabled only at exactly 11 characters: typing a 10th digit leaves it disabled,
        // the 11th enables it, and a 12th disables it again.
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (null != s && s.length() == 11) {
                    send.setEnabled(true);
                    send.setBackgroundResource(R.drawable.pressed_im);
                } else {
                    send.setEnabled(false);
                    send.setBackgroundResource(R.drawable.pressed_im_normal);
                }
                // Submit also needs a non-empty code, so this check and the code watcher together
                // require both fields, whichever changes last.
                if (null != s && s.length() == 11 && code.getText().length() > 0) {
                    reg.setEnabled(true);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    reg.setEnabled(false);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: hidden when empty, shown as soon as one
                // character exists.
                if (s.length() == 0) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    actionbar_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        username.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the icon; regaining it shows the icon only if there is
                // text to clear.
                if (!hasFocus) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    if (username.getText().length() != 0) {
                        actionbar_input_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Calls the InputWatcher behaviour first, then adds its own handling for the visibility
        // icon and, in mode 1, the submit button.
        passwd.addTextChangedListener(new InputWatcher(username) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                if (s.length() == 0) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Only mode 1 gates submit on password length: 5 characters keep it disabled, 6
                // enable it; in other modes this watcher leaves reg untouched.
                if (regType == 1) {
                    if (s.length() > 5) {
                        reg.setBackgroundResource(R.mipmap.login_rebate_bg);
                        reg.setEnabled(true);
                        reg.setFocusable(true);
                    } else {
                        reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                        reg.setEnabled(false);
                        reg.setFocusable(false);
                    }
                }
            }
        });
        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                } else {
                    if (passwd.getText().length() != 0) {
                        actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: with an 11-digit phone already entered, typing "1" here enables submit,
                // and deleting it disables submit again.
                if (null != s && s.length() > 0 && username.getText().length() == 11) {
                    reg.setEnabled(true);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    reg.setEnabled(false);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The clear icons got this listener earlier; these three complete the set handled in
        // onClick.
        reg.setOnClickListener(this);
        send.setOnClickListener(this);
        back_last_step.setOnClickListener(this);
    }


    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Send and the phone field are locked before step 1 starts, so the number cannot
            // change and no second code is requested while the call runs. They are unlocked on
            // failure or when the countdown ends.
            case R.id.send:
                send.setClickable(false);
                send.setEnabled(false);
                send.setBackgroundResource(R.drawable.pressed_im_normal);
                username.setClickable(false);
                username.setEnabled(false);
                // The thread pool executor lets tasks run side by side, so the 60-second step-3
                // countdown does not hold up a later step-4 verify as a serial execute would.
                new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.actionbar_input_clear:
                username.setText("");
                break;
            case R.id.actionbar_inputpwd_clear:
                // The selected state flips on each tap and picks between the visible and the
                // masked password input types.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            case R.id.reg:
                if (regType == 0) {
                    String tel = username.getText().toString();
                    String codeText = code.getText().toString();
                    // These checks repeat the watchers' rules before the network call: for
                    // example, a code of "123" stops here with a toast because it is shorter than
                    // 4.
                    if (tel.length() != 11) {
                        ToastUtils.showToastAtCenter("请输入手机号");
                        return;
                    }
                    if (codeText.length() < 4) {
                        ToastUtils.showToastAtCenter("请输入验证码");
                        return;
                    }
                    // This dialog stays up until the step-4 result arrives and is dismissed in
                    // onPostExecute.
                    progressDialog = ProgressDialog.show(MyApp.getContext(), "", "", true, null, getResources().getColor(R.color.appbg));
                    new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 4);
                } else if (regType == 1) {
                    // An empty password gets its own message before the 6-character minimum is
                    // checked.
                    if (passwd.getText().toString().length() < 1) {
                        ToastUtils.showToastAtCenter("请输入密码");
                        return;
                    }
                    if (passwd.getText().toString().length() < 6) {
                        ToastUtils.showToastAtCenter("密码至少六位");
                        return;
                    }
                    new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                } else if (regType == 2) {
                    // Mode 2 submits without local length checks; any refusal comes back as the
                    // ToastException message.
                    new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                }
                break;
            case R.id.back_last_step:
                // Restores the host header to its mode-0 state before popping back to the previous
                // fragment.
                if (getActivity() != null) {
                    getActivity().findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.tv_set_password).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.tv_reset_password).setVisibility(View.GONE);
                }
                // Going back works because the mode-1 instance was added with addToBackStack.
                getFragmentManager().popBackStack();
                break;
        }
    }

    private void showToast() {
        // Both messages tell the user to expect a voice verification call;
        // PackageUtils.isDayliApp() chooses which wording is shown.
        if (PackageUtils.isDayliApp()) {
            CustomToast.showCodeToast(getActivity(), "您将接到全民免费的语音验证电话,并非诈骗电话,请放心接听");
        } else {
            CustomToast.showCodeToast(getActivity(), "您将接到省钱日报的语音验证电话,并非诈骗电话,请放心接听");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * One task instance runs one step, given as the first execute parameter. Field text is
     * captured on the main thread in onPreExecute because doInBackground must not touch views.
     */
    private class RegisterTask extends AsyncTask<Integer, Integer, Boolean> {

        /**
         * These fields shadow the fragment's own fields of the same names; the outer ones are
         * reached through RebateRegFragment.this.
         */
        private String username;
        private String code;
        private String password;
        // 1: send code, 2: submit password, 3: resend countdown, 4: verify code
        private int step = 1;
        /**
         * Holds the message of a caught ToastException so onPostExecute can show it; it stays
         * empty on success.
         */
        private String errorMessage = "";


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            username = RebateRegFragment.this.username.getText().toString();
            code = RebateRegFragment.this.code.getText().toString();
            password = RebateRegFragment.this.passwd.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return runStep(params);
        }

        /**
         * Returns false only when an ApiClient call throws ToastException; every other path,
         * including the countdown, returns true.
         */
        protected Boolean runStep(Integer... params) {
            // The step is stored before any work so onPostExecute chooses the branch matching the
            // request.
            step = params[0];
            switch (params[0]) {
                case 1:
                    try {
                        // Mode 0 asks for a registration voice code and mode 2 for a reset voice
                        // code.
                        if (regType == 0) {
                            ApiClient.sendRegVoiceCode(username);
                        } else if (regType == 2) {
                            ApiClient.sendResetPasswordVoice(username);
                        }
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case 2:
                    try {
                        if (regType == 1) {
                            // Mode 1 hides its own phone and code rows, so it uses the values
                            // carried in from mode 0 together with the password typed here.
                            ApiClient.registerByMobile(RebateRegFragment.this.usernameString, RebateRegFragment.this.codeString, password, null);
                        } else if (regType == 2) {
                            // Mode 2 sends its own phone, code and new password from this screen's
                            // fields.
                            ApiClient.resetPassword(username, code, password);
                        }
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case 3:
                    // Sleeps one second before each publish, giving 60 updates from 59 down to 0.
                    // If a sleep is interrupted, that count's update is skipped and the loop
                    // continues.
                    for (int count = 59; count >= 0; --count) {
                        try {
                            Thread.sleep(1000);
                            publishProgress(count);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
                case 4:
                    try {
                        // Checks the typed code against the phone number before the password step
                        // opens.
                        ApiClient.checkRegCode(username, code);
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Stops if the fragment has been detached, so views and getActivity are not used after
            // that.
            if(!isAdded()){return;}
            switch (step) {
                case 1:
                    // On success, shows the voice-call notice and starts the countdown; on
                    // failure, unlocks send and the phone field and shows the server message.
                    if (result) {
                        showToast();
                        new RegisterTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                    } else {
                        send.setClickable(true);
                        send.setEnabled(true);
                        send.setBackgroundResource(R.drawable.pressed_im);
                        RebateRegFragment.this.username.setEnabled(true);
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                case 2:
                    if (result) {
                        // Registration success logs an analytics event, posts a bus event,
                        // refreshes the user info and finishes the host activity with RESULT_OK.
                        if (regType == 1) {
                            MobclickAgent.onEvent(MyApp.getContext(), "26reg_mobile");
                            ToastUtils.showToastAtCenter("注册成功");
                            BusProvider.getBus().post(new IntPair(Event.TYPE_SCROLLBANNER, Event.SELECT_MYPAGE));
                            UserManager.refreshUserInfo();
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if (regType == 2) {
                            ToastUtils.showToastAtCenter("重设成功");
                            getActivity().findViewById(R.id.layout_register).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.layout_login).setVisibility(View.VISIBLE);
                            getActivity().findViewById(R.id.tv_reset_password).setVisibility(View.GONE);
                            getFragmentManager().popBackStackImmediate();
                        }

                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                case 3:
                    // The countdown has ended, so send and the phone field are unlocked and the
                    // button label is restored.
                    send.setClickable(true);
                    send.setEnabled(true);
                    send.setBackgroundResource(R.drawable.pressed_im);
                    RebateRegFragment.this.username.setEnabled(true);
                    send.setText("获取验证码");
                    break;
                case 4:
                    // The dialog is dismissed before any early return so it is never left on
                    // screen.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    if (result) {
                        if (getInstance(1) != null) {
                            getFragmentManager().beginTransaction().remove(getInstance(1));
                        }
                        // Adds a mode-1 instance carrying the verified phone and code on the
                        // "setpwd" back stack entry, which back_last_step later pops.
                        // commitAllowingStateLoss lets the commit proceed even if the state has
                        // already been saved.
                        getFragmentManager().beginTransaction()
                                .add(R.id.fragment, getInstance(1, username, code))
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                                .addToBackStack("setpwd")
                                .commitAllowingStateLoss();
                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Each tick rewrites the send label with the remaining seconds; for example, a value
            // of 59 shows 59 followed by "s" and the resend text.
            send.setText("" + values[0] + "s重新获取");
        }
    }


    /**
     * This and the lifecycle overrides below call super and then pass the same event to VdsAgent.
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
        // Forwards the visibility hint after super has recorded it.
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

}
