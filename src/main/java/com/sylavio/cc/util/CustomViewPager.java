/*
 * ViewPager that refuses touch input while enabled is false, which is its initial value. Its
 * scrollTo can be switched off through setScanScroll.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义的viewPager类，无法通过手势向前或向后滑动。
 */
public class CustomViewPager extends ViewPager {

    private boolean isCanScroll = true;

    public CustomViewPager(Context context) {
        super(context);
    }
    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean isCanScroll){
        this.isCanScroll = isCanScroll;
    }

    /**
     * While isCanScroll is false, every scrollTo call is ignored and the scroll offset stays where
     * it is.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (isCanScroll){
            super.scrollTo(x, y);
        }
    }

    /**
     * No member of this class changes it, so both touch handlers below return false.
     */
    private boolean enabled = false;
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(this.enabled)
            return super.onTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if(!this.enabled)
            return false;
        return super.onInterceptTouchEvent(ev);
    }

}
