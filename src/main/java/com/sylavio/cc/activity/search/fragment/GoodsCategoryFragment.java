/*
 * Shows one of four search-suggestion panels, chosen by an index stored in the fragment arguments:
 * 0 is a category grid, 1 is hot brands, 2 is hot sellers, and 3 is hot keywords plus a
 * search-history list. onCreate reads the index, onViewCreated binds the views and, for panel 3,
 * the history list, and onActivityCreated builds the grid adapter and starts a cached or network
 * load. Tapping any grid or history row turns the tapped item into a search word and moves it to
 * the front of the "buyHistory" preference list. It then asks the hosting Search activity to run
 * the search. The lists behind each adapter are cleared and refilled in place and then followed by
 * notifyDataSetChanged.
 */
package com.sylavio.cc.activity.search.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.sylavio.cc.activity.search.Search;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.Cache;
import com.sylavio.cc.api.cache.CacheLists;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.model.BrandBean;
import com.sylavio.cc.model.SellerNewBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GoodsCategoryFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Bundle key for the panel index; getFragment writes it and onCreate reads it, so both must go
     * through this constant.
     */
    private static final String ARGS_POSITION = "postion";

    /**
     * Passes the index through setArguments rather than a constructor, so the framework restores
     * it when it recreates the fragment.
     */
    public static Fragment getFragment(int postion) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARGS_POSITION, postion);
        GoodsCategoryFragment fragment = new GoodsCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private TextView centerTag;
    private View clearhistory;
    private ListView mHistory;
    private GridView mSubPositions;
    /**
     * Category icons indexed by grid position; the order must match R.array.categorys followed by
     * the extra "其他" entry that setSubPositions appends, which takes the last icon.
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
     * The one grid adapter, created at most once per fragment instance in setSubPositions; its
     * item type depends on mPosition.
     */
    private ListAdapter mAdapter;
    /**
     * Backing lists are handed to the adapters by reference, so the loaders clear and refill them
     * rather than replacing them.
     */
    private List<SellerNewBean> sellers = new ArrayList<>();
    private List<BrandBean> brands = new ArrayList<>();

    private List<String> hotKeys = new ArrayList<>();
    /**
     * In-memory mirror of the "buyHistory" preference list, newest search first; only panel 3
     * displays it.
     */
    private List<String> historyData = new ArrayList<>();

    /**
     * Panel index from the arguments; it stays 0 (categories) when no argument was given.
     */
    private int mPosition;

    @Override
    public int getPosition() {
        return mPosition;
    }

    /**
     * For panel 3, estimates the content height as the average history row height times the number
     * of history entries, plus the grid and tag heights, the clear button and 100dp. For example,
     * a 300px list with 3 rows gives 100px per row, so 5 entries add 500px. A row count of 0
     * divides by 1 instead of zero.
     */
    @Override
    public int getContentHeight() {
        int historyHeight = 0;
        if (mPosition == 3) {
            int mHisttoryItemHeight = mHistory.getMeasuredHeight() / (mHistory.getCount() == 0 ? 1 : mHistory.getCount());
            int topHeight = mSubPositions.getMeasuredHeight() + centerTag.getMeasuredHeight();
            historyHeight = mHisttoryItemHeight *
                    historyData.size() +
                    topHeight +
                    clearhistory.getMeasuredHeight() +
                    CommerceHelper.dipToPx(MyApp.getContext(), 100.0F);
        }
        // The result is at least the screen height; panels other than 3 leave historyHeight at 0
        // and so return exactly the screen height.
        return historyHeight < ScreenUtils.getScreenHeight() ? ScreenUtils.getScreenHeight() : historyHeight;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(ARGS_POSITION)) {
            mPosition = bundle.getInt(ARGS_POSITION);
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

        // getView() is non-null only after onCreateView has returned, which is why these lookups
        // happen here.
        centerTag = (TextView) findViewById(R.id.historytag);
        clearhistory = findViewById(R.id.clearhistory);
        mHistory = (ListView) findViewById(R.id.mHistory);
        mSubPositions = (GridView) findViewById(R.id.mPosition_items);

        // The grid and the history list share one item handler, which tells items apart by the
        // type of the tag on the clicked row.
        mSubPositions.setOnItemClickListener(this);
        mHistory.setOnItemClickListener(this);
        clearhistory.setOnClickListener(this);


        if (mPosition == 3) {

            // An empty saved history hides the tag, the clear button and the list through
            // HiddenHistory.
            historyData.addAll(CacheLists.loadConfigStringList("buyHistory"));

            HiddenHistory(historyData.isEmpty());

            // Each row's remove icon carries its own history string as a tag, so onClick knows
            // which entry to drop.
            mHistory.setAdapter(new AbsBaseAdapter<String>(getActivity(), historyData, R.layout.adapter_history) {
                @Override
                protected boolean onItemAdapter(ViewHolder viewHolder, String string, int position) {
                    ImageView mRemove = viewHolder.findImageView(R.id.history_remove);
                    viewHolder.setText(R.id.history_title, string);
                    mRemove.setTag(string);
                    mRemove.setOnClickListener(GoodsCategoryFragment.this);
                    return false;
                }
            });
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Building the adapter here means getActivity() is attached and the views from
        // onViewCreated already exist.
        setSubPositions(mPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The history is reloaded on every resume, so entries written to the preference while the
        // fragment was paused appear in the list.
        if (mPosition == 3) {

            historyData.clear();
            historyData.addAll(CacheLists.loadConfigStringList("buyHistory"));
            ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
            HiddenHistory(historyData.isEmpty());
        }

    }

    /**
     * Only valid while a view exists; before onCreateView or after the view is destroyed getView()
     * returns null.
     */
    private View findViewById(int resId) {
        return getView().findViewById(resId);
    }

    private void HiddenHistory(boolean hidden) {
        clearhistory.setVisibility(hidden ? View.GONE : View.VISIBLE);
        centerTag.setVisibility(hidden ? View.GONE : View.VISIBLE);
        mHistory.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }


    /**
     * Reads the item from the adapter's tag, falling back to the R.id.savemoneyitem tag. A seller
     * yields its name, a string yields itself and a brand yields its keyword. A brand with an
     * empty keyword shows a toast and stops. Analytics event names use a 1-based index, so the
     * third item sends a name ending in "_3". String rows count as category taps only when the row
     * has a category view, which only the panel 0 layout provides.
     */
    @Override
    @Instrumented
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VdsAgent.onItemClick(this, parent, view, position, id);
        Object obj = view.getTag(R.id.absadapter_id);
        if (obj == null) {
            obj = view.getTag(R.id.savemoneyitem);
        }
        String add = null;

        if (obj instanceof SellerNewBean) {
            MobclickAgent.onEvent(getActivity(), "26b_dlbuiness_" + (position + 1));
            add = ((SellerNewBean) obj).name;
        } else if (obj instanceof String) {
            View category = view.findViewById(R.id.category);
            if (category != null) {
                MobclickAgent.onEvent(getActivity(), "26b_dlstype_" + (position + 1));
            }
            add = (String) obj;
        } else if (obj instanceof BrandBean) {//品牌
            MobclickAgent.onEvent(getActivity(), "26b_dlbrand_" + (position + 1));
            BrandBean bean = (BrandBean) obj;
            if (TextUtils.isEmpty(bean.keyword)) {
                ToastUtils.showToastAtCenter("品牌关键词有误");
                return;
            }
            add = bean.keyword;
        }

        // A missing tag or one of another type leaves no search word, so the history and the
        // search are both left untouched.
        if (add == null) {
            LogUtils.logDebug("搜索词不能为空");
            return;
        }

        // Move-to-front without duplicates: remove the word's first occurrence, then insert it at
        // index 0, so [a, b, c] plus b becomes [b, a, c].
        List<String> list = CacheLists.loadConfigStringList("buyHistory");

        list.remove(add);
        list.add(0, add);

        // Only panel 3 shows the history, so only it refreshes the in-memory copy; every panel
        // still saves the updated list below.
        if (mPosition == 3) {
            historyData.clear();
            historyData.addAll(list);
            ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
        }

        //更新缓存
        ConfigValues.getPrefs().edit().putString("buyHistory", JSON.toJSONString(list)).apply();
        // The search runs only when the host is the Search activity; the history is saved either
        // way.
        if (getActivity() instanceof Search) {
            ((Search) getActivity()).actionSearch(add);
        }

    }

    /**
     * Handles two buttons. A row's remove icon drops that one string and saves what remains. The
     * clear button writes null for the key and hides the whole history section.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.history_remove:
                String string = (String) v.getTag();
                historyData.remove(string);
                ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
                //更新缓存
                ArrayList<String> tmp = new ArrayList<String>(historyData);

                ConfigValues.getPrefs().edit().putString("buyHistory", JSON.toJSONString(tmp)).apply();

                HiddenHistory(historyData.isEmpty());
                break;
            case R.id.clearhistory:
                // Stores null under "buyHistory", discarding every saved search at once.
                ConfigValues.getPrefs().edit().putString("buyHistory", null).apply();
                historyData.clear();
                ((AbsBaseAdapter) mHistory.getAdapter()).notifyDataSetChanged();
                HiddenHistory(true);
                break;
        }
    }

    /**
     * Creates the panel's adapter only if none exists yet, then starts the panel's data load every
     * time. Only panel 3 gives the grid 8dp of padding at top and bottom.
     */
    private void setSubPositions(int position) {
        final FragmentActivity activity = getActivity();
        switch (position) {
            case 0:
                if (mAdapter == null) {
                    // Copies the resource array into an ArrayList because the list from
                    // Arrays.asList is fixed-size and the add below would throw
                    // UnsupportedOperationException.
                    List<String> list = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categorys)));
                    list.add("其他");
                    mAdapter = new AbsBaseAdapter<String>(activity, list, R.layout.adapter_searchtag6) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, String s, int position) {
                            TextView category = viewHolder.findTextView(R.id.category);
                            // setCompoundDrawables draws nothing for a drawable without bounds, so
                            // the bounds are set to the icon's intrinsic size before it is placed
                            // above the text.
                            Drawable icon = GoodsCategoryFragment.this.getResources().getDrawable(icons[position]);
                            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
                            category.setCompoundDrawables(null, icon, null, null);
                            category.setText(s);
                            return false;
                        }
                    };
                }
                break;
            case 1://品牌
                if (mAdapter == null) {

                    mAdapter = new AbsBaseAdapter<BrandBean>(activity, brands, R.layout.adapter_searchtag_new) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, BrandBean string, int position) {

                            // Display options are built on the first bound row and stored on the
                            // adapter, so later rows reuse the same placeholder settings.
                            if (getOptions() == null) {
                                DisplayImageOptions options = ImageLoaderUtils.createDisplayOptions(
                                        R.mipmap.default_269_194,
                                        false,
                                        ImageScaleType.EXACTLY,
                                        Bitmap.Config.ARGB_8888
                                );
                                setOptions(options);
                            }
                            ImageLoader.getInstance().displayImage(string.imageUrl, viewHolder.findImageView(R.id.photo), (DisplayImageOptions) getOptions());
                            return false;
                        }
                    };
                }

                // Runs even when the adapter already exists; it fills brands from the cache or the
                // network.
                requestForHotBrand();
                break;
            case 2://商家
                if (mAdapter == null) {
                    mAdapter = new AbsBaseAdapter<SellerNewBean>(activity, sellers, R.layout.adapter_searchtag_new) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, SellerNewBean sellerNewBean, int position) {

                            if (getOptions() == null) {
                                DisplayImageOptions options = ImageLoaderUtils.createDisplayOptions(
                                        R.mipmap.default_269_194,
                                        false,
                                        ImageScaleType.EXACTLY,
                                        Bitmap.Config.ARGB_8888
                                );
                                setOptions(options);
                            }

                            ImageLoader.getInstance().displayImage(sellerNewBean.imageUrl, viewHolder.findImageView(R.id.photo), (DisplayImageOptions) getOptions());

                            return false;
                        }
                    };
                }

                requestForHotSeller();
                break;
            case 3:
                // The grid starts with whatever keywords were cached before any network reply
                // arrives.
                hotKeys.clear();
                hotKeys.addAll(CacheLists.loadCachedStringList("cache_BuyHotKeyJson"));

                if (mAdapter == null) {
                    mAdapter = new AbsBaseAdapter<String>(activity, hotKeys, R.layout.adapter_searchtag2) {
                        @Override
                        protected boolean onItemAdapter(ViewHolder viewHolder, String string, int position) {
                            viewHolder.setText(R.id.sort, string);
                            return false;
                        }
                    };
                }

                requestForHotkey();
                break;
        }
        mSubPositions.setAdapter(mAdapter);
        if (mPosition == 3) {
            mSubPositions.setPadding(0, CommerceHelper.dipToPx(activity, 8.0F), 0, CommerceHelper.dipToPx(activity, 8.0F));
        } else {
            mSubPositions.setPadding(0, 0, 0, 0);
        }
    }


    /**
     * Cache lifetime is 36,000,000 ms, which is 10 hours. The network is called only when the
     * cache is missing or expired. Only non-empty "keyword" fields are kept. The reply is saved
     * and the grid refreshed only when at least one keyword survives.
     */
    private void requestForHotkey() {
        Cache cache = CacheStore.loadCache(getActivity(), "cache_BuyHotKeyJson", 36000000L);
        if (cache == null || cache.isExpired()) {
            ApiRequest.sendRequest("auth/dailyHotSearch", null, new ApiResponseHandler() {
                @Override
                public void onArrayData(JSONArray jsonArray) {
                    JSONArray hotKeyJson = new JSONArray();
                    hotKeys.clear();
                    for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String keyword = jsonObject.optString("keyword");
                            if(!TextUtils.isEmpty(keyword)){
                                hotKeys.add(keyword);
                                hotKeyJson.put(keyword);
                            }
                        }
                    }
                    if (hotKeyJson.length() > 0) {
                        CacheStore.saveCache(MyApp.getContext(), "cache_BuyHotKeyJson", hotKeyJson.toString());
                        ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * A fresh cache entry is parsed straight into brands and the method returns without a request.
     * A JSONException from the cached text falls through to the network request.
     */
    private void requestForHotBrand() {
        Cache cache = CacheStore.loadCache(getActivity(), "cache_buy_hot_brand", 36000000L);
        if (cache != null && !cache.isExpired()) {
            try {
                JSONArray array = (JSONArray) new JSONTokener(cache.getContent()).nextValue();
                brands.clear();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        brands.add(new BrandBean(object));
                    }
                }
                // Guarded because the loader only needs the list; the adapter may not exist when
                // this runs.
                if (mAdapter != null) {
                    ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                }
                return;
            } catch (JSONException e) {
                // unreadable cache: fall back to the network request
            }
        }
        // A null reply changes nothing. A non-empty brand list is cached as the raw reply text,
        // and the grid is refreshed even when the list came back empty.
        ApiRequest.sendRequest("auth/dailyHotBrand", null, new ApiResponseHandler() {
            @Override
            public void onArrayData(JSONArray jsonArray) {
                if (jsonArray != null) {
                    brands.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            brands.add(new BrandBean(object));
                        }

                    }

                    if (!brands.isEmpty()) {
                        CacheStore.saveCache(MyApp.getContext(), "cache_buy_hot_brand", jsonArray.toString());
                    }
                    ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                }
            }
        });


    }

    /**
     * Same cache-then-network flow as requestForHotBrand, using its own cache key and endpoint and
     * filling sellers instead of brands.
     */
    private void requestForHotSeller() {


        Cache cache = CacheStore.loadCache(getActivity(), "cache_buy_hot_seller", 36000000L);
        if (cache != null && !cache.isExpired()) {
            try {
                JSONArray array = (JSONArray) new JSONTokener(cache.getContent()).nextValue();
                sellers.clear();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject object = array.optJSONObject(i);
                    if (object != null) {
                        sellers.add(new SellerNewBean(object));
                    }
                }
                if (mAdapter != null) {
                    ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                }
                return;
            } catch (JSONException e) {
                // unreadable cache: fall back to the network request
            }
        }


        ApiRequest.sendRequest("auth/dailyHotSeller", null, new ApiResponseHandler() {
            @Override
            public void onArrayData(JSONArray jsonArray) {
                if (jsonArray != null) {
                    sellers.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            sellers.add(new SellerNewBean(object));
                        }

                    }
                    // Only a reply that produced at least one seller is written to the cache, so
                    // an empty reply is fetched again on the next load.
                    if (!sellers.isEmpty()) {
                        CacheStore.saveCache(MyApp.getContext(), "cache_buy_hot_seller", jsonArray.toString());
                    }
                    ((AbsBaseAdapter) mAdapter).notifyDataSetChanged();
                }
            }
        });


    }


}
