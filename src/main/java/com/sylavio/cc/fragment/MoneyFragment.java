/*
 * Shows one user's coin records, split into all, income or spending by the mode int, in a list
 * that pages forward with pull-up. getFragment stores the mode in the arguments and onCreate reads
 * it back. onActivityCreated wires the list and starts the first load. loadContent is the only
 * path to the server, and its queryTime value tells the callback whether to replace the list or
 * append to it. The callback also updates the signed-in user's integral and asks the host
 * MoneyActivity to redraw its total.
 */
package com.sylavio.cc.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.MoneyActivity;
import com.sylavio.cc.adapter.MoneyAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.GoldRecord;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyFragment extends Fragment {
	
	/** 全部 */
	public static final int ALL = 0;
	/** 收入 */
	public static final int INCOME = 1;
	/** 消费 */
	public static final int EXPEND = 2;

	/**
	 * Holds the filter that is sent as the "type" request parameter; it falls back to ALL when no
	 * arguments were supplied.
	 */
	private int mode = ALL;
	private PullToRefreshListView mRefreshableView;
	private ArrayList<GoldRecord> listData = new ArrayList<GoldRecord>();
	private MoneyAdapter adapter;
	private ProgressDialog progressDialog;
	
	/**
	 * Factory that passes the mode through the arguments Bundle, so the fragment gets it back in
	 * onCreate.
	 */
	public static Fragment getFragment(int mode) {
		Fragment f = new MoneyFragment();
		Bundle b = new Bundle();
		b.putInt("mode", mode);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			mode = args.getInt("mode", ALL);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with no parent, so layout params from the container are not applied
		// to the root.
		View root = inflater.inflate(R.layout.fragment_money, null);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mRefreshableView = (PullToRefreshListView) getView().findViewById(R.id.mListView);
		mRefreshableView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The list starts in pull-up-only mode, and this handler sets that mode again
				// after a refresh. Pull-down is only reached if another mode is set, as
				// loadContent's empty branch does with DISABLED.
				mRefreshableView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				mRefreshableView.resetFootView(mRefreshableView.getRefreshableView());
				// A queryTime of 0 marks a user refresh: the callback shows a toast and clears the
				// list before adding the new records.
				loadContent(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Paging cursor: the next request asks for records after the createTime of the last
				// loaded record, and the new page is appended.
				if (listData.size() > 0 && ApiClient.currentUser != null) {
					// 加载更多
					loadContent(Long.parseLong(listData.get(listData.size() - 1).createTime));
				} else {
					// With nothing loaded, or no signed-in user, there is no cursor to page from,
					// so the pull just ends.
					mRefreshableView.onRefreshComplete();
				}
			}

		});
		mRefreshableView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		final ListView mListView = mRefreshableView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				// Only rows whose R.string.tag1 tag holds an ActivityBean open DetailActivity;
				// taps on any other row do nothing.
				Object obj = view.getTag(R.string.tag1);
				if (obj instanceof ActivityBean) {
					Intent intent = new Intent(getActivity(), DetailActivity.class);
					intent.putExtra("item", (ActivityBean) obj);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			}
		});
		adapter = new MoneyAdapter(getActivity(), listData);
		mListView.setAdapter(adapter);
		if (mode == ALL) {
			// The blocking progress dialog is shown only for the ALL tab; onFinish dismisses it if
			// it exists.
			progressDialog = ProgressDialog.show(getActivity(), "", "", true, null, getResources().getColor(R.color.appbg));
		}

		// -1 marks the first load: the server gets query_time 0, and the callback clears the list
		// but shows no toast.
		loadContent(-1);
	}

	private void loadContent(final long queryTime) {
		CustomRequestParams param = new CustomRequestParams();
		// Example: -1 and 0 both send 0, while a pull-up after a record with createTime 1500 sends
		// 1500 and the results are appended.
		param.put("query_time", queryTime == -1 ? 0 : queryTime);
		param.put("type", mode);
		param.put("is_detail", "1");
		ApiClient.request(ApiUrls.MONEY_DETAIL, param, new ResponseCallback() {
			
			@Override
			public void onSuccess(JSONObject ret) {
				if (queryTime == 0)
					ToastUtils.showToastAtCenter("数据刷新完成");

				// The toast above is shown even if the fragment has been detached; the list work
				// below is not.
				if (!isAdded())
					return;

				if (null == ApiClient.currentUser) {
					ToastUtils.showToastAtCenter("JSON解析错误");
					return;
				}
				// 解析信息
				ApiClient.currentUser.integral = ret.optInt("allGloden", 0);
				LogUtils.logDebug("money=>"+ApiClient.currentUser.integral);
				// 解析列表
				JSONArray array = ret.optJSONArray("list");
				List<GoldRecord> list = new ArrayList<GoldRecord>();
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					GoldRecord mr = new GoldRecord(obj);
					list.add(mr);
				}
				if (!list.isEmpty()) {
					if (queryTime == -1 || queryTime == 0)
						listData.clear();
					listData.addAll(list);
					adapter.notifyDataSetChanged();
					if (isAdded()) {
						((MoneyActivity) getActivity()).setMoney();
					}
				} else {
					// An empty response shows the no-data footer and turns pulling off, so paging
					// stops for good after the last page, and an empty first load also locks the
					// list.
					mRefreshableView.noDataView(mRefreshableView.getRefreshableView());
					mRefreshableView.setMode(PullToRefreshBase.Mode.DISABLED);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, so the pull indicator and the dialog are
				// always cleared.
				if (isAdded() && mRefreshableView != null)
					mRefreshableView.onRefreshComplete();
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			}
		});
	}


}
