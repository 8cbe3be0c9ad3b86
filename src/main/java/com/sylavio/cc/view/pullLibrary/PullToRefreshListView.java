package com.sylavio.cc.view.pullLibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sylavio.cc.R;
import com.sylavio.cc.view.Direction;
import com.sylavio.cc.view.DirectionListener;
import com.sylavio.cc.view.pullLibrary.internal.EmptyViewMethodAccessor;

/**
 * A ListView that can be pulled down to refresh and up to load more. The list takes the XML
 * attributes (divider, selector, ...) given to this view. noDataView() puts a "no more" footer
 * under the list; getNoDataView() is null while none is shown.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private View mNoDataView;
    private DirectionListener mDirectionListener;
    private Direction mDirection = Direction.UnDefineDirection;
    private float mStartX;
    private float mStartY;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new InternalListView(context, attrs);
        listView.setId(android.R.id.list);
        listView.setVisibility(View.VISIBLE);
        return listView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = mRefreshableView;
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0
                && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = mRefreshableView;
        if (list.getCount() == 0 || list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() == list.getCount() - 1
                && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        mRefreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mRefreshableView.setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mRefreshableView.setOnScrollListener(listener);
    }

    public void setEmptyView(View emptyView) {
        ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
    }

    /**
     * Adds the "no more data" footer to the list, once.
     */
    public void noDataView(ListView listView) {
        if (mNoDataView == null) {
            mNoDataView = LayoutInflater.from(getContext()).inflate(R.layout.ptr_no_data, listView, false);
            listView.addFooterView(mNoDataView, null, false);
        }
    }

    /**
     * Takes the "no more data" footer away again.
     */
    public void resetFootView(ListView listView) {
        if (mNoDataView != null) {
            listView.removeFooterView(mNoDataView);
            mNoDataView = null;
        }
    }

    public View getNoDataView() {
        return mNoDataView;
    }

    public void setDirectionListener(DirectionListener listener) {
        mDirectionListener = listener;
    }

    /**
     * Follows the finger the way MyListView does: UpDirection when it moves down the screen,
     * DownDirection when it moves up; the listener hears each change.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mStartX = ev.getRawX();
            mStartY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getRawX() - mStartX;
            float dy = ev.getRawY() - mStartY;
            if (Math.abs(dy) > Math.abs(dx) && dy != 0) {
                Direction direction = dy > 0 ? Direction.UpDirection : Direction.DownDirection;
                if (direction != mDirection) {
                    Direction old = mDirection;
                    mDirection = direction;
                    if (mDirectionListener != null) {
                        mDirectionListener.onDirectionChange(old, direction);
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }

        /**
         * Routed through the outer view, so both setters end in the same place.
         */
        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }
    }
}
