/*
 * Shows GoldRecord entries in adapter_money rows with a title, a formatted date, a signed gold
 * amount and an icon. getView reuses a MoneyViewHolder stored as the row tag and loads each icon
 * through ImageLoader, with options built on each bind.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.GoldRecord;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.TimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MoneyAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<GoldRecord> followData;

    /**
     * The list is kept by reference and must not be null, since getCount calls size on it
     * directly.
     */
    public MoneyAdapter(Context ct, ArrayList<GoldRecord> arrayList) {
        inflater = LayoutInflater.from(ct);
        followData = arrayList;
    }

    @Override
    public int getCount() {
        return followData.size();
    }

    @Override
    public Object getItem(int position) {
        return followData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MoneyViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_money, null);
            holder = new MoneyViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.gold = (TextView) convertView.findViewById(R.id.gold);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            convertView.setTag(holder);
        } else {
            holder = (MoneyViewHolder) convertView.getTag();
        }

        GoldRecord goldInfo = followData.get(position);

        holder.title.setText(goldInfo.title);
        // createTime is passed to the formatter as its string form.
        holder.date.setText(TimeUtils.formatSecondsStringAsDate("" + goldInfo.createTime));
        // Zero counts as a gain: 0 shows "+0" with selected true, while -15 shows "-15" with
        // selected false; the char '+' joined with "" gives a one-character string.
        if (goldInfo.gold >= 0) {
            holder.gold.setSelected(true);
            holder.gold.setText('+' + "" + Math.abs(goldInfo.gold));
        } else {
            holder.gold.setSelected(false);
            holder.gold.setText('-' + "" + Math.abs(goldInfo.gold));
        }

        // A placeholder id of 0 is passed to the options helper, and the options are rebuilt on
        // each bind.
        ImageLoader.getInstance().displayImage(goldInfo.icon, holder.icon, ImageLoaderUtils.createDisplayOptions(0, false));


        return convertView;
    }

    private static class MoneyViewHolder {
        ImageView icon;
        TextView title, gold, date;
    }

}
