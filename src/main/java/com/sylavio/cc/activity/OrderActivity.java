/*
 * Shows a paged ranking list for one activity, with a header that sums up the current user's own
 * vote count and rank. onCreate reads activity_id, end_date, total_num and isLogin from the
 * intent, builds the header and list, then calls request(). The scroll listener calls request()
 * again for each further page. The first response also fills the self fields and the header; every
 * response appends rows to listData. An empty or missing rank array sets end, which stops all
 * further requests. The anonymous adapter draws listData rows and keeps a ViewHolder as each row's
 * tag.
 */
package com.sylavio.cc.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ApiUrls;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.api.ResponseCallback;
import com.sylavio.cc.hub.OnMoreScrollListener;
import com.sylavio.cc.model.WinnerEntry;
import com.sylavio.cc.util.TimeUtils;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.view.CustomListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderActivity extends MyBasicActivity implements View.OnClickListener {

    private List<WinnerEntry> listData = new ArrayList<WinnerEntry>();
    /**
     * activity_id and end_date come from the intent; win is filled from the first response's self
     * object, and setSelfView treats "1" as the winning case.
     */
    private String activity_id, end_date, win;
    /**
     * All four are read from the first response; total_num starts as the intent extra and is then
     * overwritten by the server value.
     */
    private int self_rank, self_viewnum, total_num, minimum_viewnum;
    private boolean isLogin = false;
    private TextView count, total, rank, explain;

    private CustomListView mListView;
    private View backgroundView;

    /**
     * page counts the pages already loaded, and each request asks for page + 1. end turns true
     * once a page comes back empty or missing.
     */
    private int page = 0;
    private boolean end = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            activity_id = mIntent.getStringExtra("activity_id");
            end_date = mIntent.getStringExtra("end_date");
            total_num = mIntent.getIntExtra("total_num", 0);
            isLogin = mIntent.getBooleanExtra("isLogin", false);
        } else {
            finish();
        }

        setContentView(R.layout.activity_order);

        setRight(R.drawable.order_help, this);
        setTitle("中奖名单");
        if (getTitleView() != null) {
            getTitleView().setTextColor(Color.WHITE);
        }
        setLeft(R.drawable.actionbar_back_white, finishAction);

        mListView = (CustomListView) findViewById(R.id.mListView);

        View header = getLayoutInflater().inflate(R.layout.order_header, null);

        backgroundView = header.findViewById(R.id.backgroundView);

        // The colored header background is shown only for logged-in users; otherwise the action
        // bar itself takes the green color instead.
        if (isLogin) {
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            setActionbarColor(0xffa0d468);
            backgroundView.setVisibility(View.GONE);
        }

        count = (TextView) header.findViewById(R.id.count);
        total = (TextView) header.findViewById(R.id.total);
        // This shows the intent's count until setSelfView replaces it with the server's total_num.
        if (total_num > 0) {
            total.setText("前" + total_num + "名中奖");
        }
        rank = (TextView) header.findViewById(R.id.rank);
        explain = (TextView) header.findViewById(R.id.explain);

        TextView time = (TextView) header.findViewById(R.id.time);
        // Compares the end date in seconds with the current epoch seconds; a date still in the
        // future shows the remaining time, otherwise the ended text.
        if (TimeUtils.toSeconds(end_date) > System.currentTimeMillis() / 1000) {
            time.setText("距离结束：" + TimeUtils.formatRemaining(end_date));
        } else {
            time.setText("已经结束");
        }

        // The header is added as non-selectable before setAdapter, which older ListView versions
        // require for header views.
        mListView.addHeaderView(header, null, false);
        // A cache color hint of 0 (transparent) stops the list painting a solid color behind rows
        // while scrolling.
        mListView.setCacheColorHint(0);
        mListView.setAdapter(adapter);
        mListView.setOnScrollListener(new OnMoreScrollListener() {
            @Override
            public void loadNextPage() {
                super.loadNextPage();
                request();
            }
        });

        request();
    }

    /**
     * Does nothing once end is set, so scroll callbacks after the last page send no requests.
     */
    private void request() {
        if (!end) {
            CustomRequestParams mParams = new CustomRequestParams();
            mParams.put("activity_id", activity_id);
            mParams.put("page", page + 1);

            ApiClient.request(ApiUrls.RANK_LIST, mParams, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    LogUtils.logInfo("onReturnSuccess:" + response.toString());

                    // Only the first page carries the self summary. listData is cleared before
                    // that page's rows are added, so stale rows never mix in.
                    if (page == 0) {
                        JSONObject self = response.optJSONObject("self");
                        if (self != null) {
                            self_rank = self.optInt("self_rank");
                            self_viewnum = self.optInt("self_viewnum");
                            total_num = self.optInt("total_num");
                            minimum_viewnum = self.optInt("minimum_viewnum");
                            win = self.optString("win");
                        }
                        if (isLogin) {
                            setSelfView();
                        }
                        listData.clear();
                    }

                    JSONArray mJSONArray = response.optJSONArray("rank");
                    // Example: page 0 requests page 1, which returns 20 rows, so page becomes 1
                    // and the next scroll asks for page 2. An empty array leaves page unchanged
                    // and sets end.
                    if (mJSONArray != null && mJSONArray.length() > 0) {
                        page++;
                    } else {
                        end = true;
                    }

                    if (mJSONArray != null) {
                        for (int i = 0; i < mJSONArray.length(); i++) {
                            WinnerEntry entry = new WinnerEntry(mJSONArray.optJSONObject(i));
                            listData.add(entry);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Shrinks the big numbers once they reach three digits: a self_viewnum of 120 gets 36dip and
     * 99 gets 50dip; rank uses 30dip or 40dip the same way.
     */
    void setSelfView() {
        if (self_viewnum > 99) {
            count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 36);
        } else {
            count.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 50);
        }
        count.setText("" + self_viewnum);

        total.setText("前" + total_num + "名中奖");

        if (self_rank > 99) {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        } else {
            rank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        }
        rank.setText("" + self_rank);

        // In the winning case the color is red, and the text depends on whether end_date is still
        // ahead. Otherwise the color is green and the gap is shown, for example minimum_viewnum 50
        // minus self_viewnum 42 gives 8.
        if ("1".equals(win)) {
            setActionbarDividerColor(0xffff6666);

            backgroundView.setBackgroundColor(0xffff6666);

            if (TimeUtils.toSeconds(end_date) > System.currentTimeMillis() / 1000) {
                explain.setText("活动结束后，前" + total_num + "名即可中奖\n分享给更多的朋友，提高中奖机会");
            } else {
                explain.setText("恭喜您中奖了\n我们会在三个工作日把礼品寄出，注意查收");
            }
        } else {
            setActionbarDividerColor(0xffa0d468);

            backgroundView.setBackgroundColor(0xffa0d468);

            explain.setText("你没有中奖，还差" + (minimum_viewnum - self_viewnum) + "票\n分享给更多的朋友，提高中奖机会");
        }
    }

    @Override
    public void onClick(View view) {
        // This listener is registered only on the right-hand title-bar icon. It logs an analytics
        // event, then opens WebRedirectActivity with a title and the help page address.
        MobclickAgent.onEvent(MyApp.getContext(), "26free_help");

        Intent mIntent = new Intent(OrderActivity.this, WebRedirectActivity.class);
        mIntent.putExtra("title", "免费抢说明");
        mIntent.putExtra("url", "http://api.shop.example/share/helpflashsale");
        startActivity(mIntent);
    }

    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since entries carry no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView orderText, nicknameText, viewCountText;
            View contentView, forbidView, cheatView;

            // A new row is inflated and its views are cached in a ViewHolder tag; a recycled row
            // reads the same six views back from its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.adapter_order, parent, false);

                orderText = (TextView) convertView.findViewById(R.id.order);
                nicknameText = (TextView) convertView.findViewById(R.id.nickname);
                viewCountText = (TextView) convertView.findViewById(R.id.viewcount);
                contentView = convertView.findViewById(R.id.contentView);
                forbidView = convertView.findViewById(R.id.forbid);
                cheatView = convertView.findViewById(R.id.cheat);

                convertView.setTag(new ViewHolder(orderText, nicknameText, viewCountText, contentView, forbidView, cheatView));

            } else {
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();

                orderText = viewHolder.orderText;
                nicknameText = viewHolder.nicknameText;
                viewCountText = viewHolder.viewCountText;
                contentView = viewHolder.contentView;
                forbidView = viewHolder.forbidView;
                cheatView = viewHolder.cheatView;
            }

            // Binding is skipped while the list reports it is measuring. If mListView is null,
            // binding still runs.
            if (mListView == null || !mListView.isOnMeasure()) {
                WinnerEntry entry = listData.get(position);

                orderText.setText(entry.order);

                // The cheat flag takes precedence over win when choosing the order badge color.
                if ("1".equals(entry.cheat)) {
                    orderText.setBackgroundColor(0xffe7e7e7);
                } else if ("1".equals(entry.win)) {
                    orderText.setBackgroundColor(0xffff6666);
                } else {
                    orderText.setBackgroundColor(0xffa8a8a8);
                }

                // Example: nickname "abc" with bonus 5 becomes "abc+5". The span runs from index 3
                // to 3 + 1 + 1 = 5, coloring only "+5" green.
                if (entry.bonus == 0) {
                    nicknameText.setText(entry.nickname);
                } else {
                    String nn = entry.nickname + "+" + entry.bonus;
                    SpannableString spanNickname = new SpannableString(nn);
                    spanNickname.setSpan(new ForegroundColorSpan(0xffa0d468), entry.nickname.length(), entry.nickname.length() + String.valueOf(entry.bonus).length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    nicknameText.setText(spanNickname);
                }

                viewCountText.setText(entry.viewCount);

                // Both branches set every color and visibility, because a recycled row may still
                // carry another entry's cheat styling.
                if ("1".equals(entry.cheat)) {
                    nicknameText.setTextColor(0xffdcdcdc);
                    viewCountText.setTextColor(0xffdcdcdc);
                    forbidView.setVisibility(View.VISIBLE);
                    cheatView.setVisibility(View.VISIBLE);

                } else {
                    nicknameText.setTextColor(0xff666666);
                    viewCountText.setTextColor(0xff666666);
                    forbidView.setVisibility(View.GONE);
                    cheatView.setVisibility(View.GONE);
                }

                // Rows flagged as mine get a light grey background so the user can find their own
                // entry.
                if ("1".equals(entry.mine)) {
                    contentView.setBackgroundColor(0xfff5f5f5);
                } else {
                    contentView.setBackgroundColor(0xffffffff);
                }
            }

            return convertView;
        }

        // Holds the six views found in one row so getView does not call findViewById again on
        // reuse.
        class ViewHolder {
            public ViewHolder(TextView orderText, TextView nicknameText, TextView viewCountText, View contentView, View forbidView, View cheatView) {
                this.orderText = orderText;
                this.nicknameText = nicknameText;
                this.viewCountText = viewCountText;
                this.contentView = contentView;
                this.forbidView = forbidView;
                this.cheatView = cheatView;
            }

            public TextView orderText;
            public TextView nicknameText;
            public TextView viewCountText;
            public View contentView;
            public View forbidView;
            public View cheatView;
        }
    };
}
