/*
 * Lists the ways to withdraw money. Each time the view is built it calls "my/selectDraw" and uses
 * the response to show or hide the WeChat entry, its divider and an explanation text. The same
 * response fills username, usable_rebate and jumpType. onClick reads these later to decide whether
 * the WeChat entry opens Withdrawal2Fragment or Withdrawal3Fragment, and it passes the values on
 * as arguments. The record entry opens DrawRecordFragment. Every screen opened here is added
 * inside R.id.content_withdrawals on top of this one and pushed on the back stack, so Back returns
 * to this list.
 */
package com.sylavio.cc.activity.withdrawals;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.withdrawals.wechat.Withdrawal2Fragment;
import com.sylavio.cc.activity.withdrawals.wechat.Withdrawal3Fragment;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.AmountInfo;
import com.sylavio.cc.util.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Title:提现功能
 */
@Instrumented
public class WithdrawalsFragment extends Fragment implements View.OnClickListener
{
	private RelativeLayout WeChatView; //第一个Item布置的微信
	private RelativeLayout WeChatRecordView; //提现记录布置的微信
	private RelativeLayout rl_anew;
	private View divider;

	private TextView explain_way_text;
	private TextView draw_way; //提现方式
	private TextView tv_anew; //重新
	private ProgressDialog dialog;

	private DrawRecordFragment drawRecordFragment;
	private Withdrawal3Fragment withdrawal3Fragment;
	private Withdrawal2Fragment mWithdrawal2Fragment;
	/**
	 * 1 opens the binding screen and 2 opens the withdrawal screen. It stays 1 until a response
	 * with a non-empty username arrives.
	 */
	private int jumpType = 1; //判断跳转到哪里,默认是到绑定界面

	/**
	 * Both values are copied from the last response and forwarded in the next screen's argument
	 * Bundle; until a response arrives they stay null and 0.
	 */
	private String username = null; //绑定的微信名称
	private double usable_rebate = 0;

	/**
	 * The response is kept in reused fields: label holds "wx", code the username, amount
	 * usable_rebate and unit the explanation text.
	 */
	AmountInfo mWxBean;


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is WithdrawalActivity; any other host throws
		// ClassCastException here.
		if (getActivity() != null)
			((WithdrawalActivity) getActivity()).setTitle("选择提现方式");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_withdrawals, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		// Data is fetched on every view creation, so a restored view shows WeChatView again.
		requestData();
	}

	/**
	 * The WeChat entry, its divider and rl_anew start hidden, so before the response arrives only
	 * the record entry can be tapped.
	 */
	private void initView(View view)
	{
		WeChatView = (RelativeLayout) view.findViewById(R.id.WeChatView);
		rl_anew = (RelativeLayout) view.findViewById(R.id.rl_anew);
		//默认不展示
		rl_anew.setVisibility(View.GONE);
		WeChatView.setVisibility(View.GONE);
		WeChatView.setOnClickListener(this);
		divider = view.findViewById(R.id.divider);
		divider.setVisibility(View.GONE);

		//底部布置中
		WeChatRecordView = (RelativeLayout) view.findViewById(R.id.WeChatRecordView);
		WeChatRecordView.setOnClickListener(this);


		explain_way_text = (TextView) view.findViewById(R.id.explain_way_text);
		draw_way = (TextView) view.findViewById(R.id.draw_way);
		tv_anew = (TextView) view.findViewById(R.id.tv_anew);
		tv_anew.setOnClickListener(this);
	}

	private void requestData()
	{
		// getActivity() and getResources() below need an attached fragment, so a detached one
		// sends no request.
		if (!isAdded()) return;
		// The dialog is kept in a field so that onFinish can dismiss it and clear it.
		dialog = ProgressDialog.show(getActivity(), "",
				"", true, null, getResources().getColor(R.color.appbg));

		ApiRequest.sendRequest("my/selectDraw", null, new ApiResponseHandler()
		{
			@Override
			public void onJsonData(JSONObject jsonData)
			{
				// The reply can arrive after the user has left this screen; the check keeps it
				// from touching views of a detached fragment.
				if (!isAdded()) return;
				//微信
				mWxBean = new AmountInfo();
				mWxBean.label = jsonData.optString("wx");
				mWxBean.code = jsonData.optString("username");
				// optString gives "" for a missing key, so a response without a username sets
				// jumpType 1 (bind). A username such as "abc" sets jumpType 2 (withdraw).
				username = mWxBean.code;
				//判断切到哪个界面
				if ("".equals(username))
				{
					jumpType = 1;
				} else
					jumpType = 2;
				// optDouble yields NaN when the key is absent, and that value is stored and
				// forwarded as it is.
				mWxBean.amount =
						jsonData.optDouble("usable_rebate");
				usable_rebate = mWxBean.amount;
				String explain_way = jsonData.optString("explain");
				mWxBean.unit = explain_way;

				LogUtils.logDebug("==================usable_rebate" + usable_rebate + "====username" + username);
				//显示微信条目
				if ("on".equals(mWxBean.label))
				{
					WeChatView.setVisibility(View.VISIBLE);
					divider.setVisibility(View.VISIBLE);
				} else
				{
					WeChatView.setVisibility(View.GONE);
					divider.setVisibility(View.GONE);
				}
				// An empty explanation hides both the heading and the text.
				if (mWxBean.unit != null && mWxBean.unit.length() > 0)
				{
					explain_way_text.setVisibility(View.VISIBLE);
					draw_way.setVisibility(View.VISIBLE);
					//设置提示内容
					explain_way_text.setText(mWxBean.unit);
				} else
				{
					explain_way_text.setVisibility(View.GONE);
					draw_way.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure()
			{
				super.onFailure();
			}

			@Override
			public void onFinish()
			{
				// Setting the field to null after dismiss keeps a later call from dismissing the
				// same dialog again.
				if (dialog != null)
				{
					dialog.dismiss();
					dialog = null;
				}
			}
		});
	}

	@Override
	@Instrumented
	public void onClick(View view)
	{
		VdsAgent.onClick(this, view);
		// One transaction is begun for each click and handed to the chosen jump method, which
		// commits it. A view id with no matching case leaves the transaction uncommitted.
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (view.getId())
		{
			case R.id.WeChatView:
				//统计点击微信
				MobclickAgent.onEvent(getActivity(), "i_cash_weixin");
				//判断是到提现里面还是绑定
				if (jumpType == 2)
				{
					JumpToWithdrawal(transaction);
					LogUtils.logDebug("============================跳转到提现界面");
				} else
				{
					JumpToBound(transaction);
					LogUtils.logDebug("============================跳转到绑定界面");
				}
				break;
			case R.id.WeChatRecordView:
				//统计点击提现记录
				MobclickAgent.onEvent(getActivity(), "i_cash_cashlist");
				JumpToDrawRecord(transaction);
				break;
		}
	}

	private void JumpToDrawRecord(FragmentTransaction transaction)
	{
		drawRecordFragment = new DrawRecordFragment();
		// add keeps this fragment underneath, and addToBackStack lets Back pop the new screen and
		// show this list again.
		transaction.add(R.id.content_withdrawals, drawRecordFragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
				.addToBackStack("record");
		transaction.commitAllowingStateLoss();
	}

	private void JumpToBound(FragmentTransaction transaction)
	{
		// Only the balance is passed, because no name is bound on this path.
		mWithdrawal2Fragment = new Withdrawal2Fragment();
		transaction.add(R.id.content_withdrawals, mWithdrawal2Fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack("draw");
		Bundle bundle = new Bundle();
		bundle.putDouble("usable_rebate", usable_rebate);
		mWithdrawal2Fragment.setArguments(bundle);

		// Unlike the other two jumps, commit() here throws IllegalStateException if the activity
		// has already saved its state.
		transaction.commit();
	}

	private void JumpToWithdrawal(FragmentTransaction transaction)
	{

		withdrawal3Fragment = new Withdrawal3Fragment();

		transaction.add(R.id.content_withdrawals, withdrawal3Fragment)
				.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).addToBackStack("draw");
		Bundle bundle = new Bundle();
		// The withdrawal screen gets both the bound name and the balance read from the last
		// response.
		bundle.putString("username", username);
		bundle.putDouble("usable_rebate", usable_rebate);
		withdrawal3Fragment.setArguments(bundle);

		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// These overrides forward each lifecycle and visibility change to the analytics agent
		// after the framework call.
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}

}
