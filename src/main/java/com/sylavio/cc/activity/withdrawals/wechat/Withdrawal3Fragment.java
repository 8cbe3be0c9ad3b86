/*
 * Shows the verified WeChat name and the full withdrawable amount as read-only text, and on a
 * button click submits a withdrawal of that whole amount. Both values come from the "username" and
 * "usable_rebate" arguments that Withdrawal2Fragment sets. DrawTask sends the request on a worker
 * thread. On success it shows a toast, refreshes the user info through UserManager and finishes
 * the hosting activity, which closes the whole withdrawal flow; on failure it shows the server's
 * message.
 */
package com.sylavio.cc.activity.withdrawals.wechat;

import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.withdrawals.WithdrawalActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.CustomToast;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.UserManager;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public class Withdrawal3Fragment extends Fragment {
    private TextView check_draw_text, mUserName;
    private Button btn_draw;
    private double usable_rebate = 0;
    private String username = "";
    private ProgressDialog dialog;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requires a WithdrawalActivity host, because the cast throws otherwise.
        if (getActivity() != null) ((WithdrawalActivity) getActivity()).setTitle("微信提现");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            usable_rebate = arguments.getDouble("usable_rebate");//可提现的返利金额
            // getString returns null when the key is missing, which replaces the empty-string
            // default.
            username = arguments.getString("username");
        }
        LogUtils.logDebug("============usable_rebate = " + usable_rebate + "username = " + username);
        return inflater.inflate(R.layout.fragment_withdrawals3, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }


    private void initView(View view) {
        mUserName = (TextView) view.findViewById(R.id.username);//用户名
        mUserName.setText(username);
        // Disabled and not clickable, so the name and the amount are shown but can't be edited.
        mUserName.setEnabled(false);// 不可编辑
        mUserName.setClickable(false);
        check_draw_text = (TextView) view.findViewById(R.id.check_draw_text);
        check_draw_text.setClickable(false);
        check_draw_text.setEnabled(false);
        // The double is concatenated in Java's default form, e.g. 10 shows as "提现金额：10.0" and 12.5
        // as "提现金额：12.5".
        check_draw_text.setText("提现金额：" + usable_rebate);
        btn_draw = (Button) view.findViewById(R.id.btn_draw);
        btn_draw.setBackgroundResource(R.mipmap.login_rebate_bg);
        btn_draw.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // A tap starts a DrawTask only when CommerceHelper.allowClick() returns true;
                // otherwise it is ignored.
                if (CommerceHelper.allowClick()) {
                    withdraw();//微信提现
                }
            }
        });
        // 取消事件拦截
        check_draw_text.setOnClickListener(null);
        mUserName.setOnClickListener(null);
    }

    private void withdraw() {
        // Runs on the thread-pool executor, so the request doesn't wait behind other AsyncTasks on
        // the serial default.
        new DrawTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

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
     * Sends the withdrawal request off the UI thread; true means ApiClient.withdrawWx returned
     * without a ToastException, whose message is otherwise kept for the failure toast.
     */
    private class DrawTask extends AsyncTask<Void, Void, Boolean> {
        private ProgressDialog dialog;
        private String errorMessage = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(getActivity(), "", "", true, null, 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The amount is sent as String.valueOf(usable_rebate), the same text shown on
                // screen, e.g. "10.0"; the full withdrawable amount is always requested.
                ApiClient.withdrawWx(String.valueOf(usable_rebate), username);
            } catch (ToastException e) {
                errorMessage = e.getMessage();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTransferResult(result);
            super.onPostExecute(result);
        }

        protected void onTransferResult(Boolean result) {
            if (dialog != null) {
                dialog.dismiss();
            }
            // isAdded guards getString, which throws on a fragment that is not attached; the
            // user-info refresh runs either way, and finishing only happens while an activity is
            // attached.
            if (result) {
                if (isAdded()) {
                    CustomToast.showIconToast(getActivity(),
                            getString(R.string.drawsuccess), R.mipmap.toast_icon_success);
                }
                UserManager.refreshUserInfo();//刷新用户信息
                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                CustomToast.showDrawableToast(getActivity(), errorMessage, R.mipmap.toast_icon_fail);
            }
        }
    }


}
