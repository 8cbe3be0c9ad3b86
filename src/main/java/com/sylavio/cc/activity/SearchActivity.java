/*
 * Runs the search screen: a two-tab grid (mPositions) switches a shared grid between saved search
 * history with hot keywords and a grid of hot brand logos, and submitted text is recorded in
 * history before SearchProductAndCoupseActivity is launched with it. resetPositions swaps the
 * adapter on mPosition_items and reloads historyData and hotKeys in place, so adapters bound to
 * those same list objects see the new contents. The two network requests started in onCreate fill
 * shared preferences and the sellers list, then refresh whatever is on screen. Taps on history
 * rows, keyword cells, brand cells and result rows all go to onItemClick, which picks the action
 * from the type of the view's tag.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.adapter.ActivityAdapter;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.model.ActivityBean;
import com.sylavio.cc.model.SellerBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.EditTextWatcher;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主页搜索界面
 */
public class SearchActivity extends MyBasicActivity implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener {

    public static final String SEACHKEY = "seachkey";
    /**
     * Preference key for the hot keyword JSON string array, written by requestForHotkey and read
     * back by resetPositions(2).
     */
    public static final String HOTKEY = "HotKeyJson";
    public static final String BUYHOTKEY = "BuyHotKeyJson";
    public static final String BUYHOTBUINESS = "buyhotbuiness";
    /**
     * 搜索数据
     */
    private List<ActivityBean> listData = new ArrayList<ActivityBean>();
    private View actionbar_input_clear;
    private View clearHistory;
    private EditText input; // 输入框
    private ListView mHistory;// 搜索记录
    /**
     * Shared grid that shows hot keywords or brand logos depending on the last resetPositions
     * call.
     */
    private GridView mPosition_items;// 搜索标签
    /**
     * Tab grid; its own tag holds the text of the selected tab, which decides where the footer
     * indicator is drawn.
     */
    private GridView mPositions;
    private PullToRefreshListView pullListView;
    private ActivityAdapter listAdapter;
    private ScrollView searchContent;
    private TextView historyTag;

    /* 热词 */
    private ListAdapter mWordsAdapter;
    /**
     * Both word and hot adapters are created lazily, once, and then reused across tab switches.
     */
    private ListAdapter mHotAdapter;

    /**
     * Appended to by requestForHotbrand; mHotAdapter is bound to this same list.
     */
    private List<SellerBean> sellers = new ArrayList<SellerBean>();
    /**
     * In-memory copy of the "History" preference, kept in step by loadLocalHis, add and remove.
     */
    private List<String> historyData = new ArrayList<String>();
    private List<String> hotKeys = new ArrayList<String>();


    public static final String BUY_HISTORY = "buyHistory";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search, true);
        initView();
        // Runs before mHistory has an adapter, so loadLocalHis fills historyData but skips its
        // notify; the adapter set just below then reads the already filled list.
        resetPositions(2);

        ListView realList = pullListView.getRefreshableView();
        realList.setDivider(getResources().getDrawable(R.drawable.line));
        realList.setHeaderDividersEnabled(false);
        realList.setFooterDividersEnabled(false);

        listAdapter = new ActivityAdapter( // 搜索结果
                this, listData);
        pullListView.setAdapter(listAdapter);
        // Pull-to-refresh is turned off, so the result list behaves as a plain list.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);

        // 搜索记录
        mHistory.setAdapter(new AbsBaseAdapter<String>(this, historyData, R.layout.adapter_history) {
            @Override
            protected boolean onItemAdapter(ViewHolder viewHolder, String data, int position) {
                ImageView imageView = viewHolder.getImageView(R.id.history_remove);
                viewHolder.setText(R.id.history_title, data);
                // The row's text is stored on the remove icon so onClick knows which history entry
                // to delete.
                imageView.setTag(data);
                imageView.setOnClickListener(SearchActivity.this);
                return false;
            }
        });
        // 搜索标签
        List<String> list = Arrays.asList(getResources().getStringArray(R.array.coupontypes));
        // The first tab starts selected, matching the history view opened by resetPositions(2)
        // above.
        mPositions.setTag(list.get(0));
        mPositions.setAdapter(new AbsBaseAdapter<String>(this, list, R.layout.adapter_positions) {
            @Override
            protected boolean onItemAdapter(ViewHolder viewHolder, String data, int position) {
                String tag = (String) mPositions.getTag();
                TextView textView = viewHolder.getTextView(R.id.searchkey);
                textView.setText(data);
                // Only the cell whose text equals the stored tab label shows its footer, so
                // exactly the selected tab is marked.
                viewHolder.getImageView(R.id.footer).setVisibility(data.equals(tag) ? View.VISIBLE : View.INVISIBLE);
                Drawable drawable;
                // Only the first two tabs get a top icon; any later position returns without one.
                switch (position) {
                    case 0:
                        drawable = getResources().getDrawable(R.mipmap.search_tab_hot);
                        break;
                    case 1:
                        drawable = getResources().getDrawable(R.mipmap.search_tab_shop);
                        break;
                    default:
                        return false;
                }
                // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size
                // is applied first.
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                textView.setCompoundDrawables(null, drawable, null, null);
                return false;
            }
        });
        mPositions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Event id carries a 1-based tab index, e.g. position 0 sends "26d_cpsearch_1".
                MobclickAgent.onEvent(SearchActivity.this, "26d_cpsearch_" + (position + 1));
                CommerceHelper.hideKeyboard(SearchActivity.this, input); // 隐藏软键盘
                // Saves the tapped cell's tag as the selected label, then notifyDataSetChanged
                // redraws every cell so the footer moves to the new tab.
                parent.setTag((String) view.getTag(R.id.absadapter_id));
                ((AbsBaseAdapter) mPositions.getAdapter()).notifyDataSetChanged();
                // Tab 0 shows history and keywords (mode 2); tab 1 shows hot brands (mode 1).
                if (position == 0)
                    resetPositions(2); // 搜索历史
                else if (position == 1)
                    resetPositions(1); // 热门品牌
            }
        });
        // Both requests start only after the adapters exist, because their callbacks notify
        // adapters or call resetPositions.
        requestForHotbrand();
        requestForHotkey();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        findViewById(R.id.actionbar_cancel).setOnClickListener(this);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        mHistory = (ListView) findViewById(R.id.mHistory); // 搜索记录
        mPosition_items = (GridView) findViewById(R.id.mPosition_items);// 搜索标签
        mPositions = (GridView) findViewById(R.id.mPositions);
        searchContent = (ScrollView) findViewById(R.id.searchcontent);
        historyTag = (TextView) findViewById(R.id.historytag);
        input = (EditText) findViewById(R.id.actionbar_input);
        actionbar_input_clear = findViewById(R.id.actionbar_input_clear);

        clearHistory = findViewById(R.id.clearhistory);
        pullListView = (PullToRefreshListView) findViewById(R.id.mListView);

        clearHistory.setOnClickListener(this);
        actionbar_input_clear.setOnClickListener(this);
        input.setOnKeyListener(this);

        // One listener serves the keyword/brand grid, the result list and the history list;
        // onItemClick tells them apart by tag type.
        mPosition_items.setOnItemClickListener(this);
        pullListView.setOnItemClickListener(this);
        mHistory.setOnItemClickListener(this);

        // Any edit throws away the inline results and brings the history/keyword panel back; the
        // clear button shows only while there is text.
        input.addTextChangedListener(new EditTextWatcher(input) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                listData.clear();
                listAdapter.notifyDataSetChanged();
                searchContent.setVisibility(View.VISIBLE);
                if (s.length() == 0) {
                    actionbar_input_clear.setVisibility(View.GONE);
                } else {
                    actionbar_input_clear.setVisibility(View.VISIBLE);
                }
            }
        });
        // 监听搜索热词、搜索历史
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean newVal) {
                // Gaining focus always returns the panel to history and keywords.
                if (newVal) { // 获得焦点
                    resetPositions(2);
                }
            }
        });

        // 点击搜索键
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions unhandled; Enter is caught instead in
                // onKey.
                return false;
            }
        });

    }

    /**
     * @param type when 1 hotbine ,when 2 local his
     */
    protected void resetPositions(int type) {

        // The history list is hidden only in brand mode; a type other than 1 or 2 changes nothing
        // else.
        if (mHistory != null)
            mHistory.setVisibility(type == 1 ? View.GONE : View.VISIBLE);

        switch (type) {
            case 1:
                if (mHotAdapter == null) {
                    mHotAdapter = new AbsBaseAdapter<SellerBean>(this, sellers, R.layout.adapter_searchtag_new) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, SellerBean data, int position) {
                            // Display options are built when the first logo is bound and kept
                            // through setOptions for later rows.
                            if (getOptions() == null) {
                                setOptions(ImageLoaderUtils.createDisplayOptions(0, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
                            }
                            ImageLoader.getInstance().displayImage(data.logoUrl, viewHolder.getImageView(R.id.photo), (DisplayImageOptions) getOptions());
                            return false;
                        }
                    };
                }
                mPosition_items.setAdapter(mHotAdapter);
                mPosition_items.setPadding(0, 0, 0, 0);
                // Brand mode has no clear button, and the header text switches to the "more"
                // label; setHistory switches it back.
                clearHistory.setVisibility(View.GONE);

                historyTag.setVisibility(View.VISIBLE);
                historyTag.setText(R.string.search_tagmore);
                break;
            case 2: // 设置搜索关键字
                // Refilled from preferences on every call, in place, because mWordsAdapter holds
                // this same list; setAdapter below rebinds the grid so the new keywords are drawn.
                hotKeys.clear();
                hotKeys.addAll(getHotKeyFromPerf(SearchActivity.HOTKEY));

                if (mWordsAdapter == null) {
                    mWordsAdapter = new AbsBaseAdapter<String>(this, hotKeys, R.layout.adapter_searchtag2) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, String data, int position) {
                            viewHolder.setText(R.id.sort, data);
                            return false;
                        }
                    };
                }
                mPosition_items.setAdapter(mWordsAdapter);
                // Keyword mode gets 8dp top and bottom padding, converted to pixels; brand mode
                // above uses none.
                mPosition_items.setPadding(0, CommerceHelper.dipToPx(this, 8), 0, CommerceHelper.dipToPx(this, 8));

                loadLocalHis(mHistory, historyData);
                // setHistory runs after loadLocalHis because it reads the freshly loaded
                // historyData to decide visibility.
                setHistory(); // 设置是否显示搜索历史
                break;
        }

    }

    /**
     * Parses the "History" preference as a JSON string array into data, clearing it first; if
     * parsing gives null or an empty list, data ends up empty.
     */
    public static void loadLocalHis(ListView lv, List<String> data) {
        String string = ConfigValues.getPrefs().getString("History", null);
        List<String> list = com.alibaba.fastjson.JSONArray.parseArray(string, String.class);
        data.clear();
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }
        // The adapter can still be unset during the first call from onCreate, hence the check
        // before notifying.
        if (lv.getAdapter() != null) {
            ((AbsBaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Deletes every entry equal to remove, redraws the list, then writes the whole remaining list
     * back as JSON; lv must already have an adapter.
     */
    public static void remove(ListView lv, List<String> data, String remove) {
        if (remove == null) {
            return;
        }
        Iterator<String> iterator = data.iterator();
        while (iterator.hasNext()) {
            if (remove.equals(iterator.next()))
                iterator.remove();
        }
        ((AbsBaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        String json = com.alibaba.fastjson.JSON.toJSONString(data);
        ConfigValues.getPrefs().edit().putString("History", json).commit();
    }

    /**
     * Moves searchValue to the front: every existing copy is dropped first, so ["a","b"] plus "b"
     * gives ["b","a"] with no duplicate. The result is saved as JSON under "History".
     */
    public static void add(ListView lv, List<String> data, String searchValue) {
        if (searchValue == null) {
            return;
        }
        if (data.contains(searchValue)) {
            Iterator<String> iterator = data.iterator();
            while (iterator.hasNext()) {
                if (searchValue.equals(iterator.next()))
                    iterator.remove();
            }
        }
        data.add(0, searchValue);
        ((AbsBaseAdapter) lv.getAdapter()).notifyDataSetChanged();
        String json = com.alibaba.fastjson.JSON.toJSONString(data);
        ConfigValues.getPrefs().edit().putString("History", json).commit();
    }

    /**
     * Any exception while parsing, such as from a missing preference, leaves array null, so the
     * caller gets an empty list; non-string elements are turned into their string form by
     * optString.
     */
    public static List<String> getHotKeyFromPerf(String key) {
        JSONArray array = null;
        try {
            array = new JSONArray(ConfigValues.getPrefs().getString(key, null));
        } catch (Exception e) {
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /**
     * 获取热门关键字
     */
    private void requestForHotkey() {
        ApiClient.request("auth/topSearch", new CustomRequestParams(), new ResponseCallback() {
            @Override
            public void onResponse(JSONArray response) {
                // Collects only non-empty "keyword" fields; null responses and non-object entries
                // are skipped.
                JSONArray array = new JSONArray();
                for (int i = 0; response != null && i < response.length(); i++) {
                    JSONObject object = response.optJSONObject(i);
                    if (object == null) {
                        continue;
                    }
                    String string = object.optString("keyword");
                    if (!TextUtils.isEmpty(string)) {
                        array.put(string);
                    }
                }
                // Preferences are overwritten only when at least one keyword arrived, so an empty
                // reply keeps the earlier cached list; the save time goes under "HotKeyTime".
                if (array.length() > 0) {
                    ConfigValues.getPrefs().edit().putString(SearchActivity.HOTKEY, array.toString()).commit();
                    ConfigValues.getPrefs().edit().putLong("HotKeyTime", System.currentTimeMillis()).commit();
                    // Refreshes only while the history panel is showing, so brand mode is not
                    // switched away under the user.
                    if (mHistory.getVisibility() != View.GONE) {
                        resetPositions(2);
                    }
                }
            }
        });

    }

    /**
     * 获取热门品牌
     */
    private void requestForHotbrand() {
        ApiClient.request("auth/recomSeller", new CustomRequestParams(), new ResponseCallback() {
            @Override
            public void onResponse(JSONObject response) {
                // Each call appends to sellers without clearing it first.
                JSONArray array = response.optJSONArray("seller");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null)
                        sellers.add(new SellerBean(object));
                }
                // Notifies whatever adapter mPosition_items holds now; if brand mode was never
                // opened, mHotAdapter is built later over this same sellers list and shows the
                // brands then.
                if (!sellers.isEmpty()) {
                    ((AbsBaseAdapter) mPosition_items.getAdapter()).notifyDataSetChanged();
                }
            }
        });
    }

    private void actionSearch() {
        // Empty input only shows a toast. Otherwise the text goes to the front of history before
        // the results screen opens, so it is already saved when the user returns.
        if (input.getText().length() > 0) {
            CommerceHelper.hideKeyboard(this, input);
            add(mHistory, historyData, input.getText().toString());
            setHistory();
            executeSearch();
        } else {
            ToastUtils.showToastAtCenter("输入过短");
        }
    }

    private void executeSearch() {
        // Any old inline results are cleared; the search itself runs in the launched screen, which
        // gets the text as the "brandSearch" extra.
        pullListView.setVisibility(View.VISIBLE);
        if (listData.size() > 0) {
            listData.clear();
            listAdapter.notifyDataSetChanged();
        }

        Intent searchIntent = new Intent(this, SearchProductAndCoupseActivity.class);
        searchIntent.putExtra("brandSearch", input.getText().toString());
        startActivity(searchIntent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_remove: //删除搜索记录.
                // The tag is the history string set when the row was bound.
                remove(mHistory, historyData, (String) v.getTag());
                setHistory();
                break;

            case R.id.actionbar_back: // 返回.
                finish();
                break;
            case R.id.actionbar_cancel: // 取消搜索.
                // First press clears typed text; a press with an empty field closes the screen.
                if (input.getText().length() > 0) {
                    input.setText("");
                } else {
                    finish();
                }
                break;
            case R.id.actionbar_input_clear: // 清除输入.
                input.setText("");
                break;
            case R.id.clearhistory: // 清除搜索历史.
                // Putting null into SharedPreferences removes the key, so the following
                // loadLocalHis finds nothing and empties historyData.
                ConfigValues.getPrefs().edit().putString("History", null).commit();
                loadLocalHis(mHistory, historyData);
                setHistory();
                break;
            default:
                break;
        }
    }

    /**
     * 设置是否显示历史记录
     */
    private void setHistory() {
        // With no history the header goes INVISIBLE, keeping its space, while the clear button is
        // GONE; the text is reset to the history label in case brand mode changed it.
        clearHistory.setVisibility(historyData.isEmpty() ? View.GONE : View.VISIBLE);
        historyTag.setVisibility(historyData.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        historyTag.setText(R.string.search_taghistory);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean onKey = false;
        // Only the key-down half of Enter triggers a search, so one press runs one search; the
        // event is then consumed.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            onKey = true;
            actionSearch();
        }
        return onKey;
    }


    @Override
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Falls back to a second tag key when the adapter tag is absent.
        Object tag = view.getTag(R.id.absadapter_id);
        if (tag == null)
            tag = view.getTag(R.string.tag2);
        if (tag instanceof ActivityBean) {
            ActivityBean activityBean = (ActivityBean) tag;
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("item", activityBean);
            // REORDER_TO_FRONT brings an existing detail screen forward instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            // The stat string records this item's id with the "search" source and is sent through
            // ApiClient.saveAnalysis.
            Object stat = CommerceHelper.createStatRecord("1", activityBean.activityId, "search", "0");
            ApiClient.saveAnalysis(this, stat);

        } else if (tag instanceof SellerBean) {
            // Event id uses a 1-based cell index, e.g. position 2 sends "26hotbrand_3".
            MobclickAgent.onEvent(this, "26hotbrand_" + (position + 1));

            SellerBean sellerBean = (SellerBean) tag;
            Intent intent;
            // Sellers of type "1" open ShowActivityList; every other type opens SellerListActivity
            // with the same id and title extras.
            if ("1".equals(sellerBean.type)) {
                intent = new Intent(this, ShowActivityList.class);
            } else {
                intent = new Intent(this, SellerListActivity.class);
            }

            intent.putExtra("seller_id", sellerBean.id);
            intent.putExtra("seller_title", sellerBean.title);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else {
            // Remaining taps are history rows or hot keywords: the text is put in the input with
            // the cursor at its end, then searched, which also moves it to the front of history.
            String data = (String) tag;
            input.setText(data);
            input.setSelection(data.length());
            actionSearch();
        }
    }

}
