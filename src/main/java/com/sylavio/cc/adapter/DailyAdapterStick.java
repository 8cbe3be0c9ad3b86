/*
 * Extends DailyAdapter so the same rows can feed a sticky-header list, grouping items by the first
 * three characters of dateLabel. getHeaderId decides the groups, and getHeaderView fills a
 * layout_header view with the item's dateLabel. getView marks rows whose header id is 1 with a
 * tag. The SectionIndexer methods return fixed values, so no sections are offered.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.DayliBean;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class DailyAdapterStick extends DailyAdapter implements SectionIndexer,StickyListHeadersAdapter {

    public DailyAdapterStick(Context context, List<DayliBean> lists) {
        super(context, lists);
        this.mContext = context;

    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {


        View v = super.getView(position, view, parent);

        // The else branch clears the tag because a recycled row would otherwise keep the previous
        // item's marker.
        if(getHeaderId(position) == 1){
            v.setTag(R.id.recommandclickid,"bestrecommand");
        }else {
            v.setTag(R.id.recommandclickid,null);
        }


        return v;
    }

    @Override
    public Object[] getSections() {
        // No sections: every position and section maps to 0.
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int section) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        DailyStickHeaderViewHolder vh = null;
        if(convertView==null){
            vh = new DailyStickHeaderViewHolder();
            convertView = inflater.inflate(R.layout.layout_header, parent, false);
            vh.headerText = (TextView)convertView.findViewById(R.id.text1);
            convertView.setTag(vh);
        }else{
            vh = (DailyStickHeaderViewHolder)convertView.getTag();
        }
        DayliBean item = getLists().get(position);

        // Headers whose item or dateLabel is null, or whose dateLabel equals "一周内上新", are hidden.
        if(item != null && item.dateLabel != null && !item.dateLabel.equals("一周内上新")) {
            vh.headerText.setVisibility(View.VISIBLE);
            vh.headerText.setText(item.dateLabel);

        }else{
            vh.headerText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        DayliBean item = (DayliBean)getItem(position);
        // dateLabel must have at least three characters or subSequence throws; labels that share
        // their first three characters, such as two starting with 今天上, fall under one header.
        if(item != null && item.dateLabel != null){
            // 按前三个字符分组
            return (long) item.dateLabel.subSequence(0, 3).hashCode();
        }else {
            // Every item with a null dateLabel gets the adapter's own hash, so they all fall into one
            // group.
            return this.hashCode();
        }
    }

    private class DailyStickHeaderViewHolder{
        TextView headerText;
    }


}
