/*
 * Lists external coupons in a ListView, showing each coupon's title and opening its link when the
 * row container is tapped. getView reuses recycled rows through a view holder stored as the row's
 * tag. It rebinds the text and click listener on every call, so a recycled row does not keep a
 * previous coupon's action. Links whose host contains taobao.com or tmall.com go to the commerce
 * helper first, with a web page as fallback; other links go to the in-app redirect web view.
 */
package com.sylavio.cc.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.ui.web.WebRedirectActivity;
import com.sylavio.cc.model.OutCoupons;
import com.sylavio.cc.util.ActivityUtils;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.List;

/**
 * 外链优惠券的适配器
 */
public class OutCoupseAdapter extends BaseAdapter {

    private List<OutCoupons> out_coupons;
    private LayoutInflater inflater;
    private Context context;

    public OutCoupseAdapter(Context context, List<OutCoupons> out_coupons) {
        this.context = context;
        this.out_coupons = out_coupons;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return out_coupons == null ? 0 : out_coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return out_coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OutCoupseViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_outcoupse, null);
            viewHolder = new OutCoupseViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (OutCoupseViewHolder) convertView.getTag();
        }
        viewHolder.content.setText(out_coupons.get(position).title);
        //点击优惠券，跳转至商品界面
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                String url = out_coupons.get(position).link;
                // An empty or missing link makes the tap do nothing.
                if (!TextUtils.isEmpty(url)) {
                    if (URLUtil.isNetworkUrl(url)) {
                        Uri uri = Uri.parse(url);
                        String host = uri.getHost();
                        // Only http or https URLs whose host contains taobao.com or tmall.com take
                        // this path; for example, a host of m.tmall.com matches. The cast needs
                        // the adapter's context to be an Activity.
                        if (host != null && (host.contains("taobao.com") || host.contains("tmall.com"))) {
                            boolean successed = CommerceHelper.openTaobaoPage((Activity) context, url);
                            // When the helper reports failure, the same URL opens as a web page
                            // instead; in both cases the method returns before reaching the
                            // redirect web view.
                            if (!successed)
                                ActivityUtils.openWebPage(context, url, true);
                            return;
                        }
                    }
                    WebRedirectActivity.openWebview(context, url, null);
                }
            }
        });

        return convertView;
    }


    class OutCoupseViewHolder {
        //优惠券内容
        TextView content;
        //优惠券领取按钮
        TextView couponButton;
        LinearLayout container;

        public OutCoupseViewHolder(View view) {
            content = (TextView) view.findViewById(R.id.tv_outcoupseContent);
            couponButton = (TextView) view.findViewById(R.id.tv_getoutConpse);
            container = (LinearLayout) view.findViewById(R.id.lv_coupse);
        }
    }
}
