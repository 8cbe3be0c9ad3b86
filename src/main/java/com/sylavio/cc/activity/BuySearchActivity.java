/*
 * Runs the "buy" search screen: a four-tab grid (mPositions) picks which suggestions fill the item
 * grid (mPosition_items), which can show categories, hot brands, hot sellers or cached hot
 * keywords. It also keeps a search history, saved as a JSON string array under "buyHistory" in the
 * app preferences. onCreate wires the views, loads the history and starts three server requests
 * that fill the brand, seller and hot-keyword data. Pressing Enter or tapping a suggestion opens
 * SearchProductAndCoupseActivity. A key passed in at launch is instead searched here page by page
 * through executeSearch, which fills the sticky results list and loads more through the
 * XRefreshView footer. The selected tab index is stored as an Integer tag on mPosition_items and
 * is read by add, executeSearch and onClick; page and requesting are shared between executeSearch
 * and its callbacks.
 */
package com.sylavio.cc.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.DailyAdapterNew;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.model.BrandBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliBeanNew;
import com.sylavio.cc.model.SellerNewBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.EditTextWatcher;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Handles clicks, the Enter key in the search box, and item taps from the suggestion grid, the
 * history list and the results list, all through the single listener methods below.
 */
public class BuySearchActivity extends MyBasicActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

	private boolean lastPage;
	private LinearLayout lvSearch;
	private RelativeLayout rlSearch;
	private FrameLayout flCoupse;
	private FrameLayout flProduct;
	private TextView tvCoupse;
	private TextView tvProduct;
	private View viewCoupse;
	private View viewProduct;
	private GridView mPosition_items;
	private GridView mPositions;
	private ListView mHistory;
	private ScrollView searchContent;
	private EditText actionbar_input;
	protected View upTagView;
	private View actionbar_input_clear;

	protected View currentNums;
	protected View upTop;
	protected TextView current_num_tv;
	protected TextView total_num_tv;
	private TextView centerTag;
	private View clearhistory;

	private View find_nothing;
	private XRefreshView xrefresh;
    private StickyListHeadersListView pullRefresh;
    private DailyAdapterNew recyclerAdapterNew;

	/**
	 * Category icons indexed by row position in the category adapter; there are 13 entries, so
	 * R.array.categorys plus the one appended item must not exceed 13 rows, or icons[position]
	 * goes out of range.
	 */
	private int[] icons = new int[]{
			R.mipmap.search_icon_book,
			R.mipmap.search_icon_cloth,
			R.mipmap.search_icon_lipstick,
			R.mipmap.search_icon_camra,
			R.mipmap.search_icon_case,
			R.mipmap.search_icon_computer,
			R.mipmap.search_icon_cook,
			R.mipmap.search_icon_cup,
			R.mipmap.search_icon_baby,
			R.mipmap.search_icon_car,
			R.mipmap.search_icon_basketball,
			R.mipmap.search_icon_plane,
			R.mipmap.search_icon_other
	};

	/**
	 * Results parsed as DayliBean; cleared when a first page is requested and on every text
	 * change, otherwise grown by merging through ids.
	 */
	private List<DayliBean> listData = new ArrayList<>();
    /**
     * Flattened child items of every loaded DayliBeanNew page; this is the list the
     * DailyAdapterNew shows.
     */
    private List<DayliBean> activitys = new ArrayList<>();

	private List<SellerNewBean> sellers = new ArrayList<>();
	private List<BrandBean> brands = new ArrayList<>();
	/**
	 * Most recent key first, mirroring the "buyHistory" preference; the history list adapter is
	 * built over this same list object, so it is only ever cleared and refilled, never replaced.
	 */
	private List<String> historyData = new ArrayList<>();
	private List<String> hotKeys = new ArrayList<>();
	/**
	 * Ids already merged into listData, passed to mergeUniqueById so later pages do not add
	 * repeats.
	 */
	private List<String> ids = new ArrayList<>();
	/**
	 * Count of pages already loaded: a request sends page + 1 and the success callback increments
	 * it, so page 0 sends "1" and becomes 1.
	 */
	private int page = 0;
	private String mSearchkey = null;

	private ListAdapter categoryAdapter;
	private ListAdapter brandAdapter;
	private ListAdapter sellerAdapter;
	private ListAdapter hotKeyAdapter;
	/**
	 * True when the latest response held at least one row.
	 */
	protected boolean canloadMore = false;
	/**
	 * Blocks a second executeSearch while one is in flight; cleared in onFinish.
	 */
	private boolean requesting = false;
	/**
	 * Shown only when the screen opens with a key to search; dismissed and set back to null when
	 * that request finishes.
	 */
	ProgressDialog dialog;


	/**
	 * The "seachkey" extra name must match the one read in onCreate.
	 */
	public static void open(Activity activity, String seachkey) {
		Intent intent = new Intent(activity, BuySearchActivity.class);
		intent.putExtra("seachkey", seachkey);
		activity.startActivity(intent);
	}

	/**
	 * Saving the current key lets a recreated activity run the same search again in onCreate.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("seachkey", mSearchkey);
	}

	/**
	 * Created in onCreate and dismissed when each search request finishes.
	 */
	private MaterialLoadingDialog loadingDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new MaterialLoadingDialog(BuySearchActivity.this);

		// get the activity parameters
		mSearchkey = getIntent().getStringExtra("seachkey");

		// A saved key takes precedence over the launch extra, so after recreation the last
		// searched key is used.
		if (savedInstanceState != null && savedInstanceState.containsKey("seachkey")) {
			mSearchkey = savedInstanceState.getString("seachkey", null);
		}

		// Keeps the soft keyboard closed when a search will run immediately.
		if (!TextUtils.isEmpty(mSearchkey)) {
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}

		setContentView(R.layout.fragment_buysearch, true);
		// Must run before the adapters and listeners below, because it binds every view field they
		// use.
		initView();



		// Each history row's remove button carries the row text as its tag; onClick's
		// history_remove case passes that tag to remove().
		AbsBaseAdapter<String> historyAdapter = new AbsBaseAdapter<String>(this, historyData, R.layout.adapter_history) {
			@Override
			protected boolean onItemAdapter(ViewHolder holder, String item, int position) {
				ImageView remove = holder.findView(R.id.history_remove);
				holder.setText(R.id.history_title, item);
				remove.setTag(item);
				remove.setOnClickListener(BuySearchActivity.this);
				return false;
			}
		};
		mHistory.setAdapter(historyAdapter);

		final List<String> cats = Arrays.asList(getResources().getStringArray(R.array.buytypes));
		// The adapter shows a row's footer only when its text equals this tag, so the first tab
		// starts highlighted; the tab click handler replaces the tag with the clicked row's stored
		// tag.
		mPositions.setTag(cats.get(0));
		mPositions.setAdapter(new AbsBaseAdapter<String>(this, cats, R.layout.adapter_positions) {
			@Override
			protected boolean onItemAdapter(ViewHolder holder, String item, int position) {
				TextView textView = holder.getTextView(R.id.searchkey);
				textView.setText(item);
				holder.findView(R.id.footer).setVisibility(item.equals(mPositions.getTag()) ? View.VISIBLE : View.INVISIBLE);
                Drawable d = null;
				// Only the first four tabs get an icon; any later position returns before a
				// drawable is set.
				switch (position) {
					case 0: {
						d = BuySearchActivity.this.getResources().getDrawable(R.mipmap.search_tab_classify);
						break;
					}
					case 1: {
						d = BuySearchActivity.this.getResources().getDrawable(R.mipmap.search_tab_brand);
						break;
					}
					case 2: {
						d = BuySearchActivity.this.getResources().getDrawable(R.mipmap.search_tab_shop);
						break;
					}
					case 3: {
						d = BuySearchActivity.this.getResources().getDrawable(R.mipmap.search_tab_hot);
						break;
					}

					default:
						return false;
				}
				// setCompoundDrawables draws nothing sensible without bounds, so they are set to
				// the drawable's own size first.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				textView.setCompoundDrawables(null, d, null, null);
				return false;
			}
		});

		// Load-more searches the current key again with null params, so the keyword is rebuilt and
		// page carries on from the last loaded page.
		xrefresh.setXRefreshViewListener(new XRefreshView.XRefreshListener() {
			@Override
			public void onLoadMore(boolean isSilence) {
				executeSearch(mSearchkey, null);
			}
		});

		pullRefresh.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The back-to-top marker appears once the first visible row index exceeds the
                // visible row count, e.g. with 8 rows on screen it shows from row 9.
                upTagView.setVisibility(firstVisibleItem > visibleItemCount ? View.VISIBLE : View.GONE);
			}
		});

		// History is loaded first and then tab 0 is selected, which hides it again; history
		// becomes visible only on the hot-key tab or after a search.
		loadLocalHistory();

		resetPositions(0);

		// These three requests run independently; each callback refreshes its adapter only if that
		// tab is showing at the time.
		requestForHotBrand();
		requestForHotSeller();
		requestForHotkey();

		if (!TextUtils.isEmpty(mSearchkey)) {
			// Setting the text fires the text watcher, which clears listData and shows the
			// suggestion pane before executeSearch runs.
			actionbar_input.setText(mSearchkey);
			actionbar_input_clear.setVisibility(View.VISIBLE);
			dialog = ProgressDialog.show(this, "", "", true, null,
					getResources().getColor(R.color.appbg));
			executeSearch(mSearchkey, null);
		}
	}

	private void initView() {
		lvSearch = (LinearLayout) findViewById(R.id.lv_search);
		rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
		flCoupse = (FrameLayout) findViewById(R.id.fl_coupse);
		flProduct = (FrameLayout) findViewById(R.id.fl_product);
		tvCoupse = (TextView) findViewById(R.id.tv_coupse);
		tvProduct = (TextView) findViewById(R.id.tv_product);
		viewCoupse = findViewById(R.id.view_coupse);
		viewProduct = findViewById(R.id.view_product);
		// The two frames act as a pair of tabs whose highlight is toggled in onClick.
		flCoupse.setOnClickListener(this);
		flProduct.setOnClickListener(this);
		mHistory = (ListView) findViewById(R.id.mHistory);
		mPosition_items = (GridView) findViewById(R.id.mPosition_items);
		mPositions = (GridView) findViewById(R.id.mGridView_0);
		searchContent = (ScrollView) findViewById(R.id.searchcontent);
		actionbar_input = (EditText) findViewById(R.id.actionbar_input);
		actionbar_input_clear = findViewById(R.id.actionbar_input_clear);
		currentNums = findViewById(R.id.currentNums);
        currentNums.setVisibility(View.GONE);
		upTop = findViewById(R.id.upTop);
		upTagView = findViewById(R.id.upTagView);
		current_num_tv = (TextView) findViewById(R.id.current_num);
		total_num_tv = (TextView) findViewById(R.id.total_num);
		centerTag = (TextView) findViewById(R.id.historytag);
		clearhistory = findViewById(R.id.clearhistory);

		find_nothing = findViewById(R.id.find_nothing);
		xrefresh = (XRefreshView) findViewById(R.id.xrefresh);
        pullRefresh = (StickyListHeadersListView) findViewById(R.id.dayliStickyListHeaders);

        mPosition_items.setOnItemClickListener(this);
		mHistory.setOnItemClickListener(this);
		upTop.setOnClickListener(this);
		findViewById(R.id.actionbar_back).setOnClickListener(this);
		findViewById(R.id.actionbar_cancel).setOnClickListener(this);
		clearhistory.setOnClickListener(this);
		actionbar_input_clear.setOnClickListener(this);
		actionbar_input.setOnKeyListener(this);
        pullRefresh.setOnItemClickListener(this);

        // Pull-to-refresh is off and load-more is on; more pages come through the onLoadMore
        // listener set in onCreate.
        xrefresh.setPullRefreshEnable(false);
        xrefresh.setPullLoadEnable(true);
        xrefresh.setAutoRefresh(true);

		// Any edit drops the current results and returns to the suggestion pane; the clear button
		// shows only while there is text.
		actionbar_input.addTextChangedListener(new EditTextWatcher(actionbar_input) {

			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				listData.clear();
				xrefresh.setVisibility(View.GONE);
				searchContent.setVisibility(View.VISIBLE);

				if (s.length() == 0) {
					actionbar_input_clear.setVisibility(View.GONE);
				} else {
					actionbar_input_clear.setVisibility(View.VISIBLE);
				}
			}
		});

		// Returning false leaves editor actions to default handling; Enter is handled in onKey
		// instead.
		actionbar_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				return false;
			}
		});


		// Stores the clicked row's tag on the tab grid so the adapter's footer check highlights
		// that tab, redraws the tabs, then swaps the item grid with resetPositions.
		mPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CommerceHelper.hideKeyboard(BuySearchActivity.this, actionbar_input);
				parent.setTag((String) view.getTag(R.id.absadapter_id));
				((AbsBaseAdapter<?>) mPositions.getAdapter()).notifyDataSetChanged();

				resetPositions(position);
			}
		});

		// The tab index must be an Integer before add, executeSearch or onClick run, because they
		// cast this tag to int.
		mPosition_items.setTag(0);

	}





	/**
	 * Records the tab index and swaps the item grid's adapter. Each adapter is built once on first
	 * use and reused; the brand and seller adapters are built over the same lists the network
	 * callbacks fill. Tabs 0 to 2 hide the history, tab 3 reloads and shows it when it is not
	 * empty, and any other index only stores the tag.
	 */
	private void resetPositions(int index) {
		mPosition_items.setTag(index);
		switch (index) {
			case 0: {
				MobclickAgent.onEvent(BuySearchActivity.this, "26category");
				if (categoryAdapter == null) {


					// Copied into an ArrayList because the list from Arrays.asList has a fixed
					// size, and add on it would throw UnsupportedOperationException.
					List<String> tmp = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.categorys)));
					tmp.add("其他");
					categoryAdapter = new AbsBaseAdapter<String>(this, tmp, R.layout.adapter_searchtag6) {
						@Override
						protected boolean onItemAdapter(ViewHolder holder, String item, int position) {
							TextView textView = holder.getTextView(R.id.category);
							Drawable d = BuySearchActivity.this.getResources().getDrawable(icons[position]);
							d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
							textView.setCompoundDrawables(null, d, null, null);
							textView.setText(item);
							return false;
						}
					};
				}
				mPosition_items.setAdapter(categoryAdapter);
				mPosition_items.setPadding(0, 0, 0, 0);
				HiddenHistory(true);
				break;
			}

			case 1: {
				MobclickAgent.onEvent(BuySearchActivity.this, "26brand");
				if (brandAdapter == null) {
					brandAdapter = new AbsBaseAdapter<BrandBean>(this, brands, R.layout.adapter_searchtag_new) {
						@Override
						protected boolean onItemAdapter(ViewHolder holder, BrandBean item, int position) {
							// Display options are created on the first bind and reused for every
							// later row of this adapter.
							if (getOptions() == null)
								setOptions(ImageLoaderUtils.createDisplayOptions(R.mipmap.default_269_194, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
							ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) holder.findView(R.id.photo), (DisplayImageOptions) getOptions());
							return false;
						}
					};
				}
				mPosition_items.setAdapter(brandAdapter);
				mPosition_items.setPadding(0, 0, 0, 0);
				HiddenHistory(true);
				break;
			}
			case 2: {
				MobclickAgent.onEvent(BuySearchActivity.this, "26business");
				if (sellerAdapter == null) {
					sellerAdapter = new AbsBaseAdapter<SellerNewBean>(this, sellers, R.layout.adapter_searchtag_new) {
						@Override
						protected boolean onItemAdapter(ViewHolder holder, SellerNewBean item, int position) {
							if (getOptions() == null)
								setOptions(ImageLoaderUtils.createDisplayOptions(R.mipmap.default_269_194, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
							ImageLoader.getInstance().displayImage(item.imageUrl, (ImageView) holder.findView(R.id.photo), (DisplayImageOptions) getOptions());
							return false;
						}
					};
				}

				mPosition_items.setAdapter(sellerAdapter);
				mPosition_items.setPadding(0, 0, 0, 0);
				HiddenHistory(true);
				break;
			}
			case 3: {

				MobclickAgent.onEvent(BuySearchActivity.this, "26hot");

				// hotKeys is refilled from the cache when the hot-key tab is selected.
				hotKeys.clear();
				// The cache key is the one requestForHotkey writes, so a finished fetch is picked
				// up here on the next tab switch.
				hotKeys.addAll(SearchActivity.getHotKeyFromPerf("BuyHotKeyJson"));

				if (hotKeyAdapter == null) {
					hotKeyAdapter = new AbsBaseAdapter<String>(this, hotKeys, R.layout.adapter_searchtag2) {
						@Override
						protected boolean onItemAdapter(ViewHolder holder, String item, int position) {
							holder.setText(R.id.sort, item);
							return false;
						}
					};
				}
				mPosition_items.setAdapter(hotKeyAdapter);
				// Only the hot-key tab gets 8dp top and bottom padding; the other tabs reset it to
				// 0.
				mPosition_items.setPadding(0, CommerceHelper.dipToPx(this, 8), 0, CommerceHelper.dipToPx(this, 8));
				loadLocalHistory();

				break;
			}
			default:
				break;
		}

	}

	/**
	 * Shows or hides the history header, the clear button and the list together.
	 */
	private void HiddenHistory(boolean hide) {
		clearhistory.setVisibility(hide ? View.GONE : View.VISIBLE);
		centerTag.setVisibility(hide ? View.GONE : View.VISIBLE);
		mHistory.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the saved JSON array; when no data is parsed the history ends up empty and hidden.
	 * Requires the history adapter to be set already.
	 */
	private void loadLocalHistory() {
		String s = ConfigValues.getPrefs().getString("buyHistory", null);
		List<String> data = JSON.parseArray(s, String.class);

		historyData.clear();
		if (data != null && !data.isEmpty())
			historyData.addAll(data);

		((AbsBaseAdapter<?>) mHistory.getAdapter()).notifyDataSetChanged();
		HiddenHistory(historyData.isEmpty());
	}

	/**
	 * Removes the first matching entry, saves a copy of the remaining list and hides the history
	 * once it is empty.
	 */
	private void remove(String key) {
		if (key != null) {
			historyData.remove(key);
			List<String> tmp = new ArrayList<>(historyData);

			((AbsBaseAdapter<?>) mHistory.getAdapter()).notifyDataSetChanged();
			ConfigValues.getPrefs().edit().putString("buyHistory", JSON.toJSONString(tmp)).commit();
			HiddenHistory(historyData.isEmpty());
		}

	}

	/**
	 * Moves the key to the front without duplicating it, e.g. [a, b, c] plus b gives [b, a, c],
	 * then saves it. The list is shown only for a search run here or while the hot-key tab is
	 * selected; taps that open another screen only save it.
	 */
	private void add(String key, boolean fromClick) {
		if (key != null) {
			historyData.remove(key);
			historyData.add(0, key);
			List<String> tmp = new ArrayList<>(historyData);

			int tag = (int) mPosition_items.getTag();

			if (fromClick || tag == 3) {
				HiddenHistory(false);
				((AbsBaseAdapter<?>) mHistory.getAdapter()).notifyDataSetChanged();
			}

			ConfigValues.getPrefs().edit().putString("buyHistory", JSON.toJSONString(tmp)).commit();
		}
	}

	/**
	 * Caches the non-empty keywords and the fetch time. An empty result leaves the cached list.
	 */
	private void requestForHotkey() {
		ApiClient.request(ApiUrls.HOT_KEYWORDS, null, new ResponseCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				JSONArray keywords = new JSONArray();
				// Entries that are not objects, or that have an empty "keyword", are skipped.
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					if (jo != null) {
						String s = jo.optString("keyword");
						if (!TextUtils.isEmpty(s))
							keywords.put(s);
					}
				}

				// The cache and its timestamp are written only when at least one keyword came
				// back.
				if (keywords.length() > 0) {
					ConfigValues.getPrefs().edit().putString("BuyHotKeyJson", keywords.toString()).commit();
					ConfigValues.getPrefs().edit().putLong("BuyHotKeyTime", System.currentTimeMillis()).commit();
					if (mPosition_items.getAdapter() == hotKeyAdapter) {
						hotKeys.clear();
						hotKeys.addAll(SearchActivity.getHotKeyFromPerf("BuyHotKeyJson"));
						((AbsBaseAdapter<?>) hotKeyAdapter).notifyDataSetChanged();
					}
				}
			}
		});
	}


	/**
	 * Appends each returned brand object to brands and redraws only if the brand tab is currently
	 * shown; otherwise the rows appear when that tab is opened.
	 */
	private void requestForHotBrand() {
		ApiClient.request(ApiUrls.HOT_BRANDS, null, new ResponseCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					if (jo != null) {
						brands.add(new BrandBean(jo));
					}
				}
				if (mPosition_items.getAdapter() == brandAdapter)
					((AbsBaseAdapter<?>) brandAdapter).notifyDataSetChanged();
			}
		});
	}

	/**
	 * Same flow as the brand request, filling sellers for the seller tab.
	 */
	private void requestForHotSeller() {
		ApiClient.request(ApiUrls.HOT_SELLERS, null, new ResponseCallback() {
			@Override
			public void onSuccess(JSONArray array) {
				for (int i = 0; array != null && i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					if (jo != null) {
						sellers.add(new SellerNewBean(jo));
					}
				}
				if (mPosition_items.getAdapter() == sellerAdapter)
					((AbsBaseAdapter<?>) sellerAdapter).notifyDataSetChanged();
			}
		});
	}


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down of Enter is consumed; its key-up and other keys fall through as
		// unhandled.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				actionSearch();
				return true;
			}
		}
		return false;
	}

	/**
	 * Resets page and stores the typed text as the key, then hands the search to
	 * SearchProductAndCoupseActivity rather than executeSearch; empty input shows a toast instead.
	 */
	private void actionSearch() {
		if (actionbar_input.getText().length() > 0) {
			CommerceHelper.hideKeyboard(this, actionbar_input);
			page = 0;
			mSearchkey = actionbar_input.getText().toString();
			Intent intent = new Intent(BuySearchActivity.this,SearchProductAndCoupseActivity.class);
			intent.putExtra("search", actionbar_input.getText().toString());
			startActivity(intent);
		} else {
			ToastUtils.showToastAtCenter("输入过短");
		}
	}

	/**
	 * Loads one page of BUY_SEARCH results. For a first search page 0 clears ids and listData and
	 * sends "1"; the callback makes page 1 and rebuilds the adapter. Load-more from page 1 sends
	 * "2": rows are appended and redrawn, while an empty reply sets lastPage and shows the
	 * last-page toast.
	 */
	private void executeSearch(String key, CustomRequestParams params) {
		if (TextUtils.isEmpty(key) || requesting) return;
		requesting = true;
		// Every call, load-more included, moves the key to the front of the history.
		add(key, true);
		if ((int) mPosition_items.getTag() != 3) {
			HiddenHistory(true);
		}

		if (page == 0) {
			ids.clear();
			listData.clear();
		}

		// A caller passing its own params must already include the keyword; only the page value is
		// added here.
		if (params == null) {
			params = new CustomRequestParams();
			params.put("keyword", key);
		}

		params.put("page", Integer.toString(page + 1));
		ApiClient.request(ApiUrls.BUY_SEARCH, params, new ResponseCallback() {
			@Override
			public void onSuccess(JSONObject jo) {
				List<DayliBeanNew> dayliList = new ArrayList<>();
				JSONArray arr = jo.optJSONArray("list");
                // Incremented before the checks below, so page == 1 means this reply is the first
                // page.
                page++;

                if (arr != null && arr.length() > 0) {
					searchContent.setVisibility(View.GONE);
					xrefresh.setVisibility(View.VISIBLE);
					find_nothing.setVisibility(View.GONE);
					rlSearch.setVisibility(View.VISIBLE);
				}else if (page == 1) {
					searchContent.setVisibility(View.VISIBLE);
					xrefresh.setVisibility(View.GONE);
					rlSearch.setVisibility(View.GONE);
					find_nothing.setVisibility(View.VISIBLE);
					lvSearch.setVisibility(View.GONE);
				}
				for (int i = 0; arr != null && i < arr.length(); i++) {
                    dayliList.add(new DayliBeanNew(arr.optJSONObject(i)));
				}
                //第一页刷新数据
                if (page == 1){
                    activitys.clear();
                }
                // Each page entry carries its own list; all are flattened into activitys.
                for (int j = 0; j < dayliList.size(); j++) {
                    activitys.addAll(dayliList.get(j).list);
                }

                if(page==1){
                    // A new adapter is set for each first page so results from a previous key are
                    // not kept.
                    recyclerAdapterNew = new DailyAdapterNew(BuySearchActivity.this, activitys, pullRefresh);
                    pullRefresh.setAdapter(recyclerAdapterNew);
                }
                if (page > 1&&arr != null&&arr.length()>0) {
                    //重新load 第二页数据是设置数据
                    recyclerAdapterNew.notifyDataSetChanged();
                } else {
                    if (page >1) {
                        lastPage = true;
                        ToastUtils.showToastAtCenter("已经是最后一页了！");
                    }
                }
                // The same JSON list is parsed a second time as DayliBean to decide canloadMore
                // and the empty view, then merged into listData without repeating ids.
                List<DayliBean> data = new ArrayList<>();
                JSONArray arr1 = jo.optJSONArray("list");
                for (int i = 0; arr1 != null && i < arr1.length(); i++) {
                    data.add(new DayliBean(arr1.optJSONObject(i)));
                }

                if (data.isEmpty()) {
                    canloadMore = false;
                    if (page == 1) {
                        find_nothing.setVisibility(View.VISIBLE);
                        xrefresh.setVisibility(View.GONE);
                        searchContent.setVisibility(View.VISIBLE);
                        if ((int) mPosition_items.getTag() != 3)
                            HiddenHistory(true);
                    } else {
                        HiddenHistory(true);
                    }
                } else {
                    find_nothing.setVisibility(View.GONE);
                    canloadMore = true;
                    if ((int) mPosition_items.getTag() != 3) {
                        HiddenHistory(true);
                    }
                }
                CommerceHelper.mergeUniqueById(data, listData, ids, null);
			}

			@Override
			public void onFinish() {
				if (loadingDialog != null)
					loadingDialog.dismiss();

				requesting = false;
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

				if (xrefresh != null)
					xrefresh.stopLoadMore();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag(R.id.absadapter_id);


		if (tag == null) {
			tag = view.getTag(R.id.savemoneyitem);
		}

		// A result row opens its detail screen and sends a stat record with its id for the search
		// module.
		if (tag instanceof DayliBean) {

			DayliBean bean = (DayliBean) tag;
			CommerceHelper.openDailyItem(this, bean);

			Object stat = CommerceHelper.createStatRecord("2", bean.id, Modules.search.toString(), "0");
			ApiClient.saveAnalysis(BuySearchActivity.this, stat);
		} else {
			// Other rows pick a key: a seller's name, a plain string (category, hot key or
			// history), or a brand's keyword. Analytics events end in position + 1, so the third
			// row logs "_3".
			if (tag instanceof SellerNewBean) {
				MobclickAgent.onEvent(BuySearchActivity.this, "26b_dlbuiness_" + (position + 1));
				mSearchkey = ((SellerNewBean) tag).name;
			} else if (tag instanceof String) {
				// Only category rows contain a category view, so the type event is logged for them
				// alone.
				if (view.findViewById(R.id.category) != null) {
					MobclickAgent.onEvent(BuySearchActivity.this, "26b_dlstype_" + (position + 1));
				}

				mSearchkey = (String) tag;
			} else if (tag instanceof BrandBean) {
				MobclickAgent.onEvent(BuySearchActivity.this, "26b_dlbrand_" + (position + 1));
				BrandBean bean = (BrandBean) tag;
				// A brand without a keyword shows a toast and stops.
				if (TextUtils.isEmpty(bean.keyword)) {
					ToastUtils.showToastAtCenter("品牌关键词有误");
					return;
				} else {
					mSearchkey = bean.keyword;
				}
			}
			page = 0;
			// Setting the text runs the text watcher; the cursor is then moved to the end of the
			// key.
			actionbar_input.setText(mSearchkey);
			actionbar_input.setSelection(mSearchkey.length());
			CommerceHelper.hideKeyboard(BuySearchActivity.this, actionbar_input);
			CustomRequestParams params = new CustomRequestParams();
			params.put("keyword", mSearchkey);
			// Saved to history without showing the list, since the search continues in the next
			// screen.
			add(mSearchkey, false);
			Intent intent = new Intent(BuySearchActivity.this,SearchProductAndCoupseActivity.class);
			intent.putExtra("search",actionbar_input.getText().toString());
			startActivity(intent);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Highlights the first of the two tabs in red and moves the underline to it; the next
			// case does the reverse.
			case R.id.fl_coupse:
				tvCoupse.setTextColor(getResources().getColor(R.color.main_red));
				tvProduct.setTextColor(getResources().getColor(R.color.black_font));
				viewProduct.setVisibility(View.GONE);
				viewCoupse.setVisibility(View.VISIBLE);

				break;
			case R.id.fl_product:
				tvProduct.setTextColor(getResources().getColor(R.color.main_red));
				tvCoupse.setTextColor(getResources().getColor(R.color.black_font));
				viewCoupse.setVisibility(View.GONE);
				viewProduct.setVisibility(View.VISIBLE);
				break;
			case R.id.upTop:
				MobclickAgent.onEvent(BuySearchActivity.this, "26b_topbuttondl_10");
                // Scrolls the inner list of the sticky-header view back to the first row.
                pullRefresh.getWrappedList().setSelection(0);
				break;
			case R.id.history_remove:
				// The tag is the history string set by the history adapter.
				remove((String) v.getTag());
				break;
			case R.id.actionbar_back:

				finish();
				break;
			case R.id.actionbar_cancel:
				// The first press clears the text; a press with empty text closes the screen.
				if (actionbar_input.getText().length() > 0)
					actionbar_input.setText("");
				else
					finish();

				break;
			case R.id.actionbar_input_clear:
				actionbar_input.setText("");
				// Hides the results header; the history stays hidden unless the hot-key tab is
				// selected.
				rlSearch.setVisibility(View.GONE);
				if ((int) mPosition_items.getTag() != 3)
					HiddenHistory(true);
				break;
			case R.id.clearhistory: {
				// Stores null and reloads, which empties the in-memory history and hides the list.
				ConfigValues.getPrefs().edit().putString("buyHistory", null).commit();
				loadLocalHistory();
				break;
			}
			default:
				break;
		}
	}

}
