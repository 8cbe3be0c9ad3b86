package com.sylavio.cc.hub;

public interface OnScrollListener {
    /**
     * 滚动
     * @param progress 滚动进度
     */
    void onScroll(float progress);
}
