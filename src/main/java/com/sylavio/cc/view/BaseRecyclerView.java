/*
 * RecyclerView that enables a linked refresh view only while the list is scrolled fully to the
 * top, and disables it otherwise, updating on every scroll.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class BaseRecyclerView extends RecyclerView {
    private View freshlayout=null;
    public BaseRecyclerView(Context context) {
        super(context);
    }

    public BaseRecyclerView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
    }
    public BaseRecyclerView(Context context, AttributeSet attributeSet, int defStyleAttr){
        super(context,attributeSet,defStyleAttr);
    }
    @Override
    public void onScrolled(int dx, int dy) {

        // Without a linked view, scrolling does nothing extra.
        if (freshlayout!=null){
            View firstVisibleItem = getChildAt(0);
            // An empty list counts as being at the top, so refresh stays possible.
            if (getScrollY()==0&&(firstVisibleItem==null||(getChildAdapterPosition(firstVisibleItem)==0&&firstVisibleItem.getTop()==0))) {//第0个子项位于顶部，recyclerview未滚动
                freshlayout.setEnabled(true);
            } else {
                freshlayout.setEnabled(false);
            }
        }

    }

    /**
     * The linked view, typically a pull-to-refresh container, is toggled through setEnabled.
     */
    public void setfreshlayout(View freshlayout) {
        this.freshlayout=freshlayout;
    }
}
