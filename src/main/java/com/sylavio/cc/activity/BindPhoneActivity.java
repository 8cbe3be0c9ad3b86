/*
 * Binds a phone number to the account through a voice verification code, with one screen-wide
 * AsyncTask type run in three modes. Tapping send locks the number field, shows a notice and runs
 * mode 1 to request the code; when that succeeds, its result handler starts mode 3, a 60-second
 * countdown shown on the send button, and unlocks the field when it ends. Tapping ok validates
 * both fields and runs mode 2, which binds the number and closes the screen with a result on
 * success. Each task copies the field texts on the UI thread before its background work starts.
 */
package com.sylavio.cc.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

public class BindPhoneActivity extends MyBasicActivity implements View.OnClickListener
{
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);

        setTitle("绑定手机");

        username = ((EditText) findViewById(R.id.username));
        code = ((EditText) findViewById(R.id.code));

        notice_view = ((TextView) findViewById(R.id.notice_view));

        username.addTextChangedListener(new TextWatcher()
        {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count)
            {
                // the send button is enabled once the number is long enough
                if ((s != null) && (s.length() > 10))
                    BindPhoneActivity.this.send.setEnabled(true);
                else
                    BindPhoneActivity.this.send.setEnabled(false);
            }

            public void afterTextChanged(Editable s)
            {
            }
        });
        findViewById(R.id.ok).setOnClickListener(this);
        this.send = ((TextView) findViewById(R.id.send));
        this.send.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v)
    {
        VdsAgent.onClick(this, v);
        switch (v.getId())
        {
            case R.id.send:
                // Send and the number field stay locked until the mode 1 request fails or the mode
                // 3 countdown finishes, so a second request cannot start in between and the number
                // cannot change.
                this.send.setClickable(false);
                this.username.setEnabled(false);
                SpannableString spannableString = new SpannableString(
                        "* 请接听来自000-00000000的语音验证码");
                ForegroundColorSpan span = new ForegroundColorSpan(
                        0xff32b9aa);
                // Colours characters 7 to 18 of the notice, the end index being exclusive.
                spannableString.setSpan(span, 7, 19,
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.notice_view.setText(spannableString);
                new BindTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{1});
                break;
            case R.id.ok:
                // Requires exactly 11 characters here, while the send button already enables at 11
                // or more, so a longer number can request a code but cannot be bound.
                if (username.getText().toString().length() != 11)
                    ToastUtils.showToastAtCenter("请输入手机号");
                else if (code.getText().toString().length() < 4)
                    ToastUtils.showToastAtCenter("请输入验证码");
                else
                    new BindTask().executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{2});
        }
    }

    private EditText code;
    private TextView notice_view;
    private TextView send;
    private EditText username;

    /**
     * Step 1 requests the voice code, step 2 binds the mobile number,
     * step 3 runs the resend countdown.
     */
    private class BindTask extends AsyncTask<Integer, Integer, Boolean>
    {
        /**
         * Copies of the two input fields taken in onPreExecute, so the background step never reads
         * views off the UI thread.
         */
        private String code;
        private String errorMessage = "";
        private String phone;
        /**
         * Set from the first parameter in runStep and read again in onStepResult to pick the UI
         * follow-up for that mode.
         */
        private int step = 1;

        protected Boolean doInBackground(Integer[] params)
        {
            return runStep(params);
        }

        protected void onPostExecute(Boolean aBoolean)
        {
            onStepResult(aBoolean);
        }

        protected void onProgressUpdate(Integer[] values)
        {
            updateCountdown(values);
        }

        protected void onPreExecute()
        {
            super.onPreExecute();
            this.phone = username.getText().toString();
            this.code = BindPhoneActivity.this.code.getText().toString();
        }

        protected Boolean runStep(Integer[] params)
        {
            // Only the first element is read, and any value other than 1, 2 or 3 falls through to
            // return true.
            step = params[0];
            switch (step)
            {
                case 1:
                    try
                    {
                        ApiClient.sendRegVoiceCode(phone);
                    } catch (ToastException e)
                    {
                        errorMessage = e.getMessage();
                        // Returning false makes onStepResult show errorMessage and, for mode 1,
                        // unlock send and the number field.
                        return false;
                    }
                    break;
                case 2:
                    try
                    {
                        ApiClient.bindMobile(phone, code);
                    } catch (ToastException e)
                    {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                case 3:
                    // Counts 59 down to 0 with a one-second sleep before each publish, so the
                    // button shows 59 after one second and 0 after about 60. An interrupted sleep
                    // skips that tick's publish, but i still decrements, so the loop always ends.
                    int i = 59;
                    while (i >= 0)
                    {
                        try
                        {
                            Thread.sleep(1000L);
                            publishProgress(new Integer[]{Integer.valueOf(i)});
                        } catch (InterruptedException ignored)
                        {
                        }
                        i -= 1;
                    }
                    break;
            }
            return true;
        }

        protected void updateCountdown(Integer[] values)
        {
            // Runs on the UI thread and replaces the button label with the remaining seconds.
            BindPhoneActivity.this.send.setText(" " + values[0] + " ");
        }

        protected void onStepResult(Boolean aBoolean)
        {
            switch (step)
            {
                case 1:
                    if (aBoolean)
                        new BindTask().executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, new Integer[]{3});
                    else
                    {
                        BindPhoneActivity.this.send.setClickable(true);
                        BindPhoneActivity.this.username.setEnabled(true);
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                case 2:
                    if (aBoolean)
                    {
                        MobclickAgent.onEvent(MyApp.getContext(), "26bind_mobile");
                        ToastUtils.showToastAtCenter("绑定成功");
                        // -1 equals Activity.RESULT_OK, telling the caller the binding succeeded.
                        BindPhoneActivity.this.setResult(-1);
                        BindPhoneActivity.this.finish();
                    } else
                        ToastUtils.showToastAtCenter(errorMessage);
                    break;
                case 3:
                    // Undoes the lock set when send was tapped and restores the button label once
                    // the countdown has reached 0.
                    BindPhoneActivity.this.send.setClickable(true);
                    BindPhoneActivity.this.username.setEnabled(true);
                    BindPhoneActivity.this.send.setText("获取验证码");
                    break;
            }
            super.onPostExecute(aBoolean);
        }
    }
}
