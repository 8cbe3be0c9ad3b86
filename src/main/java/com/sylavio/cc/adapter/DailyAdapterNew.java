/*
 * Supplies section headers for a StickyListHeadersListView over a list of DayliBean items, while
 * the row views come from DailyAdapterStick.getView. Items are grouped under one header by the
 * first three characters of their dateLabel. getView tags the rows whose header id is 1. The
 * SectionIndexer methods report no sections, so every position lookup yields 0.
 */
package com.sylavio.cc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.DayliBean;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DailyAdapterNew extends DailyAdapterStick implements SectionIndexer, StickyListHeadersAdapter  {

    private LayoutInflater mInflater;
    protected DisplayImageOptions imgoptions;
    private List<DayliBean> activities;
    private boolean hidefirstpadding = false;
    private long fistheaderid = -1;
    public final static int SHOWROMTIME= 1;
    public final static int SHOWCREATETIME= 2;
    private int showType = SHOWROMTIME;
    public DailyAdapterNew(Context mContext, List<DayliBean> list, StickyListHeadersListView _listView) {
        super(mContext, list);
        this.mContext = mContext;
        this.activities=list;
        mInflater = LayoutInflater.from(this.mContext);
        imgoptions= ImageLoaderUtils.createDisplayOptions(R.mipmap.default_180_162,true, ImageScaleType.EXACTLY, Bitmap.Config.ARGB_8888);
    }
    /**
     * Takes SHOWROMTIME or SHOWCREATETIME; only SHOWROMTIME makes getHeaderView set the header
     * text.
     */
    public void setShowTime(int type){
        this.showType = type;
    }
    public void hideFirstHeaderPadding(boolean isPadding){
        hidefirstpadding = isPadding;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        // A header view is inflated only when none is recycled; its holder is kept in the view
        // tag.
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView =  mInflater.inflate(R.layout.layout_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        if (position ==0){
            fistheaderid=getHeaderId(position);
        }

        // With SHOWCREATETIME the header is returned as inflated or recycled, and its text is left
        // untouched.
        if (showType == SHOWROMTIME) {
            // The label "一周内上新" hides the header text; every other label is shown as written.
            if (activities.get(position).dateLabel.equals("一周内上新")) {
                holder.headerText.setVisibility(View.GONE);
            }else {
                holder.headerText.setVisibility(View.VISIBLE);
                holder.headerText.setText(activities.get(position).dateLabel);
            }
        }
        return convertView;
    }

    /**
     * dateLabel must have at least three characters, because subSequence(0, 3) throws otherwise.
     * Labels that share those characters share one header.
     */
    @Override
    public long getHeaderId(int position) {
        // headers are grouped by the first three characters of the date label
        return activities.get(position).dateLabel.subSequence(0, 3).hashCode();
    }

    @Override
    public int getCount() {
        // A null list gives an empty list view.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        convertView=super.getView(position,convertView,viewGroup);
        // Header id 1 tags the row with "bestrecommand" under R.id.recommandclickid. Other rows
        // clear the tag so a recycled view does not keep it.
        if (getHeaderId(position)==1){
            convertView.setTag(R.id.recommandclickid,"bestrecommand");
        }else
            convertView.setTag(R.id.recommandclickid,null);
        return convertView;
    }


    /**
     * Caches the header TextView on each inflated header view.
     */
    class HeaderViewHolder {
        TextView headerText;
    }


    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
