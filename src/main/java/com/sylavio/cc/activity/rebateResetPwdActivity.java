/*
 * Drives a password-reset screen where the user enters an 11-character phone number, requests a
 * voice verification code, then submits that code with a new password. Text watchers on the phone
 * and code fields turn the send and confirm buttons on or off, and onClick starts the inner
 * ResetTask with an action number. Action 1 requests the code, and on success it chains action 3,
 * a one-minute countdown on the send button. Action 2 submits the reset and then opens the login
 * screen. Closing or pressing back finishes this activity and also any open
 * AliSdkWebViewProxyActivity instance.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.AliSdkWebViewProxyActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.InputWatcher;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class rebateResetPwdActivity extends MyBasicActivity implements View.OnClickListener {

    /**
     * regType, usernameString and codeString are only written to the bundle and read back from it;
     * nothing else in this class reads or changes them.
     */
    private int regType = 0;
    private TextView reg;
    private TextView notice_view;
    private TextView send;
    private TextView back_last_step;
    private ImageView image_close;
    private String usernameString;
    private String codeString;
    private EditText code;
    private EditText passwd;
    private EditText username;
    private View actionbar_inputpwd_clear;
    private View actionbar_input_clear;
    private ProgressDialog progressDialog;


    /**
     * Stores the three fields under the keys "username", "code" and "regType", which onCreate
     * reads back with the same keys.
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
        // The bundle is only present when the activity is recreated; on first launch regType stays
        // 0 and both strings stay null.
        if (savedInstanceState != null) {
            regType = savedInstanceState.getInt("regType", 0);
            usernameString = savedInstanceState.getString("username", null);
            codeString = savedInstanceState.getString("code", null);
        }
        setContentView(R.layout.activity_rebate_reset);
        hideActionBar(true);
        setDividerVisible(View.GONE);
        // Must run after setContentView, because every findViewById call inside it needs the
        // inflated layout.
        initViews();
    }

    private void initViews() {
        code = (EditText) findViewById(R.id.code);
        send = (TextView) findViewById(R.id.send);
        passwd = (EditText) findViewById(R.id.passwd);
        username = (EditText) findViewById(R.id.username);
        reg = (TextView) findViewById(R.id.reg);
        notice_view = (TextView) findViewById(R.id.notice_view);
        back_last_step = (TextView) findViewById(R.id.back_last_step);
        image_close = (ImageView) findViewById(R.id.image_close);

        passwd.setHint("请输入您的新密码");
        username.setHint("请输入您的注册手机号");
        reg.setText("确定");
        code.setHint("请输入验证码");
        LogUtils.logDebug("状态: " + username.isEnabled());
        username.setEnabled(true);
        // The confirm button starts disabled and is turned on only by the phone and code watchers.
        reg.setEnabled(false);

        back_last_step.setText("返回上一步");
        back_last_step.setVisibility(View.VISIBLE);

        actionbar_input_clear = findViewById(R.id.actionbar_input_clear);
        actionbar_inputpwd_clear = findViewById(R.id.actionbar_inputpwd_clear);

        actionbar_input_clear.setOnClickListener(this);
        actionbar_inputpwd_clear.setOnClickListener(this);

        initListener();
    }

    private void initListener() {

        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button is enabled only at exactly 11 characters, so a 10-character or
                // 12-character entry disables it again.
                if (s != null && s.length() == 11) {
                    send.setEnabled(true);
                    send.setBackgroundResource(R.drawable.pressed_im);
                } else {
                    send.setEnabled(false);
                    send.setBackgroundResource(R.drawable.pressed_im_normal);
                }
                // The code watcher uses the same rule (11-character phone and non-empty code), so
                // whichever field changes last decides the confirm button's state.
                if (s != null && s.length() == 11 && code.getText().length() > 0) {
                    reg.setEnabled(true);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    reg.setEnabled(false);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the field's content: it is hidden when the field becomes
                // empty and shown otherwise.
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
                // When focus leaves the field the icon is hidden; when focus returns it is shown
                // only if the field holds text.
                if (!hasFocus)
                    actionbar_input_clear.setVisibility(View.GONE);
                else {
                    if (username.getText().length() == 0) return;
                    actionbar_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // The icon shown here for the password field does not clear the text; in onClick it
        // switches the password between hidden and plain text.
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
        });

        passwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus)
                    actionbar_inputpwd_clear.setVisibility(View.GONE);
                else {
                    if (passwd.getText().length() == 0) return;
                    actionbar_inputpwd_clear.setVisibility(View.VISIBLE);
                }
            }
        });

        code.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the phone field directly, so a code typed before the phone number is
                // complete leaves the button disabled until the phone watcher runs.
                if (s != null && s.length() > 0 && username.getText().length() == 11) {
                    reg.setEnabled(true);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg);
                } else {
                    reg.setEnabled(false);
                    reg.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        reg.setOnClickListener(this);
        send.setOnClickListener(this);
        back_last_step.setOnClickListener(this);
        image_close.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.send:
                // Locks the send button and phone field before the request so the number cannot
                // change mid-request; onPostExecute unlocks them on failure or when the countdown
                // ends.
                send.setClickable(false);
                send.setEnabled(false);
                send.setBackgroundResource(R.drawable.pressed_im_normal);
                username.setClickable(false);
                username.setEnabled(false);
                if (PackageUtils.isDayliApp()) {
                    CustomToast.showCodeToast(this, "您将接到示例应用的语音验证电话,并非诈骗电话,请放心接听");
                } else {
                    CustomToast.showCodeToast(this, "您将接到样例资讯的语音验证电话,并非诈骗电话,请放心接听");
                }
                //发送验证码
                new ResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                break;
            case R.id.actionbar_input_clear:
                username.setText("");
                break;
            case R.id.image_close:
                closeAliweb();
                break;
            case R.id.actionbar_inputpwd_clear:
                // Flips the icon's selected state on each tap: the first tap selects it and shows
                // the password as plain text, and the second tap hides it again.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    passwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                break;
            case R.id.reg:
                //1.判断
                String name = username.getText().toString();
                String codeText = code.getText().toString();
                // Checks run in order and stop at the first failure with a toast, before any
                // request is made; for example, a 5-character password passes the empty check but
                // then gets the six-character message.
                if (name.length() != 11) {
                    ToastUtils.showToastAtCenter("请输入手机号");
                    return;
                }
                if (codeText.length() < 4) {
                    ToastUtils.showToastAtCenter("请输入验证码");
                    return;
                }
                if (passwd.getText().toString().length() < 1) {
                    ToastUtils.showToastAtCenter("请输入密码");
                    return;
                }
                if (passwd.getText().toString().length() < 6) {
                    ToastUtils.showToastAtCenter("密码至少六位");
                    return;
                }
                //2.请求接口
                new ResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
                break;
            case R.id.back_last_step:
                // Opens the login screen, sets result 8009 and finishes, so the caller receives
                // the same number that is passed as the "requestCode" extra.
                StartLoginActivity();
                setResult(8009);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back does the same as the close image: it does not return to a previous screen.
     */
    @Override
    public void onBackPressed() {
        closeAliweb();
    }

    /**
     * Finishes this activity and, if the static instance of AliSdkWebViewProxyActivity is set,
     * finishes it too and clears the reference so it is not finished twice.
     */
    private void closeAliweb() {
        finish();
        if (AliSdkWebViewProxyActivity.instance != null) {
            AliSdkWebViewProxyActivity.instance.finish();
            AliSdkWebViewProxyActivity.instance = null;
        }
    }

    /**
     * Uses slide transitions from the left, matching a move back to the previous step.
     */
    private void StartLoginActivity() {
        Intent intent = new Intent(rebateResetPwdActivity.this, RebateLoginActivity.class);
        intent.putExtra("requestCode", 8009);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    // action: 1 发送验证码, 2 重设密码, 3 倒计时
    class ResetTask extends AsyncTask<Integer, Integer, Boolean> {
        /**
         * action is replaced by params[0] in doInBackground, and onPostExecute switches on it;
         * errorMessage holds the ToastException text for failed actions 1 and 2.
         */
        private int action = 1;
        private String errorMessage = "";
        private String phone;
        private String verifyCode;
        private String password;


        /**
         * Runs on the UI thread, so the EditText values are read here and not in doInBackground.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            phone = username.getText().toString();
            verifyCode = code.getText().toString();
            password = passwd.getText().toString();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // A value other than 1, 2 or 3 matches no case and returns true, so onPostExecute then
            // does nothing.
            action = params[0];
            switch (action) {
                case 1:
                    try {
                        ApiClient.sendResetPasswordVoice(phone);
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case 2:
                    try {
                        ApiClient.resetPassword(phone, verifyCode, password);
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case 3:
                    // Sleeps one second before each publish, so the label shows 59s after the
                    // first second and 0s after about 60 seconds; an interrupted sleep is caught
                    // and the loop goes on.
                    for (int i = 59; i >= 0; i--) {
                        try {
                            Thread.sleep(1000);
                            publishProgress(i);
                        } catch (InterruptedException e) {
                        }
                    }
                    break;
            }
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Runs on the UI thread; for example, a value of 42 shows "42s" followed by the
            // re-request text.
            send.setText(values[0] + "s" + "重新获取");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            switch (action) {
                case 1:
                    // A successful code request starts action 3 as a new task; a failed one
                    // unlocks the button and phone field and shows the server's error text.
                    if (result) {
                        new ResetTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                    } else {
                        send.setClickable(true);
                        send.setEnabled(true);
                        send.setBackgroundResource(R.drawable.pressed_im);
                        username.setEnabled(true);
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                case 2:
                    if (result) {
                        // On success the task shows a toast, finishes this screen and opens login;
                        // on failure the form stays as it is so the user can retry.
                        ToastUtils.showToastAtCenter("重设成功");
                        finish();
                        StartLoginActivity();
                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                case 3:
                    // The end of the countdown restores the enabled button, its normal background
                    // and the original label, and unlocks the phone field.
                    send.setClickable(true);
                    send.setEnabled(true);
                    send.setBackgroundResource(R.drawable.pressed_im);
                    username.setEnabled(true);
                    send.setText("获取验证码");
                    break;
            }
            super.onPostExecute(result);
        }

    }


}
