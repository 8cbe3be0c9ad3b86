/*
 * Shows a search screen with two tabs, products and coupons, both driven by the keyword in
 * edInput. initView reads the search or brandSearch extra, picks the starting tab and sends the
 * first request. Later requests come from the keyboard search action, the tab clicks and
 * pull-to-load-more. executeSearch pages through product results using the shared page counter and
 * fills activitys, which feeds the sticky-header list; searchCoupse always fetches the first page
 * and replaces listCoupse, which feeds the coupon ListView. isCoupse records the active tab, and
 * lvNodata serves as the empty view for both tabs.
 */
package com.sylavio.cc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.ActivityAdapter;
import com.sylavio.cc.adapter.DailyAdapterNew;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliBeanNew;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.EditTextWatcher;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SearchProductAndCoupseActivity extends MyBasicActivity implements View.OnClickListener {
	private LinearLayout lvTitle;
	private TextView tvCancel;
	private EditText edInput;
	private TextView tvCoupse;
	private ImageView imgInput_clear;
	private RelativeLayout rlSearch;
	private FrameLayout flCoupse;
	private FrameLayout flProduct;
	private TextView tvProduct;
	private View viewCoupse;
	private View viewProduct;
	private XRefreshView xrefresh;
	private StickyListHeadersListView dayliStickyListHeaders;
	private ListView listviewCoupse;
	private Context context;
	private ActivityAdapter listAdapter;
	private String search;
	private String brandSearch;
	private LinearLayout lvNodata;
	private DailyAdapterNew recyclerAdapterNew;

	/**
	 * Number of product pages already received. The request asks for page + 1 and each reply
	 * increments it, so it must be reset to 0 before a new keyword's search to start again from
	 * the first page.
	 */
	private int page = 0;
	/**
	 * Flattened product items from every received page, in display order; the adapter and the
	 * item-click handler both index into it by position.
	 */
	private List<DayliBean> activitys = new ArrayList<>();
	/**
	 * Cleared on every text change, and passed to CommerceHelper.mergeUniqueById together with ids
	 * after each product reply.
	 */
	private List<DayliBean> listData = new ArrayList<>();
	private List<String> ids = new ArrayList<>();
	//优惠券列表
	private List<ActivityBean> listCoupse = new ArrayList<>();
	private MaterialLoadingDialog loadingDialog;
	/**
	 * True while the coupon tab is active; it decides which request the keyboard search action
	 * sends.
	 */
	private boolean isCoupse;
	private TextView tvNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searchproductandcoupse, true);
		initView();
	}

	/**
	 * findById must run first because everything below touches the views. A non-empty search extra
	 * opens the product tab; otherwise the coupon tab opens with brandSearch as the keyword. The
	 * loading dialog shown here is dismissed in the request's onFinish.
	 */
	private void initView() {
		findById();
		context = this;
		loadingDialog = new MaterialLoadingDialog(this);
		Intent intent = getIntent();
		search = intent.getStringExtra("search");
		brandSearch = intent.getStringExtra("brandSearch");
		Listener();
		loadingDialog.show();
		if (!TextUtils.isEmpty(search)) {
			isCoupse = false;
			xrefresh.setPullRefreshEnable(false);
			xrefresh.setPullLoadEnable(true);
			xrefresh.setAutoRefresh(true);
			tvProduct.setTextColor(getResources().getColor(R.color.main_red));
			tvCoupse.setTextColor(getResources().getColor(R.color.black_font));
			viewCoupse.setVisibility(View.GONE);
			viewProduct.setVisibility(View.VISIBLE);
			dayliStickyListHeaders.setVisibility(View.VISIBLE);
			listviewCoupse.setVisibility(View.GONE);
			edInput.setText(search);
			edInput.setSelection(search.length());
			// page is still 0 here, so this requests page 1.
			executeSearch(search, null);
		} else {
			isCoupse = true;
			xrefresh.setPullRefreshEnable(false);
			xrefresh.setPullLoadEnable(true);
			xrefresh.setAutoRefresh(true);
			tvCoupse.setTextColor(getResources().getColor(R.color.main_red));
			tvProduct.setTextColor(getResources().getColor(R.color.black_font));
			viewProduct.setVisibility(View.GONE);
			viewCoupse.setVisibility(View.VISIBLE);
			dayliStickyListHeaders.setVisibility(View.GONE);
			xrefresh.setVisibility(View.GONE);
			edInput.setText(brandSearch);
			edInput.setSelection(brandSearch.length());
			searchCoupse(brandSearch, null);
		}

	}

	private void Listener() {
		xrefresh.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
			@Override
			public void onLoadMore(boolean isSlide) {
				// Pages through the keyword of the last product search.
				executeSearch(SearchProductAndCoupseActivity.this.search, null);
			}
		});
		edInput.addTextChangedListener(new EditTextWatcher(edInput) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				// Any edit empties listData, and the clear button is shown only while there is
				// text.
				listData.clear();
				if (editable.length() == 0)
					imgInput_clear.setVisibility(View.GONE);
				else imgInput_clear.setVisibility(View.VISIBLE);
			}
		});
		edInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				return false;
			}
		});

		edInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// An empty or all-blank keyword only shows a toast. In the product tab, page goes
				// back to 0 so the new keyword starts at page 1 and the first-page branch in
				// executeSearch rebuilds the list.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = edInput.getText().toString().trim();
					if (TextUtils.isEmpty(keyword)) {
						ToastUtils.showToastAtCenter("请输入搜索的关键字！");
					} else {
						if (isCoupse) {
							loadingDialog.show();
							brandSearch = edInput.getText().toString();
							searchCoupse(keyword, null);
						} else {
							loadingDialog.show();
							page = 0;
							executeSearch(keyword, null);
						}
					}
				}
				// Returning false does not consume the action, so the default editor handling
				// still runs.
				return false;
			}
		});

		dayliStickyListHeaders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes activitys directly, the same list handed to DailyAdapterNew,
				// and the click is then recorded through saveAnalysis with the item's id.
				CommerceHelper.openDailyItem(SearchProductAndCoupseActivity.this, activitys.get(position));
				ApiClient.saveAnalysis(SearchProductAndCoupseActivity.this,
						CommerceHelper.createStatRecord("2", activitys.get(position).id, "search", "0"));
			}
		});
		//优惠券列表点击监听
		listviewCoupse.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


				// Opens DetailActivity with the tapped ActivityBean, bringing an existing instance
				// to the front rather than stacking a new one, then records the click with the
				// item's activityId.
				ActivityBean item = listCoupse.get(position);
				Intent i = new Intent(context, DetailActivity.class);
				i.putExtra("item", item);
				i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(i);
				ApiClient.saveAnalysis(context, CommerceHelper.createStatRecord("1", item.activityId, "search", "0"));
			}
		});
	}

	/**
	 * Does nothing for an empty keyword. It stores the keyword in search so that load-more keeps
	 * paging it, then sends page + 1. Without given params it builds them from the keyword;
	 * otherwise it adds the page to the ones passed in.
	 */
	private void executeSearch(final String keyword, CustomRequestParams customRequestParams) {
		if (!TextUtils.isEmpty(keyword)) {
			search = keyword;
			CustomRequestParams params;
			if (customRequestParams == null) {
				params = new CustomRequestParams();
				params.put("keyword", keyword);
			} else {
				params = customRequestParams;
			}

			params.put("page", Integer.toString(page + 1));
			ApiClient.request(ApiUrls.SEARCH_PRODUCTS, params,
					new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							List<DayliBeanNew> list = new ArrayList<DayliBeanNew>();
							JSONArray jsonArray = response.optJSONArray("list");
							// page counts replies. Example: from page 0 the request asks for page
							// 1, this line makes page 1, the list is cleared and a new adapter is
							// set; the next load-more asks for page 2 and only notifies the
							// adapter.
							page++;
							if (null != jsonArray && jsonArray.length() > 0) {
								lvNodata.setVisibility(View.GONE);
								dayliStickyListHeaders.setVisibility(View.VISIBLE);
								xrefresh.setVisibility(View.VISIBLE);
							} else if (page == 1) {
								lvNodata.setVisibility(View.VISIBLE);
								dayliStickyListHeaders.setVisibility(View.GONE);
								xrefresh.setVisibility(View.GONE);
							}
							for (int i = 0; null != jsonArray && i < jsonArray.length(); i++) {
								list.add(new DayliBeanNew(jsonArray.optJSONObject(i)));
							}
							if (page == 1) {
								activitys.clear();
							}
							for (int i = 0; i < list.size(); i++) {
								// Each DayliBeanNew carries its own list of DayliBean, so the
								// product list is the concatenation of those inner lists.
								activitys.addAll(list.get(i).list);

							}
							if (page == 1) {
								recyclerAdapterNew = new DailyAdapterNew(context, activitys, dayliStickyListHeaders);
								dayliStickyListHeaders.setAdapter(recyclerAdapterNew);
							}
							if (page > 1 && null != jsonArray && jsonArray.length() > 0) {
								recyclerAdapterNew.notifyDataSetChanged();
							} else if (page > 1) {
								ToastUtils.showToastAtCenter("已经是最后一页了！");
							}
							// Parses the same "list" array again, this time as DayliBean, and
							// hands it to mergeUniqueById with the field listData, ids and the
							// adapter.
							List<DayliBean> listData = new ArrayList<DayliBean>();
							JSONArray jsonArrays = response.optJSONArray("list");
							for (int i = 0; null != jsonArrays && i < jsonArrays.length(); i++) {
								listData.add(new DayliBean(jsonArrays.optJSONObject(i)));
							}
							CommerceHelper.mergeUniqueById(listData, SearchProductAndCoupseActivity.this.listData, ids,
									recyclerAdapterNew);

						}

						@Override
						public void onFinish() {
							// Dismisses the dialog and stops the load-more footer; the null checks
							// keep this from failing if either is unset.
							if (loadingDialog != null)
								loadingDialog.dismiss();
							if (xrefresh != null)
								xrefresh.stopLoadMore();
						}
					});
		}
	}

	/**
	 * Coupons are fetched only as page 1, with no paging. Unlike executeSearch, it does not store
	 * the keyword; the keyboard search handler saves brandSearch itself.
	 */
	private void searchCoupse(final String keyword, CustomRequestParams customRequestParams) {
		if (!TextUtils.isEmpty(keyword)) {
			CustomRequestParams params;
			if (customRequestParams == null) {
				params = new CustomRequestParams();
				params.put("keyword", keyword);
			} else {
				params = customRequestParams;
			}

			params.put("page", Integer.toString(1));
			ApiClient.request(ApiUrls.SEARCH_COUPONS, params,
					new ResponseCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							JSONArray jsonArrays = response.optJSONArray("list");
							// A non-empty reply shows the coupon list, and an empty one shows
							// lvNodata and hides the product views.
							if (null != jsonArrays && jsonArrays.length() > 0) {
								listviewCoupse.setVisibility(View.VISIBLE);
								lvNodata.setVisibility(View.GONE);
							} else {
								lvNodata.setVisibility(View.VISIBLE);
								dayliStickyListHeaders.setVisibility(View.GONE);
								xrefresh.setVisibility(View.GONE);
							}
							// listCoupse is cleared before each reply is added, so an empty reply
							// leaves no earlier coupons in the list.
							listCoupse.clear();
							for (int i = 0; null != jsonArrays && i < jsonArrays.length(); i++) {
								listCoupse.add(new ActivityBean(jsonArrays.optJSONObject(i)));
							}
							// The adapter is built on the first reply and kept, holding listCoupse
							// itself. Later replies only need notifyDataSetChanged, because the
							// list is refilled in place.
							if (listAdapter == null) {
								listAdapter = new ActivityAdapter(context, listCoupse);
								listviewCoupse.setAdapter(listAdapter);
							} else {
								listAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFinish() {
							if (loadingDialog != null)
								loadingDialog.dismiss();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_cancel:
				// Cancel first empties the input; only a press with an already empty box closes
				// the screen.
				if (edInput.getText().length() > 0) {
					edInput.setText("");
				} else {
					finish();
				}

				break;
			case R.id.img_input_clear:
				edInput.setText("");
				break;

			case R.id.fl_coupse:
				isCoupse = true;
				tvCoupse.setTextColor(getResources().getColor(R.color.main_red));
				tvProduct.setTextColor(getResources().getColor(R.color.black_font));
				viewProduct.setVisibility(View.GONE);
				viewCoupse.setVisibility(View.VISIBLE);
				dayliStickyListHeaders.setVisibility(View.GONE);
				xrefresh.setVisibility(View.GONE);
				// Switching tabs reuses what was already loaded, and only an empty coupon list
				// triggers a fresh coupon search with the current text.
				if (listCoupse != null && listCoupse.size() == 0) {
					listviewCoupse.setVisibility(View.GONE);
					lvNodata.setVisibility(View.VISIBLE);
					searchCoupse(edInput.getText().toString().trim(), null);
				} else {
					listviewCoupse.setVisibility(View.VISIBLE);
					lvNodata.setVisibility(View.GONE);
				}
				tvNo.setText("没有找到相关优惠券去看看商品吧！");
				break;

			case R.id.fl_product:
				isCoupse = false;
				tvProduct.setTextColor(getResources().getColor(R.color.main_red));
				tvCoupse.setTextColor(getResources().getColor(R.color.black_font));
				viewCoupse.setVisibility(View.GONE);
				viewProduct.setVisibility(View.VISIBLE);
				listviewCoupse.setVisibility(View.GONE);
				// Likewise, the product tab searches again only when activitys is empty, resetting
				// page so the reply is treated as the first page.
				if (activitys != null && activitys.size() == 0) {
					lvNodata.setVisibility(View.VISIBLE);
					dayliStickyListHeaders.setVisibility(View.GONE);
					xrefresh.setVisibility(View.GONE);
					page = 0;
					executeSearch(edInput.getText().toString().trim(), null);
				} else {
					lvNodata.setVisibility(View.GONE);
					dayliStickyListHeaders.setVisibility(View.VISIBLE);
					xrefresh.setVisibility(View.VISIBLE);
				}
				tvNo.setText("没有找到相关商品去看看优惠券吧！");
				break;
		}
	}

	/**
	 * Binds every view field and routes clicks on the two tabs and the cancel and clear buttons to
	 * onClick. It must run before any other method touches a view.
	 */
	private void findById() {
		lvTitle = (LinearLayout) findViewById(R.id.lv_title);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCoupse = (TextView) findViewById(R.id.tv_coupse);
		edInput = (EditText) findViewById(R.id.ed_input);
		imgInput_clear = (ImageView) findViewById(R.id.img_input_clear);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		flCoupse = (FrameLayout) findViewById(R.id.fl_coupse);
		flProduct = (FrameLayout) findViewById(R.id.fl_product);
		tvProduct = (TextView) findViewById(R.id.tv_product);
		lvNodata = (LinearLayout) findViewById(R.id.lv_nodata);
		tvNo = (TextView) findViewById(R.id.tv_no);
		flCoupse.setOnClickListener(this);
		flProduct.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		imgInput_clear.setOnClickListener(this);
		viewCoupse = findViewById(R.id.view_coupse);
		viewProduct = findViewById(R.id.view_product);
		xrefresh = (XRefreshView) findViewById(R.id.xrefresh);
		dayliStickyListHeaders = (StickyListHeadersListView) findViewById(R.id.dayliStickyListHeaders);
		listviewCoupse = (ListView) findViewById(R.id.listview_coupse);
	}
}
