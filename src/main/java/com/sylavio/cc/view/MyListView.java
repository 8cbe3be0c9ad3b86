/*
 * A ListView that tracks the direction of the current drag and can be linked through setListView
 * to an inner list, so that list receives gestures this view would otherwise intercept.
 * dispatchTouchEvent sees every event first. It resets the start point on down, updates direction
 * on the other actions, and reports idle or scrolling to the optional listener before normal
 * dispatch. onInterceptTouchEvent then reads that direction and the linked list's scroll offset.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class MyListView extends ListView {

	public interface OnScrollListener {

		int SCROLL_STATE_IDLE = 0;
		
		int SCROLL_STATE_SCROLL = 1;

		void onScrollStateChanged(ListView view, int scrollState);
		
	}
	
	public static final String TAG = MyScrollview.class.getCanonicalName();
	
	private ViewGroup viewGroup;
	
	private OnScrollListener mOnScrollListener;
	
	private Direction direction = Direction.UnDefineDirection;
	
	private float startY = 0; // 初始Y点坐标
	
	private float startX = 0; // 初始X点坐标
	
	public MyListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyListView(Context context) {
		super(context);
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
        	direction = Direction.UnDefineDirection;
        	startY = ev.getRawY();
        	startX = ev.getRawX();
        } else {
        	setDirection(ev);
        }
        // Up and cancel report SCROLL_STATE_IDLE; every other action, down included, reports
        // SCROLL_STATE_SCROLL.
        switch (action) {
        	case MotionEvent.ACTION_UP:
        	case MotionEvent.ACTION_CANCEL: {
        		if (mOnScrollListener != null) {
        			mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
        		}
        	}
        	break;
        	default:{
        		if (mOnScrollListener != null) {
        			mOnScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_SCROLL);
        		}
        	}
        }
        return super.dispatchTouchEvent(ev);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean flags = super.onInterceptTouchEvent(ev);
        // With a linked list at its top during a downward drag, the list is relaid out and the
        // parent's own decision stands. Otherwise, when this view is at its end or the drag is
        // sideways, the event is left to the child.
        if(viewGroup != null){
        	if(getListViewScrollY() == 0 && direction == Direction.UpDirection){
        		viewGroup.requestLayout();
        	}else if(beMoreScroll()){
        		flags =  false;
        	}else if(direction == Direction.RightDirection || direction == Direction.LeftDirection){
        		flags = false;
        	}
        }
        return flags;
    }

	public boolean beMoreScroll() {
		if (getScrollY() + getHeight() >= computeVerticalScrollRange()) {
			return true;
		}
		return false;
	}

	/**
	 * 设置当前滑动方向
	 * @param ev
	 */
	private void setDirection(MotionEvent ev) {
		float endY = ev.getRawY();
		float distanceY = (endY - startY);
		float endX = ev.getRawX();
		float distanceX = (endX - startX);
		// The larger axis wins, and a positive raw Y change (finger moving down) is stored as
		// UpDirection. Equal or zero movement keeps the previous direction.
		if(Math.abs(distanceY) > Math.abs(distanceX)){
			if(distanceY>0) {
				direction  = Direction.UpDirection;
			}else if(distanceY<0){
				direction  = Direction.DownDirection;
			}
		}else if(Math.abs(distanceY) < Math.abs(distanceX)){
			if(distanceX>0) {
				direction  = Direction.RightDirection;
			}else if(distanceX<0){
				direction  = Direction.LeftDirection;
			}
		}
	}
	
	/**
	 * 获得scrollY的值
	 * @return
	 */
	private int getListViewScrollY() {
		int temp = 0;
		View c = viewGroup.getChildAt(0);
		if(c!=null){
			int firstVisiblePosition;
			if(viewGroup instanceof ListView){
				firstVisiblePosition = ((ListView)viewGroup).getFirstVisiblePosition();
				// Assumes rows of equal height. Example: first visible 3, row height 100, top -40
				// gives 3 * 100 + 40 = 340; zero means the list is at its top.
				temp = firstVisiblePosition * c.getHeight() + -c.getTop();
			}else {
				temp =  -c.getTop();
			}
		}
		return temp;
	}
	
	public void setOnScrollListener(OnScrollListener mOnScrollListener) {
		this.mOnScrollListener = mOnScrollListener;
	}
	
	public void setListView(ListView viewGroup) {
		this.viewGroup = viewGroup;
	}
}
