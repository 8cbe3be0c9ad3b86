/*
 * A ScrollView that tracks drag direction and can be linked to an inner list so that list keeps
 * gestures it should handle. The linked view also survives state restore: its id is saved
 * alongside the ScrollView state and looked up again among the descendants. As in the list
 * variant, direction and listener updates happen in dispatchTouchEvent, and onInterceptTouchEvent
 * uses them together with the linked view's scroll offset.
 */
package com.sylavio.cc.view;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import com.sylavio.cc.model.ViewSave;

public class MyScrollview extends ScrollView {

	public interface OnScrollListener {

		int SCROLL_STATE_IDLE = 0;
		
		int SCROLL_STATE_SCROLL = 1;

		void onScrollStateChanged(ScrollView view, int scrollState);
		
	}
	
	public static final String TAG = MyScrollview.class.getCanonicalName();
	
	private ViewGroup viewGroup;
	
	private OnScrollListener mOnScrollListener;
	
	private Direction direction = Direction.UnDefineDirection;
	
	private float startY = 0; // 初始Y点坐标
	
	private float startX = 0; // 初始X点坐标
	
	/**
	 * Create a new scroll view with the given theme and attributes.
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public MyScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Create a new scroll view with the given theme and attributes.
	 * 
	 * @param context
	 * @param attrs
	 */
	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Create a new scroll view with the given theme.
	 * 
	 * @param context
	 */
	public MyScrollview(Context context) {
		super(context);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Precondition: the state must be the ViewSave built by onSaveInstanceState, and the saved
		// id must name a ViewGroup, otherwise a cast throws. A linked view without an id saves
		// View.NO_ID, which is -1, so it is not restored.
		ViewSave mViewStateSave = (ViewSave)state;
		super.onRestoreInstanceState(mViewStateSave.getState());
		if(mViewStateSave.getPosition() != -1){
			viewGroup = (ViewGroup)findViewById(mViewStateSave.getPosition());
			computeScroll();
		}
	}
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable mParcelable = super.onSaveInstanceState();
		return new ViewSave(mParcelable, viewGroup == null ? -1 : viewGroup.getId());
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
        if(viewGroup != null){
        	// When the linked view is at its top during a downward drag, it is relaid out and the
        	// ScrollView's own interception result is returned. When the ScrollView is scrolled to
        	// its bottom, or the drag is horizontal, the child keeps the event.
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

	/**
	 * True when the visible bottom edge has reached the end of the content range.
	 */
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
		// Nothing changes when both distances are equal, including a pointer that has not moved.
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
				// Rows are taken to share the first child's height. For a linked view that is not
				// a ListView, only the first child's top offset counts.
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
