/*
 * Loads the user's rebate records from the my/rebateList endpoint page by page into a
 * pull-to-refresh list. A page with fewer than 20 rows is treated as the last one. Pull-down and
 * the retry link reset page to 0 and request again, and pull-up requests the next page. Each
 * request gets a sequence number, and its success, failure and finish callbacks are ignored unless
 * that number is still the newest, so a late answer cannot overwrite a newer one. The answer
 * decides whether more pages may be pulled and which of the empty, retry or no-more-data views
 * shows. Subclasses change only the request parameters.
 */
package com.sylavio.cc.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.fragment.abstracts.BaseFragment;
import com.sylavio.cc.model.OrderItem;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 全部返利记录 fragment
 */
public class AllRecordFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView pullRefresh;
    /**
     * Count of full pages already loaded. Requests send page + 1, so 0 means nothing is loaded yet
     * and the server's pages start at 1.
     */
    private int page = 0;
    /**
     * Set when a request starts and cleared only by the finish callback of the newest request.
     */
    private boolean requesting = false;
    /**
     * Incremented for every request. Callbacks compare their captured copy against it to drop
     * answers that are no longer the latest.
     */
    private int requestSeq = 0;
    public static final String TAG = AllRecordFragment.class.getCanonicalName();
    private boolean lastRefresh = false;
    private AbsBaseAdapter adapter;
    private List<OrderItem> rebateList = new ArrayList<>();
    private MaterialLoadingDialog dialog;
    private ImageButton img_close;
    private TextView mText, tv_anew;
    private TextView btn_contact;
    private RelativeLayout record_top, rebate_record_rl, rl_anew, rl_nothing;
    /**
     * When this is non-null, a new request is skipped while another is running, and the automatic
     * first load in onViewCreated is skipped.
     */
    OrderItem mRebateBean;

    /**
     * Last mode passed to setPullRefresh, kept even when the list view does not exist yet.
     */
    private PullToRefreshBase.Mode mMode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        if (mRebateBean == null) {
            if (savedInstanceState == null) {
                // On fresh creation, after 500 ms put the list into its refreshing state and reset
                // page so the first answer replaces the list. The null check covers the view being
                // gone by then.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullRefresh != null) {
                            pullRefresh.setRefreshing();
                            page = 0;
                        }

                    }
                }, 500);
            } else {
                // Restored state with nothing loaded yet: request the first page at once with both
                // pull directions enabled.
                if (page == 0) {
                    setPullRefresh(PullToRefreshBase.Mode.BOTH);
                    page = 0;
                    requestRebateList();
                }
            }
        }
    }

    /**
     * Main-thread handler used here only for the delayed first refresh. Its callback consumes any
     * message without acting on it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    private void initViews(View rootView) {
        pullRefresh = (PullToRefreshListView) rootView.findViewById(R.id.mListView);
        mText = (TextView) rootView.findViewById(R.id.text);
        tv_anew = (TextView) rootView.findViewById(R.id.tv_anew);
        tv_anew.setOnClickListener(this);
        mText.setText("返利记录每10分钟刷新，有问题?");
        btn_contact = (TextView) rootView.findViewById(R.id.btn_contact);
        btn_contact.setText("联系客服");
        btn_contact.setOnClickListener(this);
        img_close = (ImageButton) rootView.findViewById(R.id.img_close_right);
        img_close.setOnClickListener(this);
        record_top = (RelativeLayout) rootView.findViewById(R.id.record_top);
        rebate_record_rl = (RelativeLayout) rootView.findViewById(R.id.rebate_record_rl);
        rl_anew = (RelativeLayout) rootView.findViewById(R.id.rl_anew);
        rl_nothing = (RelativeLayout) rootView.findViewById(R.id.rl_nothing_record);
        dialog = new MaterialLoadingDialog(getActivity());

        setPullRefresh(mMode);

        adapter = new AbsBaseAdapter<OrderItem>(getActivity(), rebateList, R.layout.adapter_rebate_record) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, OrderItem item, int position) {
                // Display options are built on the first bound row, with the default placeholder
                // image, then reused for every later row.
                if (getOptions() == null) {
                    setOptions(ImageLoaderUtils.createDisplayOptions(R.mipmap.default_120, true));
                }
                OrderItem OrderItem = rebateList.get(position);
                holder.setText(R.id.rebate_money, "¥" + OrderItem.rebate);
                holder.setText(R.id.text_title, OrderItem.title);
                holder.setText(R.id.text_time, TimeUtils.formatSecondsStringAsDate(OrderItem.createdAt));
                holder.setText(R.id.text_state, OrderItem.orderStatus);
                holder.setText(R.id.goods_price, "¥" + OrderItem.money);
                // Rows without a memo hide the arrival text, so a recycled row does not keep
                // showing a previous item's memo.
                if (OrderItem.memo == null) {
                    holder.findView(R.id.arrival_days).setVisibility(View.GONE);
                } else {
                    holder.findView(R.id.arrival_days).setVisibility(View.VISIBLE);
                    holder.setText(R.id.arrival_days, OrderItem.memo);
                }

                holder.setText(R.id.rebate_state, OrderItem.controlStatus);
                ImageLoader.getInstance().displayImage(OrderItem.pic, holder.findImageView(R.id.image_pic), (DisplayImageOptions) getOptions());
                return false;
            }
        };
        pullRefresh.setAdapter(adapter);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Refresh from the top: re-enable both directions, reset the footer and restart at
                // page 0, so the answer clears the list before adding rows.
                setPullRefresh(PullToRefreshBase.Mode.BOTH);
                page = 0;
                requestRebateList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Leaves page unchanged, because after each full page it already counts every page
                // loaded so far.
                requestRebateList();
            }
        });
        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefresh.setOnClickListener(null);

    }

    private void requestRebateList() {
        // Duplicate requests are blocked only when mRebateBean is set. Otherwise overlapping
        // requests all run, and the sequence check keeps only the newest one's results.
        if (mRebateBean != null && requesting) {
            return;
        }
        requesting = true;
        // Captured by the callbacks below. Any later request makes this value stale.
        final int seq = ++requestSeq;
        ApiRequest.sendRequest(getApi(), getParams(), new ApiResponseHandler() {
            @Override
            public void onArrayData(JSONArray data) {
                if (seq != requestSeq) {
                    return;
                }
                rl_anew.setVisibility(View.GONE);
                // If page is still 0, this answer is the first page and replaces the list.
                // Example: 20 rows arrive, page becomes 1 and both pulls stay on, so the next
                // pull-up asks for page 2. If 7 rows arrive, page stays 0, only pull-down is
                // allowed and the no-data footer shows.
                if (page == 0) {
                    rebateList.clear();
                    // An empty first page shows the nothing-here view and allows only pull-down.
                    if (data.length() == 0) {
                        rl_nothing.setVisibility(View.VISIBLE);
                        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        rl_nothing.setVisibility(View.GONE);
                        if (data.length() < 20) {
                            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            pullRefresh.noDataView(pullRefresh.getRefreshableView());
                        } else {
                            page++;
                            pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                    }

                } else {
                    // Later pages append. A short page ends paging, and a full one advances page
                    // for the next pull-up.
                    if (data.length() < 20) {
                        pullRefresh.noDataView(pullRefresh.getRefreshableView());
                        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        page++;
                        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                }
                // Rows are added after the mode decisions. The list was cleared above only for the
                // first page.
                for (int i = 0; i < data.length(); i++) {
                    rebateList.add(new OrderItem(data.optJSONObject(i)));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure() {
                if (seq != requestSeq) {
                    return;
                }
                // A failed newest request shows the retry view, and the list keeps whatever rows
                // it had.
                if (rl_anew != null) {
                    rl_anew.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or failure, so the request flag and the refresh spinner are
                // always cleared once the latest request ends.
                if (seq != requestSeq) {
                    return;
                }
                // Because the flag is cleared only here, requesting stays true for the whole round
                // trip of the newest request.
                requesting = false;
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                    // Hides the loading dialog that the retry link shows.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Stores the mode first, so initViews can apply it if this is called before the view exists. A
     * null mode or a missing view stops here. BOTH also resets the list footer, and
     * PULL_FROM_START shows the no-data footer.
     */
    protected void setPullRefresh(PullToRefreshBase.Mode mode) {
        mMode = mode;
        if (mode == null || pullRefresh == null) {
            return;
        }
        if (mode == PullToRefreshBase.Mode.BOTH) {
            pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            pullRefresh.resetFootView(pullRefresh.getRefreshableView());
        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
            pullRefresh.noDataView(pullRefresh.getRefreshableView());
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (mode == PullToRefreshBase.Mode.DISABLED) {
            pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (mode == PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY) {
            pullRefresh.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        } else if (mode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    private String getApi() {
        return "my/rebateList";
    }

    /**
     * Hook that subclasses override to request another tab. The page is sent one-based.
     */
    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page + 1);
        params.put("tab", "all");
        return params;
    }

    /**
     * Lets subclasses build their page parameter from the same counter.
     */
    protected int getPage() {
        return page;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.btn_contact:
                // Opens customer service with this fragment's tag in both share fields, then logs
                // an analytics event.
                ShareInfo shareInfo = new ShareInfo(getTagName(), getTagName());
                CommerceHelper.openCustomerService(getActivity(), shareInfo, EsGroup.def);
                MobclickAgent.onEvent(getActivity(), "i_rebatelist_custom");
                break;
            case R.id.img_close_right:
                // Removes the notice bar from its parent layout. The field still refers to the
                // removed view afterwards.
                if (record_top != null) {
                    rebate_record_rl.removeView(record_top);
                }
                break;
            case R.id.tv_anew:
                // Retry: restart from the first page and show the loading dialog, which this
                // request's finish callback dismisses.
                page = 0;
                dialog.show();
                requestRebateList();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    @Override
    public String getTagName() {
        return TAG;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an analytics event each time this tab becomes visible to the user.
        if (isVisibleToUser) {
            MobclickAgent.onEvent(getActivity(), "i_rebatelist_all");
        }
    }

}
