/*
 * Shows one brand from the "activity/dailyBrand" endpoint: a header with a square image and a
 * collapsible description, above a list of daily items loaded page by page. The brand id and title
 * come from the launching intent or from saved state, and a missing id closes the screen at once.
 * loadData is the single entry for fetching: the first response builds the adapter through
 * BindData, and each later response, triggered by pulling up at the list end, is merged into the
 * same list. The requesting flag and the page counter, shared by loadData and its response
 * handler, keep one request in flight and advance the page after each reply.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.adapter.DailyAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.hub.OnMoreScrollListener;
import com.sylavio.cc.model.BrandDetailBean;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.ScreenUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.CoverTextView;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BrandDetailActivity extends ShareDialogActivity
{
    private View currentNums;
    private CoverTextView description;
    private ProgressDialog loadingDialog;
    private ImageView photo;
    private PullToRefreshListView pullRefresh;
    private View upTagView;
    private DailyAdapter dailyAdapter;
    private String brandid;
    private String title;

    private BrandDetailBean brand;
    /**
     * Counts responses received, not pages shown: it is sent as page + 1, so the first request
     * asks for page 1, and it grows even when a page comes back empty.
     */
    private int page=0;
    private boolean requesting = false;
    /**
     * Kept for the whole screen and passed to every merge of a later page, together with
     * brand.list and the adapter.
     */
    private List<String> ids= new ArrayList<>();

    /**
     * 当屏幕方向改变，或者被强制回收时，保存相关数据.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads back when savedInstanceState is not null.
        outState.putString("brandid", brandid);
        outState.putString("title", title);
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The intent is used only on a fresh start; after recreation the saved state wins, because
        // the intent extras would be the same but the instance may have been restored.
        if (savedInstanceState == null &&  getIntent().hasExtra("id")) {
            brandid = getIntent().getStringExtra("id");
            title = getIntent().getStringExtra("title");
        } else if (savedInstanceState != null && savedInstanceState.containsKey("brandid")) {
            brandid = savedInstanceState.getString("brandid");
            title = savedInstanceState.getString("title");
        }
        if (TextUtils.isEmpty(brandid)) {
            finish();
        } else {
            setContentView(R.layout.activity_branddetail, false);
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
            // loadData only sends the request here; the response handler uses pullRefresh, photo
            // and description, which initView assigns right after in this same call.
            loadData();
            initView();
        }
    }

    private void initView() {
        pullRefresh =(PullToRefreshListView) findViewById(R.id.pull_refresh);
        View headerView = LayoutInflater.from(this).inflate(R.layout.include_brandheader, null);
        photo = (ImageView) headerView.findViewById(R.id.photo);
        description = (CoverTextView) headerView.findViewById(R.id.description);
        currentNums = findViewById(R.id.currentNums);
        upTagView = findViewById(R.id.upTagView);
        currentNums.setVisibility(View.GONE);
        pullRefresh.getRefreshableView().addHeaderView(headerView);
        pullRefresh.getRefreshableView().setHeaderDividersEnabled(false);
        // Only pulling from the end is allowed, so onPullDownToRefresh below is never needed and
        // paging runs through onPullUpToRefresh.
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData();
            }
        });

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) photo.getLayoutParams();
        // Sizes the header image as a square of 20 scaled units; with a scale ratio of 3 it
        // becomes 60 by 60 pixels.
        layoutParams.width = (int)(20d * ScreenUtils.getScaleRatio());
        layoutParams.height = layoutParams.width;
        photo.setLayoutParams(layoutParams);
        upTagView.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                pullRefresh.getRefreshableView().setSelection(0);
            }
        });
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Only expands or collapses when a description tag exists and the text needs more
                // lines than shown; selection toggles between unlimited lines and the 4-line
                // limit.
                if (!TextUtils.isEmpty((String) v.getTag())&& description.isBigline()) {
                    v.setSelected(!v.isSelected());
                    if (description.isSelected()) {
                        description.setMaxLines(Integer.MAX_VALUE);
                    } else {
                        description.setMaxLines(4);
                    }
                }
            }
        });
        pullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Each row view carries its DayliBean under the savemoneyitem tag, which the
                // adapter is expected to set.
                CommerceHelper.openDailyItem(BrandDetailActivity.this, (DayliBean) view.getTag(R.id.savemoneyitem));
            }
        });
        pullRefresh.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true,new OnMoreScrollListener(){

            @Override
            public void loadNextPage() {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // Shows the back-to-top button once the list has scrolled past more than a
                // screenful of rows, for example first visible row 9 with 8 rows visible. Tapping
                // it selects position 0, the header.
                if (firstVisibleItem > visibleItemCount && firstVisibleItem > 0) {
                    upTagView.setVisibility(View.VISIBLE);
                } else {
                    upTagView.setVisibility(View.GONE);
                }
            }
        }));
        description.setOnTextLayoutListener(new CoverTextView.TextLayoutListener() {
            @Override
            public void readySetText(CoverTextView targetView) {
                if ( targetView.isBigline()) {
                    // Collapses long descriptions to 4 lines when the text is laid out, matching
                    // the collapsed state the click listener toggles from.
                    targetView.setMaxLines(4);
                }
                targetView.invalidate();
            }
        });
    }

    private void loadData() {
        // Drops a call while a request is in flight, so a repeated pull-up cannot load the same
        // page twice; onFinish clears the flag.
        if (requesting)
            return;
        requesting = true;
        // The first page blocks the screen with a dialog, replacing any still open; later pages
        // only show a short toast.
        if (page==0) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            loadingDialog = ProgressDialog.show(this, "", "", true, null,
                    getResources().getColor(R.color.appbg));
        } else {
            ToastUtils.showToastAtBottom("加载下一页...");
        }

        CustomRequestParams requestParams = new CustomRequestParams();
        requestParams.put("id", brandid);
        requestParams.put("page", Integer.toString(page + 1));

        ApiRequest.sendRequest("activity/dailyBrand", requestParams, new ApiResponseHandler() {
            @Override
            public void onJsonData(JSONObject resp) {
                BrandDetailBean brandDetailBean = new BrandDetailBean(resp);
                // An empty page ends paging for good: the no-data footer is shown and pulling is
                // disabled, so loadData is not reached again from the list.
                if (brandDetailBean.list.isEmpty()) {
                    ToastUtils.showToastResource(R.string.nomoregoods);
                    pullRefresh.noDataView(pullRefresh.getRefreshableView());
                    pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
                } else {
                    if (page == 0) {
                        brand = brandDetailBean;
                        BindData();
                    } else {
                        // Later pages extend brand.list, the list the adapter was built on, so
                        // notifyDataSetChanged then shows the new rows.
                        CommerceHelper.mergeUniqueById(brandDetailBean.list,brand.list, ids, dailyAdapter);
                        if (dailyAdapter != null) {
                            dailyAdapter.notifyDataSetChanged();
                        }
                    }
                }
                page++;
            }

            @Override
            public void onFinish() {
                // Runs after each request, including failed ones, so the pull indicator stops, the
                // dialog closes and the next load is allowed.
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                }
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                requesting = false;
            }
        });

    }

    /**
     * Builds the header and the adapter from the first page; a response without brand data closes
     * the screen instead.
     */
    private void BindData() {
        if (brand != null && brand.brand != null) {
            setTitle(brand.brand.title);
            photo.setTag(brand.brand);
            description.setTag(brand.brand.description);
            description.setText(brand.brand.description);
            ImageLoader.getInstance().displayImage(brand.brand.imageUrl, photo, ImageLoaderUtils.createDisplayOptions(R.mipmap.resqure_750_246,false));
            // The adapter wraps brand.list itself, which later pages add to in place.
            dailyAdapter = new DailyAdapter(this, brand.list);
            pullRefresh.setAdapter(dailyAdapter);
        } else {
            finish();
        }
    }

    @Override
    protected void checkCode() {

    }
}
