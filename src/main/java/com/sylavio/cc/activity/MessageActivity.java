/*
 * Shows the user's messages as a paged list and opens each tapped message according to its
 * msgType. requestData posts the current page to "my/message" and appends each returned item to
 * listData, the same list the adapter draws from. A non-empty page moves page forward and sets
 * lastRefresh, so the next pull-up fetches more. Pull-up is the only pull mode at first, and
 * pull-down only ends the refresh animation. Opening the screen clears the current user's
 * new-message count before the first request is sent.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.adapter.absadapter.AbsBaseAdapter;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.model.MessageInfo;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.ToastUtils;
import com.sylavio.cc.view.pullLibrary.PullToRefreshBase;
import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MessageActivity extends MyBasicActivity {

    public static final int REQUESTCODE_OPENDETAIL = 101;
    private List<MessageInfo> listData = new ArrayList<>();
    private AbsBaseAdapter adapter;
    private ProgressDialog dialog;
    PullToRefreshListView pullRefresh;
    private int page = 1;
    private boolean lastRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        setTitle("消息中心");

        pullRefresh = (PullToRefreshListView) findViewById(R.id.mListView);
        adapter = new AbsBaseAdapter<MessageInfo>(this, listData, R.layout.adapter_msg) {
            @Override
            protected boolean onItemAdapter(ViewHolder holder, MessageInfo item, int position) {
                // The display options are built on the first bound row and reused for every row
                // after it.
                if (getOptions() == null) {
                    setOptions(ImageLoaderUtils.createDisplayOptions(R.mipmap.default_120, true));
                }
                MessageInfo info = listData.get(position);
                String title;
                // TextUtils.isEmpty is true for null as well as "", so a message with no content
                // falls back to its title.
                if (TextUtils.isEmpty(info.content)) {
                    title = info.title;
                } else {
                    title = info.content;
                }
                holder.setText(R.id.titleView, title);

                holder.setText(R.id.dateView, TimeUtils.formatSecondsSmart(info.dateline));
                // Only an isRead value of exactly "0" shows the unread tag.
                holder.findView(R.id.readTagView).setVisibility("0".equals(info.isRead) ? View.VISIBLE : View.GONE);

                ImageLoader.getInstance().displayImage(info.pic, holder.findImageView(R.id.imageView1), (DisplayImageOptions) getOptions());
                return false;
            }
        };
        pullRefresh.setAdapter(adapter);
        pullRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.onRefreshComplete();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // lastRefresh is false before the first page has loaded and after an empty or
                // unparsed reply, so in those cases a pull-up only ends the spinner and sends no
                // request.
                if (lastRefresh) {
                    requestData();
                } else {
                    refreshView.onRefreshComplete();
                }
            }
        });
        pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefresh.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @Instrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VdsAgent.onItemClick(this, parent, view, position, id);
                // Marks the tapped message as read only in the local list, so the redraw hides its
                // unread tag; no request is sent here to record the read.
                listData.get((int) id).isRead = "1";
                adapter.notifyDataSetChanged();

                // The message used for routing is taken from the row view's tag under
                // absadapter_id, not from listData.
                MessageInfo item = (MessageInfo) view.getTag(R.id.absadapter_id);
                // msgType must parse as an integer. Values other than 1 to 4 only mark the item
                // read.
                switch (Integer.valueOf(item.msgType)) {
                    case 1:
                        // Type 1 records the event whenever dataId is non-empty, but opens the
                        // detail only for a positive id. For example, dataId "0" is recorded and
                        // then shows the content toast.
                        if (!TextUtils.isEmpty(item.dataId)) {
                            ApiClient.recordEventType1(MessageActivity.this, item.dataId, Modules.push.toString(), "0");
                            if (Integer.valueOf(item.dataId) > 0) {
                                Intent intent = new Intent(MessageActivity.this, DetailActivity.class);
                                intent.putExtra("activity_id", item.dataId);
                                // REORDER_TO_FRONT brings an existing DetailActivity in the task
                                // forward instead of creating another one.
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivityForResult(intent, REQUESTCODE_OPENDETAIL);
                                return;
                            }
                        }
                        ToastUtils.showToastAtCenter(item.content);
                        return;
                    case 2:
                        ToastUtils.showToastAtCenter(item.content);
                        break;
                    case 3:
                        // Type 3 opens the message's url in the in-app web view.
                        WebRedirectActivity.openWebview(MessageActivity.this, item.url, null);
                        return;
                    case 4:
                        // Type 4 records the event and then opens the goods detail, passing dataId
                        // under the "id" key.
                        ApiClient.recordEventType2(MessageActivity.this, item.dataId, Modules.push.toString(), "0");
                        Intent intent = new Intent(MessageActivity.this, GoodsDetailActivity.class);
                        intent.putExtra("id", item.dataId);
                        startActivity(intent);
                        break;
                }
            }
        });

        // Opening the list counts as seeing all messages, so the user's new-message counter is
        // reset to 0.
        if (ApiClient.currentUser != null) {
            ApiClient.currentUser.newNum = 0;
        }
        requestData();
    }

    private void requestData() {
        // Only the first page shows the blocking progress dialog; later pages rely on the pull-up
        // indicator.
        if (page == 1) {
            dialog = ProgressDialog.show(this, "", "", true, null, getResources().getColor(R.color.appbg));
        }
        CustomRequestParams params = new CustomRequestParams();
        params.put("page", page);
        ApiRequest.sendRequest("my/message", params, new ApiResponseHandler() {
            @Override
            public void onArrayData(JSONArray data) {
                // A null array leaves page and lastRefresh unchanged, so a later pull-up behaves
                // as it did before this reply.
                if (data == null) {
                    ToastUtils.showToastResource(R.string.list_nomessage);
                } else {
                    for (int i = 0; i < data.length(); i++) {
                        listData.add(new MessageInfo(data.optJSONObject(i)));
                    }
                    adapter.notifyDataSetChanged();

                    // A non-empty page advances page and enables the next pull-up. An empty first
                    // page only shows a toast. An empty later page shows the no-data view and
                    // switches to pull-from-start, whose handler only ends the refresh, so no further
                    // pages are requested.
                    if (data.length() > 0) {
                        page++;
                        lastRefresh = true;
                    } else {
                        lastRefresh = false;
                        if (page == 1) {
                            ToastUtils.showToastResource(R.string.list_nomessage);
                        } else {
                            pullRefresh.noDataView(pullRefresh.getRefreshableView());
                            pullRefresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                    }
                }
            }

            @Override
            public void onFinish() {
                // onFinish ends the pull animation and dismisses the dialog. Nulling the dialog
                // keeps it from being dismissed a second time after a later page loads.
                if (pullRefresh != null) {
                    pullRefresh.onRefreshComplete();
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }
}
