/*
 * Shows a pull-to-refresh list of daily items topped with banner, ad and recommendation views,
 * loaded page by page from the home-page API. A pull-down or the retry text resets page to 1 and
 * calls requestHomePage. When that response has items and categories, showCategory builds or
 * refreshes the header views and starts a cabbage request. Its success lets showRecommedTitle add
 * the rest of the headers and pass the home response to setAdapterDatas. A pull-up advances page,
 * and the new rows are appended after dropping ids already seen; both requests store the response
 * time as lastvisit and send it on the next call.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.R;
import com.sylavio.cc.adapter.WorthBuyingFindNewAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.fragment.abstracts.TabFragment;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.model.DayliHomeBean;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.view.BaicaiView;
import com.sylavio.cc.view.Direction;
import com.sylavio.cc.view.DirectionListener;
import com.sylavio.cc.view.RecommentView;
import com.sylavio.cc.view.RecommendAdView;
import com.sylavio.cc.view.RecommendAdOneView;
import com.sylavio.cc.view.AdBannerView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WorthBuyingHomeFragment extends TabFragment {
    /**
     * The canonical class name doubles as the fragment's tag and as the suffix of the lastvisit
     * preference key, so this class keeps its own last-visit time.
     */
    public static final String TAG = WorthBuyingHomeFragment.class
            .getCanonicalName();
    @Override
    public String getTagName() {
        return TAG;
    }
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_worthbuyinghome, container, false);
        // All views, listeners and the first delayed refresh are set up before the view is
        // returned.
        initView(view);
        return view;
    }
    private PullToRefreshListView pullRefresh;
    private ImageView upTop;
    private RecommendAdView recommentAd;
    private RecommendAdOneView recommentAd_one;
    private AdBannerView adViewView;
    private boolean isToolHide;
    private TextView none;
    private TextView tvAnew;
    private RelativeLayout rlAnew;
    private MaterialLoadingDialog loadingDialog;
    private BaicaiView baicaiView;
    private RecommentView recommentView;
    private RelativeLayout upTagView;

    private LinearLayout lvTime;
    private TextView tvTime;

    /**
     * Scratch buffer refilled with each response's new rows before they go to the adapter; it is
     * cleared at the start of every use.
     */
    private List<DayliBean> listData = new ArrayList<>();
    /**
     * Ids of rows already handed to the adapter; kept across load-more pages and cleared only by
     * the page-1 branch of setAdapterDatas.
     */
    private List<String> ids = new ArrayList<>();
    private WorthBuyingFindNewAdapter findAdapter;
    /**
     * Each assignment in this class sets it false on a successful home response; while true,
     * pull-up only advances page and the date label reads timeSelect.
     */
    private boolean isSelectItem;
    /**
     * Every home-page item loaded since the last fresh load, indexed by the scroll listener to
     * pick the date label's text.
     */
    private ArrayList<DayliBean> timeDayLi = new ArrayList<>();
    private ArrayList<DayliBean> timeSelect = new ArrayList<>();

    /**
     * Page is reset first so a load started from here asks for page 1; the list jumps to its first
     * row and half a second later enters the refreshing state.
     */
    public void setGoTopReFresh() {
        page = 1;
        if (pullRefresh != null) {
            if (pullRefresh!=null){
                pullRefresh.getRefreshableView().setSelection(0);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pullRefresh != null) {
                        pullRefresh.setRefreshing();
                    }
                }
            }, 500);
        }
    }

    private void initView(View v) {
        pullRefresh = (PullToRefreshListView) v.findViewById(R.id.pull_refresh);
        // The dialog is shown only by the retry text and dismissed when either request finishes.
        loadingDialog = new MaterialLoadingDialog(getActivity());
        upTagView = (RelativeLayout) v.findViewById(R.id.upTagView);
        rlAnew = (RelativeLayout) v.findViewById(R.id.rl_anew);
        tvAnew = (TextView) v.findViewById(R.id.tv_anew);
        none = (TextView) v.findViewById(R.id.none);
        lvTime = (LinearLayout) v.findViewById(R.id.lv_time);
        tvTime = (TextView) v.findViewById(R.id.tv_time);
        // Retry text starts a fresh page-1 load with the loading dialog, the same request a
        // pull-down makes.
        tvAnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                page = 1;
                loadingDialog.show();
                isLoadMore = false;
                requestHomePage();
            }
        });
        none.setVisibility(View.GONE);
        upTop = (ImageView) v.findViewById(R.id.upTop);
        // Jumps to the first row and hides the floating date label, which would otherwise keep
        // showing the last scrolled date.
        upTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pullRefresh != null) {
                    pullRefresh.getRefreshableView().requestFocusFromTouch();
                    pullRefresh.getRefreshableView().setSelection(0);
                    lvTime.setVisibility(View.GONE);
                }
            }
        });

        // The top tag starts hidden; the scroll listener shows it when the first visible row
        // reaches 4.
        upTagView.setVisibility(View.GONE);
        pullRefresh.setDirectionListener(new DirectionListener() {
            @Override
            public void onDirectionChange(Direction oldDirection, Direction newDirection) {
                if (newDirection == Direction.UpDirection) {
                } else if (newDirection == Direction.DownDirection) {
                }
            }
        });
        // The adapter starts empty; rows arrive only through setAdapterDatas or the load-more
        // branch of requestHomePage.
        findAdapter = new WorthBuyingFindNewAdapter(getActivity(), new ArrayList<DayliBean>());
        pullRefresh.setAdapter(findAdapter);
        // Half a second after setup the list enters the refreshing state; requestHomePage itself
        // is called only from the pull handlers below and the retry text.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pullRefresh != null) {
                    pullRefresh.setRefreshing();
                }
            }
        }, 500);

        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down limits the list to pull-from-start and resets its footer, clearing a
                // no-data footer left by load-more until onFinish sets the mode again.
                if (pullRefresh != null) {
                    pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullRefresh.resetFootView(pullRefresh.getRefreshableView());
                }
                page = 1;
                isLoadMore = false;
                requestHomePage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isLoadMore steers onSuccess into the append branch; page advances even when no
                // request is made, so the next load asks for the page after it.
                isLoadMore = true;
                if (isSelectItem) {
                    page++;
                } else {
                    page++;
                    requestHomePage();
                }
                lvTime.setVisibility(View.GONE);
            }

        });
        // The first entry of the JSON string array stored under worth_bar becomes the orderby
        // parameter; with no stored value or an empty array tvHome stays null.
        String tagNames = ConfigValues.getPrefs().getString("worth_bar", null);
        if (!TextUtils.isEmpty(tagNames)) {
            List<String> arryTagName = JSON.parseArray(tagNames, String.class);
            if (arryTagName != null && arryTagName.size() > 0) {
                tvHome = arryTagName.get(0);
            }
        }
        setListner();
    }


    private void setListner() {
        pullRefresh.getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The date label shows only while scrolling; it is hidden whenever the list comes
                // to rest.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lvTime.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // The label appears only from row 5 on and only while the derived index fits the
                // list: firstVisibleItem 5 reads item 6, 10 reads item 16, and 20 needs at least
                // 37 loaded items.
                if (firstVisibleItem < 5 ||
                        timeDayLi == null ||
                        timeDayLi != null && timeDayLi.size() < 0 || firstVisibleItem * 2 - 4 >= timeDayLi.size()) {
                } else {
                    if (!isSelectItem) {
                        lvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtils.formatSecondsAsMonthDay(timeDayLi.get(firstVisibleItem * 2 - 4).time));
                    }
                }
                // Same rule for timeSelect, used instead of timeDayLi while isSelectItem is true.
                if (firstVisibleItem < 5 ||
                        timeSelect == null ||
                        timeSelect != null && timeSelect.size() < 0 || firstVisibleItem * 2 - 4 >= timeSelect.size()) {
                } else {
                    if (isSelectItem) {
                        lvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(TimeUtils.formatSecondsAsMonthDay(timeSelect.get(firstVisibleItem * 2 - 4).time));
                    }

                }

                View c = absListView.getChildAt(0); //this is the first visible row
                if (c == null) {
                } else {
                    // Scroll distance is estimated as the first row's hidden part plus
                    // firstVisibleItem rows of its height: top -100, height 300 and
                    // firstVisibleItem 2 give 700, not above 700, so isTop is false.
                    int scrollY = -c.getTop();
                    int yy = scrollY + (c.getHeight() * firstVisibleItem);
                    if (yy > 700) {
                        isTop = true;
                    } else {
                        isTop = false;
                    }
                    // Once five rows are passed while isSelect is set, isToolHide is raised and
                    // isSelect cleared, so this fires once per setting of isSelect.
                    if (firstVisibleItem >= 5 && isSelect) {
                        isToolHide = true;
                        isSelect = false;
                    }
                    // isGoUp keeps these visibility calls from repeating on every scroll event:
                    // the tag is shown when the first visible row is exactly 4 and hidden again
                    // below 4.
                    if (firstVisibleItem == 4 && isGoUp) {
                        upTagView.setVisibility(View.VISIBLE);
                        isGoUp = false;
                    } else if (firstVisibleItem < 4 && !isGoUp) {
                        upTagView.setVisibility(View.GONE);
                        isGoUp = true;
                    }
                }
            }
        });
    }

    private boolean isLoadMore;
    private boolean isSelect = false; //筛选的状态
    private boolean isTop; //是否滑动到一定的距离
    private DayliHomeBean dayli; //请求返回的东西
    private String tvHome; //接口需要的参数
    private int page = 1;
    private boolean isGoUp = true; //现在listview 的状态

    /**
     * page and isLoadMore must be set before calling, since the request and onSuccess both read
     * them.
     */
    private void requestHomePage() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page);
        params.put("ad_type", "1");
        params.put("orderby", tvHome);
        // lastvisit is seconds since the epoch, written by each successful response; 0 is sent
        // before the first one.
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit" + TAG, 0L));
        ApiClient.request(ApiUrls.HOME_PAGE, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                rlAnew.setVisibility(View.GONE);
                if (isAdded()) {
                    // The time is stored before showCategory runs, so the cabbage request it
                    // starts sends the time just written.
                    ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG, System.currentTimeMillis() / 1000L).commit();
                    dayli = new DayliHomeBean(response);
                    // timeDayLi keeps every loaded page's items so the scroll index can reach
                    // dates from earlier pages. A fresh load starts it over.
                    if (!isLoadMore) {
                        timeDayLi.clear();
                    }
                    timeDayLi.addAll(dayli.dailys);
                    isSelectItem = false;
                    // Load-more path: listData is a scratch buffer and ids are kept, so items
                    // already shown on earlier pages are dropped before appending.
                    if (isLoadMore) {
                        listData.clear();
                        if (dayli != null && dayli.dailys.size() > 0) {
                            CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, null);
                            findAdapter.addItem(listData);
                        } else {
                            // An empty page shows the footer's no-data view and stops pull-up
                            // until a later load restores both directions.
                            pullRefresh.noDataView(pullRefresh.getRefreshableView());
                            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    } else {
                        // A fresh load only triggers showCategory here; its rows reach the adapter
                        // once the cabbage request succeeds, and an empty fresh response leaves
                        // the old rows in place.
                        if (dayli != null && dayli.dailys.size() > 0 && !isLoadMore) {
                            showCategory();
                        }
                    }
                } else {
                    // Response arrived after the fragment was detached: only the retry view is
                    // shown, and nothing is stored or parsed.
                    rlAnew.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                    // Pull-up stays enabled only while the latest parsed home response had items.
                    if (dayli != null && dayli.dailys.size() > 0) {
                        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                rlAnew.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * type is sent as the page parameter; the only call passes 1.
     */
    private void requestCabbage(int type) {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", type);
        params.put("lastvisit", ConfigValues.getPrefs().getLong("lastvisit" + TAG, 0L));
        ApiClient.request(ApiUrls.CABBAGE, params, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (isAdded()) {
                    ConfigValues.getPrefs().edit().putLong("lastvisit" + TAG, System.currentTimeMillis() / 1000L).commit();
                    DayliHomeBean dayli = new DayliHomeBean(response);
                    // The parsed response is only checked for null there; the rows and headers
                    // shown come from the home response in the dayli field.
                    showCategoryRecommed(dayli);
                }
            }

            @Override
            public void onFinish() {
                // Unlike the home request, completion here re-enables both pull directions
                // whatever the response held.
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                    pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure() {
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                    pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Header views need non-empty classifies; without them the cabbage step is skipped and a fresh
     * load adds no rows to the adapter.
     */
    private void showCategory() {
        if (isAdded() && dayli != null && !dayli.classifies.isEmpty()) {
            // Each header view is created and added to the list once; later fresh loads only push
            // new data into it.
            if (adViewView == null) {
                adViewView = new AdBannerView(getActivity(), dayli.banners);
                adViewView.addToList(dayli.banners, pullRefresh);
            } else {
                adViewView.setData(dayli.banners);
            }
            if (recommentAd == null) {
                recommentAd = new RecommendAdView(getActivity(), true);
                recommentAd.addToList(dayli.adBlocks, pullRefresh);
            } else {
                recommentAd.setData(dayli.adBlocks);
            }
            requestCabbage(1);
        }
    }

    public void showCategoryRecommed(DayliHomeBean dayli) {
        if (dayli != null) {
            showRecommedTitle();
        }
    }

    /**
     * Takes no parameter, so every read of dayli here, including the one passed to
     * setAdapterDatas, is the field holding the home-page response.
     */
    public void showRecommedTitle() {
        if (recommentView == null) {
            recommentView = new RecommentView(getActivity(), dayli.topic);
            recommentView.addToList(dayli.miniBanners, pullRefresh);
        } else {
            recommentView.setData(dayli.miniBanners);
        }
        // On the showCategory path recommentAd already exists, so this only sets the same adBlocks
        // again.
        if (recommentAd == null) {
            recommentAd = new RecommendAdView(getActivity(), true);
            recommentAd.addToList(dayli.adBlocks, pullRefresh);
        } else {
            recommentAd.setData(dayli.adBlocks);
        }
        // recommentAd_one has no setData branch, so it keeps the adBanners of the first response.
        if (recommentAd_one == null) {
            recommentAd_one = new RecommendAdOneView(getActivity(), true);
            recommentAd_one.addToList(dayli.adBanners, pullRefresh);
        }
        setAdapterDatas(dayli);
    }

    /**
     * Fills listData with rows not yet in ids and hands it to the adapter: a page-1 load with
     * isSelectItem false goes through add, later pages through addItem, or add when isSelectItem
     * is set without load-more.
     */
    public void setAdapterDatas(DayliHomeBean dayli) {
        listData.clear();
        if (!(page == 1 && !isSelectItem)) {
            if (isSelectItem && !isLoadMore) { //筛选进去的
                CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, null);
                findAdapter.add(listData);
            } else {  //正常的
                CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, null);
                findAdapter.addItem(listData);
            }
        } else {
            // Clearing ids lets a refreshed first page show rows that earlier pages had already
            // shown.
            ids.clear();
            CommerceHelper.mergeUniqueById(dayli.dailys, listData, ids, null);
            findAdapter.add(listData);
        }
    }

}
