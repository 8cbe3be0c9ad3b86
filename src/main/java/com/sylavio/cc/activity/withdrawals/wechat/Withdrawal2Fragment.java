/*
 * Collects a WeChat account name and a verification code, checks them with the server, and on
 * success opens Withdrawal3Fragment with the name and the withdrawable rebate amount. The amount
 * arrives in the fragment arguments under "usable_rebate" and is passed on unchanged. Text
 * watchers on both fields keep the submit button enabled only while the name is non-empty and the
 * code is longer than three characters. They also show or hide each field's clear button. A click
 * on submit starts WithdrawTask, and its result decides between moving to the next screen and
 * showing the server's error toast.
 */
package com.sylavio.cc.activity.withdrawals.wechat;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.withdrawals.WithdrawalActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastException;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class Withdrawal2Fragment extends Fragment implements View.OnClickListener {
    private Button btn_withdraw;
    private EditText safe_code;
    private EditText user_name;
    /**
     * Withdrawable rebate read from the arguments; it stays 0 when no arguments were given and is
     * forwarded to the next screen as is.
     */
    private double usable_rebate = 0;
    private View actionbar_inputcode_clear;
    private View actionbar_inputname_clear;
    /**
     * Lengths cached by the text watchers, so withdraw() can re-check the enable rule without
     * reading the fields again.
     */
    private int codeLength = 0;
    private int nameLength = 0;
    private TextView achieve;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a WithdrawalActivity, otherwise the cast throws ClassCastException; the
        // null check only covers a fragment that is not attached.
        if (getActivity() != null) ((WithdrawalActivity) getActivity()).setTitle(getString(R.string.wxdraw));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Bundle.getDouble yields 0.0 when the key is absent.
            usable_rebate = arguments.getDouble("usable_rebate");//可提现的返利金额
        }
        LogUtils.logDebug("============usable_rebate = " + usable_rebate);
        return inflater.inflate(R.layout.fragment_withdrawals2, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initLinstener dereferences the view fields that
        // initView assigns.
        initView(view);
        initLinstener();
    }

    private void initView(View view) {
        safe_code = (EditText) view.findViewById(R.id.safe_code);
        //微信领取步骤
        achieve = (TextView) view.findViewById(R.id.achieve);
        achieve.setOnClickListener(this);
        //微信号
        user_name = (EditText) view.findViewById(R.id.user_name);
        btn_withdraw = (Button) view.findViewById(R.id.btn_withdraw);
        btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
        btn_withdraw.setOnClickListener(this);
        // Starts disabled because both fields are empty until a watcher sees text.
        btn_withdraw.setEnabled(false); // 默认不可点击
        btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
        //清除按钮
        actionbar_inputcode_clear = view.findViewById(R.id.actionbar_inputcode_clear);
        actionbar_inputname_clear = view.findViewById(R.id.actionbar_inputname_clear);
        actionbar_inputcode_clear.setOnClickListener(this);
        actionbar_inputname_clear.setOnClickListener(this);
    }

    private void initLinstener() {
        safe_code.addTextChangedListener(new TextWatcher() { // 验证码输入
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 显示隐藏 清除input input 按钮
                if (s.length() == 0) {
                    actionbar_inputcode_clear.setVisibility(View.GONE);
                } else {
                    actionbar_inputcode_clear.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s already holds the new text here, so codeLength matches the field after the
                // edit; the enable rule below takes the name length from the other field. Example:
                // code "123" with name "abc" stays disabled, and typing a fourth digit enables the
                // button.
                codeLength = s.length();
                // 当输入内容不为空时，设置按钮可点击
                if (user_name.getText().length() <= 0 || s.length() <= 3) {
                    btn_withdraw.setEnabled(false);
                    btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                } else {
                    btn_withdraw.setEnabled(true);
                    btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg);
                }
            }
        });
        safe_code.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus always hides the clear button; gaining focus shows it only when the
                // field already has text, so an empty focused field shows none.
                if (!hasFocus) {
                    actionbar_inputcode_clear.setVisibility(View.GONE);
                } else if (safe_code.getText().length() != 0) {
                    actionbar_inputcode_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        user_name.addTextChangedListener(new TextWatcher() {// 微信号输入

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Mirror of the code watcher's rule from the name side, needed because an edit in
                // either field can cross the threshold; e.g. with code "12345", erasing the last
                // name character disables the button.
                nameLength = s.length();
                // 当输入内容不为空时，设置按钮可点击
                if (safe_code.getText().length() <= 3 || s.length() <= 0) {
                    btn_withdraw.setEnabled(false);
                    btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg_normal);
                } else {
                    btn_withdraw.setEnabled(true);
                    btn_withdraw.setBackgroundResource(R.mipmap.login_rebate_bg);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 显示隐藏 清除input input 按钮
                if (s.length() == 0) {
                    actionbar_inputname_clear.setVisibility(View.GONE);
                } else {
                    actionbar_inputname_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        user_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    actionbar_inputname_clear.setVisibility(View.GONE);
                } else if (user_name.getText().length() != 0) {
                    actionbar_inputname_clear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void withdraw() {
        // Recomputes the enabled state from the cached lengths with the same rule as the watchers:
        // code longer than 3 characters and a non-empty name.
        if (codeLength <= 3 || nameLength <= 0) {
            btn_withdraw.setEnabled(false);
        } else {
            btn_withdraw.setEnabled(true);
        }
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        new WithdrawTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to VdsAgent before dispatching on the view id.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_withdraw:
                withdraw();
                break;
            case R.id.achieve:
                JumpToLeadwx();// 引导微信
                break;
            case R.id.actionbar_inputcode_clear:
                // Setting empty text fires the code watcher, which disables the submit button and
                // hides this clear button.
                safe_code.setText("");
                break;
            case R.id.actionbar_inputname_clear:
                // Clearing fires the name watcher the same way: the button is disabled and the
                // clear button is hidden.
                user_name.setText("");
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    user_name.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    user_name.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
        }
    }

    private void JumpToWithdrawal(String username) {
        // Adds Withdrawal3Fragment over this one rather than replacing it and puts it on the back
        // stack, so Back returns to this form with its input intact.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Withdrawal3Fragment fragment = new Withdrawal3Fragment();
        ft.add(R.id.content_withdrawals, fragment).setTransition(
                FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("record");
        Bundle bundle = new Bundle();
        // These keys must match what Withdrawal3Fragment reads: "username" and "usable_rebate".
        bundle.putString("username", username);

        bundle.putDouble("usable_rebate", usable_rebate);
        fragment.setArguments(bundle);
        // commitAllowingStateLoss lets the transaction run even if the task finishes after the
        // activity saved its state, where commit() would throw; such a transaction is not restored
        // after the activity is recreated.
        ft.commitAllowingStateLoss();
        CommerceHelper.hideActivityKeyboard(getActivity());
        LogUtils.logDebug("==============usable_rebate = " + usable_rebate + "username = " + username);
    }

    private void JumpToLeadwx() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Opens LeadWxFragment the same way, on the same container and under the same back-stack
        // name, without arguments.
        Fragment f = new LeadWxFragment();
        ft.add(R.id.content_withdrawals, f);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack("record");
        ft.commitAllowingStateLoss();
        CommerceHelper.hideActivityKeyboard(getActivity());
        LogUtils.logDebug("==============usable_rebate = " + usable_rebate + "username = 2131624148");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden-state change to VdsAgent after the framework call, as the pause,
        // resume and visibility-hint overrides below do for their events.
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
     * Runs the WeChat code check off the UI thread; a true result means ApiClient.checkWxCode
     * returned without throwing a ToastException.
     */
    private class WithdrawTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;
        private String errorMessage = "";
        private String code;
        private String name;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The field text is read here on the UI thread, because doInBackground runs on a
            // worker thread and must not touch the views.
            code = safe_code.getText().toString();
            name = user_name.getText().toString();
            dialog = ProgressDialog.show(getActivity(), "", "", true, null, 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Only a ToastException becomes a false result, with its message kept for the
                // toast; any other exception is not caught here.
                ApiClient.checkWxCode(code, name);
            } catch (ToastException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onSubmitResult(result);
            super.onPostExecute(result);
        }

        protected void onSubmitResult(Boolean result) {
            // 如果不摧毁，会在window中泄露
            if (dialog != null) {
                dialog.dismiss();
            }
            // The dialog is dismissed before either branch; on success, the isAdded check skips
            // navigation if the fragment was detached while the request ran.
            if (result) {
                // 验证成功，跳转到微信提现fragment进行提现
                if (isAdded()) {
                    JumpToWithdrawal(name);
                }
            } else {
                // 验证失败
                CustomToast.showIconToast(getActivity(), errorMessage, R.mipmap.toast_icon_fail);
            }
        }

    }
}
