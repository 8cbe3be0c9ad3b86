/*
 * Shows a grid of sellers loaded from the FASTFOOD_SELLERS endpoint, in two columns when the
 * launching intent's "type" extra is 1 and in three otherwise. onCreate builds the grid around the
 * sellers list, starts the request and then shows a loading dialog. The response handler dismisses
 * the dialog and passes the response's "goods" array to appendSellers, which adds to the shared
 * list and refreshes the adapter.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sylavio.cc.activity.base.BaseActivity;
import com.sylavio.cc.adapter.base.CommonAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrl;
import com.sylavio.cc.dialog.LoadingDialog;
import com.sylavio.cc.model.SellerBean;
import com.sylavio.dayli.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FastfoodCouponActivity extends BaseActivity {

	/**
	 * The grid's adapter holds this same list, so appending here and calling refresh is enough to
	 * show new sellers.
	 */
	private List<SellerBean> sellers = new ArrayList<SellerBean>();

	private GridView gridView;

	/**
	 * 类型：1 时两列显示，否则三列
	 */
	private int type = 0;

	/**
	 * Assigned only after the request has started, so dismissLoading checks for null before
	 * touching it.
	 */
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			type = getIntent().getIntExtra("type", 0);
		}
		View view = View.inflate(this, R.layout.activity_fastfood, null);
		gridView = (GridView) view.findViewById(R.id.cpcategoryTypeGridView);
		if (type == 1)
		gridView.setNumColumns(2);
		else gridView.setNumColumns(3);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
			
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return true;
			}
		});
		// The adapter gets the sellers list itself rather than a copy of its contents, which is
		// why appendSellers never hands it new data.
		gridView.setAdapter(new CommonAdapter<SellerBean>(this, sellers,
				R.layout.layout_griditem) {
		});
		setBodyView(view, 0xFFF1F1F1);
		setTitleText("快餐优惠券");

		// The argument is true, so a successful response is always appended.
		loadSellers(true);

		loadingDialog = LoadingDialog.show(this,
				"载入中...");

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		super.onDestroy();
	}

	/**
	 * Called from both request callbacks and from onDestroy, so it must cope with a dialog that is
	 * null or already dismissed.
	 */
	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void loadSellers(final boolean clean) {
		ApiClient.request(ApiUrl.FASTFOOD_SELLERS, null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						dismissLoading();
						// A null response, or a call with clean false, leaves the grid unchanged.
						if (clean && response != null) {
							appendSellers(response.optJSONArray("goods"));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						dismissLoading();
					}
				});
	}

	private void appendSellers(JSONArray data) {

		// A missing or empty array returns before the adapter refresh, so the grid is not redrawn.
		if (null == data) {
			return;
		}

		int length = data.length();

		if (length == 0) {
			return;
		}

		for (int i = 0; i < length; ++i) {
			// optJSONObject returns null for an element that is not a JSON object, and that null
			// is passed straight to SellerBean.
			JSONObject item = data.optJSONObject(i);
			SellerBean s = new SellerBean(item);
			sellers.add(s);
		}
		((CommonAdapter) gridView
				.getAdapter()).refresh();
	}

}
