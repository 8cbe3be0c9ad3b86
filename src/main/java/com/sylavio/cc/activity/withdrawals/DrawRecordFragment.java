/*
 * Shows the user's withdrawal records in a pull-to-refresh list, loaded page by page from the
 * "my/drawList" API. Pulling down, tapping the retry text and the first showing reset page to 0
 * and reload; pulling up asks for the next page. requsetDrawRecord merges each response into
 * mDrawList, sets the list's pull mode and refreshes the adapter. The requesting flag lets only
 * one request run at a time, and onFinish clears it. Lifecycle and click callbacks also report to
 * VdsAgent.
 */
package com.sylavio.cc.activity.withdrawals;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.dialog.MaterialLoadingDialog;
import com.sylavio.cc.model.OrderRecord;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase.Mode;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase.OnRefreshListener2;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

@Instrumented
public class DrawRecordFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = DrawRecordFragment.class.getCanonicalName();
    private PullToRefreshListView pullRefresh;
    private Mode mMode;
    OrderRecord mDrawRecordBean;
    /**
     * Count of full pages already loaded; the request sends page + 1, so 0 asks for the first
     * page.
     */
    private int page = 0;
    /**
     * Set while a request is running; requsetDrawRecord does nothing while it is true.
     */
    private boolean requesting = false;
    private TextView tv_anew;
    private RelativeLayout rl_anew, rl_nothing_record;
    private List<OrderRecord> mDrawList = new ArrayList<>();
    private MaterialLoadingDialog dialog;
    private AbsBaseAdapter adapter;

    /**
     * Handles no messages; it only posts the delayed first refresh on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return true;
        }
    });

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must be a WithdrawalActivity, or the cast throws.
        if (getActivity() != null) {
            ((WithdrawalActivity) getActivity()).setTitle("提现记录");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_draw_record, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        // Loads only when no record is set: a fresh view starts refreshing after 500 ms, and a
        // restored view with page 0 sends the request at once.
        if (mDrawRecordBean == null) {
            if (savedInstanceState == null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pullRefresh != null) {
                            pullRefresh.setRefreshing();
                            page = 0;
                        }
                    }
                }, 500);
            } else if (page == 0) {
                setPullRefresh(Mode.BOTH);
                page = 0;
                requsetDrawRecord();//提现记录
            }
        }
    }

    private void initViews(View view) {
        pullRefresh = (PullToRefreshListView) view.findViewById(R.id.mListView);
        tv_anew = (TextView) view.findViewById(R.id.tv_anew);
        tv_anew.setOnClickListener(this);
        rl_anew = (RelativeLayout) view.findViewById(R.id.rl_anew);
        rl_nothing_record = (RelativeLayout) view.findViewById(R.id.rl_nothing_record);
        rl_anew.setVisibility(View.GONE);
        dialog = new MaterialLoadingDialog(getActivity());
        // mMode is null on the first call, so setPullRefresh only stores it and returns; the mode
        // is set to BOTH further down.
        setPullRefresh(mMode);
        adapter = new AbsBaseAdapter<OrderRecord>(getActivity(), mDrawList, R.layout.adapter_draw_record) {
            private TextView draw_status;

            @Override
            protected boolean onItemAdapter(ViewHolder holder, OrderRecord bean, int position) {
                // The status text chooses the color: failed shows in the hotkey color, succeeded
                // in green, and any other status in black.
                OrderRecord mDrawRecordBean = mDrawList.get(position);
                draw_status = holder.findTextView(R.id.draw_status);
                if ("提现失败".equals(mDrawRecordBean.status)) {
                    draw_status.setTextColor(getResources().getColor(R.color.hotkey));
                } else if ("提现成功".equals(mDrawRecordBean.status)) {
                    draw_status.setTextColor(getResources().getColor(R.color.green_font));
                } else {
                    draw_status.setTextColor(getResources().getColor(R.color.black_font));
                }
                holder.setText(R.id.draw_money, "¥" + mDrawRecordBean.money);
                holder.setText(R.id.draw_status, mDrawRecordBean.status);
                holder.setText(R.id.draw_time, TimeUtils.formatSecondsStringAsDate(mDrawRecordBean.createdAt));
                holder.setText(R.id.draw_type, mDrawRecordBean.type);
                return false;
            }
        };
        pullRefresh.setAdapter(adapter);
        pullRefresh.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down allows both directions again and, unless a request is running,
                // restarts from page 0.
                setPullRefresh(Mode.BOTH);
                if (!requesting) {
                    page = 0;
                    requsetDrawRecord();
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                requsetDrawRecord();
            }
        });
        pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefresh.setOnClickListener(null);

    }


    protected void setPullRefresh(Mode mMode) {
        // The mode is stored even when the view is missing; a null mode returns without changing
        // anything.
        this.mMode = mMode;
        if (mMode == null || pullRefresh == null)
            return;

        if (mMode == PullToRefreshBase.Mode.BOTH) {
            pullRefresh.setMode(PullToRefreshBase.Mode.BOTH);
            // BOTH resets the list footer, while PULL_FROM_START shows the no-data footer and
            // allows pulling down only.
            pullRefresh.resetFootView(pullRefresh.getRefreshableView());
        } else if (mMode == PullToRefreshBase.Mode.PULL_FROM_START) {
            pullRefresh.noDataView(pullRefresh.getRefreshableView());
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (mMode == PullToRefreshBase.Mode.DISABLED) {
            pullRefresh.setMode(PullToRefreshBase.Mode.DISABLED);
        } else if (mMode == PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY) {
            pullRefresh.setMode(PullToRefreshBase.Mode.MANUAL_REFRESH_ONLY);
        } else if (mMode == PullToRefreshBase.Mode.PULL_FROM_END) {
            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        }
    }

    private String getApi() {
        return "my/drawList";
    }

    protected CustomRequestParams getParams() {
        CustomRequestParams params = new CustomRequestParams();
        // Server pages start at 1: page 0 sends 1, and page 2 sends 3.
        params.put("page", page + 1);
        return params;
    }

    /**
     * 查询提现记录
     */
    private void requsetDrawRecord() {
        if (!requesting) {
            requesting = true;
            ApiRequest.sendRequest(getApi(), getParams(), new ApiResponseHandler() {
                @Override
                public void onArrayData(JSONArray data) {
                    rl_anew.setVisibility(View.GONE);
                    // A first-page response replaces the list; an empty one shows the empty-record
                    // view and allows only pulling down.
                    if (page == 0) {
                        mDrawList.clear();
                        if (data.length() == 0) {
                            rl_nothing_record.setVisibility(View.VISIBLE);
                            pullRefresh.setMode(Mode.PULL_FROM_START);
                        } else {
                            rl_nothing_record.setVisibility(View.GONE);
                            // Fewer than 20 rows marks the last page: the no-more footer shows and
                            // pulling up stops. A full 20 rows advances page, so 20 rows and then
                            // 5 rows send page 1, then page 2, and then stop.
                            if (data.length() < 20) {
                                pullRefresh.setMode(Mode.PULL_FROM_START);
                                pullRefresh.noDataView(pullRefresh.getRefreshableView());
                            } else {
                                page++;
                                pullRefresh.setMode(Mode.BOTH);
                            }
                        }
                    } else {
                        if (data.length() < 20) {
                            pullRefresh.noDataView(pullRefresh.getRefreshableView());
                            pullRefresh.setMode(Mode.PULL_FROM_START);
                        } else {
                            page++;
                            pullRefresh.setMode(Mode.BOTH);
                        }
                    }

                    // Rows are appended after the mode is updated, then the adapter redraws the
                    // whole list.
                    for (int i = 0; i < data.length(); i++) {
                        mDrawList.add(new OrderRecord(data.optJSONObject(i)));
                    }

                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onFailure() {
                    // Failure shows the retry area, whose tv_anew text reloads from the first
                    // page.
                    if (rl_anew != null) {
                        rl_anew.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFinish() {
                    // Clears the flag so later requests can run, and ends the refresh animation
                    // and the loading dialog.
                    requesting = false;
                    if (pullRefresh != null) {
                        pullRefresh.onRefreshComplete();
                        if (dialog != null)
                            dialog.dismiss();
                    }
                }
            });
        }
    }


    @Instrumented
    @Override
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.tv_anew:
                // page is reset only when no request is running; during a request the dialog
                // shows, but requsetDrawRecord returns without sending.
                if (!requesting) {
                    page = 0;
                }
                dialog.show();
                requsetDrawRecord();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        System.gc();
    }

    /**
     * These lifecycle overrides pass the fragment's visibility changes to VdsAgent after the
     * framework call.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }
}
