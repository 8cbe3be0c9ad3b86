/*
 * ViewPager whose touch handling depends on the static flag GO_TOUTH_CHILD. While the flag is
 * true, the pager neither intercepts nor consumes touches, so its children get them and a swipe
 * does not change pages.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ContentViewPager extends ViewPager {

    /**
     * Because the flag is static, one setting applies to every instance. It starts true.
     */
    public static boolean GO_TOUTH_CHILD = true;

    public ContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (GO_TOUTH_CHILD) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (GO_TOUTH_CHILD) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
