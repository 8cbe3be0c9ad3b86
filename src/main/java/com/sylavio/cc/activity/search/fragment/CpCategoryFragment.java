/*
 * Page fragment for a search screen, with one instance per position. Position 0 shows a grid of
 * hot search keywords above a search history list whose entries can be removed; position 1 shows a
 * grid of recommended seller logos. Each grid is filled first from a local cache, then from the
 * server when that cache is missing or expired, and the server result is cached again. Tapping a
 * search word moves it to the front of the history kept in shared preferences and asks the hosting
 * CpCategoryActivity to search. Tapping a seller opens a seller screen.
 */
package com.sylavio.cc.activity.search.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.SellerListActivity;
import com.sylavio.cc.activity.ShowActivityList;
import com.sylavio.cc.activity.search.CpCategoryActivity;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.Cache;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.model.SellerBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CpCategoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Page index read from the arguments, 0 when none was passed; it selects which content the
     * page shows.
     */
    private int mPosition;
    private TextView centerTag;
    /**
     * Backing list of the seller grid adapter, changed in place so the adapter sees the changes.
     */
    private List<SellerBean> sellers = new ArrayList<>();
    private List<String> hotKeys = new ArrayList<>();
    /**
     * Copy of the stored history, shown only at position 0.
     */
    private List<String> historyData = new ArrayList<>();
    private View clearhistory;
    private ListView mHistory;
    private GridView mSubPositions;
    /**
     * Grid adapter, created once per fragment instance and reused when the view is rebuilt.
     */
    private ListAdapter mAdapter;

    public static Fragment getFragment(int position) {
        Bundle bundle = new Bundle();
        // The key is spelled "postion" here and in onCreate, and both must match.
        bundle.putInt("postion", position);
        Fragment fragment = new CpCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getContentHeight() {
        int height = 0;
        if (mPosition == 0) {
            // Row height is the list's measured height divided by its row count, using 1 when the
            // list is empty to avoid dividing by zero. Example: a list measured at 300 px with 3
            // rows gives 100 px per row, and 5 history entries then add 500 px.
            int eachHis = mHistory.getMeasuredHeight() / (mHistory.getCount() == 0 ? 1 : mHistory.getCount());
            height = mSubPositions.getMeasuredHeight()
                    + centerTag.getMeasuredHeight() + eachHis * historyData.size()
                    + clearhistory.getMeasuredHeight() + CommerceHelper.dipToPx(MyApp.getContext(), 100f);

        }
        // The result never falls below the screen height, which is also what every position other
        // than 0 returns.
        if (height < ScreenUtils.getScreenHeight()) {
            height = ScreenUtils.getScreenHeight();
        }
        return height;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("postion")) {
            mPosition = bundle.getInt("postion");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        centerTag = (TextView) findViewById(R.id.historytag);
        clearhistory = findViewById(R.id.clearhistory);
        mHistory = (ListView) findViewById(R.id.mHistory);
        mSubPositions = (GridView) findViewById(R.id.mPosition_items);
        mSubPositions.setOnItemClickListener(this);
        mHistory.setOnItemClickListener(this);
        clearhistory.setOnClickListener(this);
        // History is loaded and its adapter attached only at position 0.
        if (mPosition == 0) {
            historyData.addAll(CacheLists.loadConfigStringList("History"));
            HiddenHistory(historyData.isEmpty());
            mHistory.setAdapter(new AbsBaseAdapter<String>(getActivity(), historyData, R.layout.adapter_history) {
                @Override
                protected boolean onItemAdapter(ViewHolder holder, String data, int position) {
                    ImageView imageView = holder.findImageView(R.id.history_remove);
                    holder.setText(R.id.history_title, data);
                    // The remove icon carries its entry's text, which onClick uses to find the
                    // entry to delete.
                    imageView.setTag(data);
                    imageView.setOnClickListener(CpCategoryFragment.this);
                    return false;
                }
            });
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The grid is filled only once the host activity exists, since the adapters and the cache
        // lookups need it.
        setSubPositions(mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();
        // History is reloaded on each resume, so entries added while the page was away appear.
        if (mPosition == 0) {
            historyData.clear();
            historyData.addAll(CacheLists.loadConfigStringList("History"));
            ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
            HiddenHistory(historyData.isEmpty());
        }
    }

    private View findViewById(int id) {
        return getView().findViewById(id);
    }

    private void HiddenHistory(boolean isHidden) {
        clearhistory.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        centerTag.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        mHistory.setVisibility(isHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        // The item's data comes from the adapter's tag, with a second tag as fallback.
        Object tag = view.getTag(R.id.absadapter_id);
        if (tag == null) tag = view.getTag(R.string.tag2);
        FragmentActivity activity = getActivity();
        if (tag instanceof SellerBean) {
            // The event suffix is the 1-based grid position, so the first seller logs suffix 1.
            MobclickAgent.onEvent(activity, "26hotbrand_" + (position + 1));
            Intent it = new Intent();
            SellerBean bean = (SellerBean) tag;
            // type "1" opens ShowActivityList. Any other value, including null, opens
            // SellerListActivity.
            it.setClass(activity, "1".equals(bean.type) ? ShowActivityList.class : SellerListActivity.class);
            it.putExtra("seller_id", bean.id);
            it.putExtra("seller_title", bean.title);
            // Brings an already running instance of the target activity to the front instead of
            // stacking a new one.
            it.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(it);
        } else {
            // Any tag that is not a SellerBean is treated as a search word; a null one is only
            // logged.
            String search = (String) tag;
            if (search == null) {
                LogUtils.logDebug("搜索词不能为空");
            } else {
                // Removing the word and re-inserting it at index 0 keeps one copy, most recent
                // first. Example: history [a, b, c] and a tap on b gives [b, a, c]; a new word d
                // gives [d, a, b, c].
                List<String> history = CacheLists.loadConfigStringList("History");
                history.remove(search);
                history.add(0, search);
                if (mPosition == 0) {
                    historyData.clear();
                    historyData.addAll(history);
                    ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
                }
                // The whole list is saved as a JSON array string under "History", the key
                // loadConfigStringList reads. Then the hosting activity, which must be a
                // CpCategoryActivity, runs the search.
                ConfigValues.getPrefs().edit().putString("History", JSON.toJSONString(history)).apply();
                ((CpCategoryActivity) getActivity()).actionSearch(search);
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            // Only the first matching entry is removed, and a copy of the remaining list is saved.
            case R.id.history_remove: {
                String data = (String) v.getTag();
                historyData.remove(data);
                ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
                List<String> list = new ArrayList<>(historyData);
                ConfigValues.getPrefs().edit().putString("History", JSON.toJSONString(list)).apply();
                HiddenHistory(historyData.isEmpty());
                break;
            }
            case R.id.clearhistory:
                // Putting null for a key removes it from shared preferences, which clears the
                // saved history.
                ConfigValues.getPrefs().edit().putString("History", null).apply();
                historyData.clear();
                ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
                HiddenHistory(true);
                break;
        }
    }

    private void setSubPositions(int position) {
        FragmentActivity activity = getActivity();
        switch (position) {
            case 0: {
                hotKeys.clear();
                // Cached keywords show at once, and requestForHotkey then fetches fresh ones if the
                // cache is missing or expired.
                hotKeys.addAll(CacheLists.<String>loadCachedStringList("cache_HotKeyJson"));
                if (mAdapter == null) {
                    mAdapter = new AbsBaseAdapter<String>(activity, hotKeys, R.layout.adapter_searchtag2) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder holder, String data, int position) {
                            holder.setText(R.id.sort, data);
                            return false;
                        }
                    };
                }
                requestForHotkey();
                break;
            }
            case 1: {
                // Cleared before refilling so a rebuilt view does not show each seller twice.
                sellers.clear();
                if (mAdapter == null) {
                    mAdapter = new AbsBaseAdapter<SellerBean>(activity, sellers, R.layout.adapter_searchtag_new) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder holder, SellerBean data, int position) {
                            // Display options are built when the first item is bound and reused
                            // for every later item.
                            if (getOptions() == null) {
                                setOptions(ImageLoaderUtils.createDisplayOptions(0, false, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888));
                            }
                            ImageLoader.getInstance().displayImage(data.logoUrl, holder.<ImageView>findImageView(R.id.photo), (DisplayImageOptions) getOptions());
                            return false;
                        }
                    };
                }
                requestForSellers();
                break;
            }
            // Other positions leave mAdapter null, so the grid gets no adapter.
            default:
                break;
        }
        mSubPositions.setAdapter(mAdapter);
        // Only the keyword grid gets 8 dp of padding above and below.
        if (mPosition == 0) {
            mSubPositions.setPadding(0, CommerceHelper.dipToPx(activity, 8f), 0, CommerceHelper.dipToPx(activity, 8f));
        } else {
            mSubPositions.setPadding(0, 0, 0, 0);
        }
    }

    private void requestForHotkey() {
        // The cache is loaded here only to decide whether to refresh, since setSubPositions
        // already read the cached keywords. The lifetime passed is 3600 * 10 * 1000 = 36,000,000.
        Cache cache = CacheStore.loadCache(getActivity(), "cache_HotKeyJson", 3600 * 10 * 1000);
        boolean refresh = cache == null || cache.isExpired();
        if (refresh) {
            ApiRequest.sendRequest("auth/topSearch", null, new ApiResponseHandler() {

                @Override
                public void onArrayData(JSONArray jsonArray) {
                    JSONArray array = new JSONArray();
                    List<String> fresh = new ArrayList<>();
                    // Entries without a non-empty keyword are skipped. The rest replace the
                    // keywords already loaded from cache.
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            String key = object.optString("keyword");
                            if (!TextUtils.isEmpty(key)) {
                                fresh.add(key);
                                array.put(key);
                            }
                        }
                    }
                    // An empty response, or one with no keywords, keeps the cached list and leaves
                    // the cache untouched.
                    if (array.length() > 0) {
                        hotKeys.clear();
                        hotKeys.addAll(fresh);
                        CacheStore.saveCache(MyApp.getContext(), "cache_HotKeyJson", array.toString());
                        ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void requestForSellers() {
        // Uses the same lifetime as the keyword cache; a fresh cache fills the grid without any
        // request.
        Cache cache = CacheStore.loadCache(getActivity(), "cache_hot_brand", 3600 * 10 * 1000);
        boolean refresh = cache == null || cache.isExpired();
        if (!refresh) {
            try {
                // A parse failure marks the cache for refresh, so the server is asked instead.
                JSONArray array = (JSONArray) new JSONTokener(cache.getContent()).nextValue();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        sellers.add(new SellerBean(object));
                    }
                }
                if (mAdapter != null) ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
            } catch (JSONException ignore) {
                refresh = true;
            }
        }
        if (refresh) {
            ApiRequest.sendRequest("auth/recomSeller", null, new ApiResponseHandler() {

                @Override
                public void onJsonData(JSONObject result) {
                    // Sellers are appended to whatever the list already holds, and the array is
                    // cached only when the list ends up non-empty.
                    JSONArray array = result.optJSONArray("seller");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.optJSONObject(i);
                            if (object != null) {
                                sellers.add(new SellerBean(object));
                            }
                        }
                        if (!sellers.isEmpty()) {
                            CacheStore.saveCache(MyApp.getContext(), "cache_hot_brand", array.toString());
                        }
                        ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                    }
                }
            });
        }
    }
}
