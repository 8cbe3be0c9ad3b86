package com.sylavio.cc.view.pullLibrary.allviewrefresh.callback;

import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;

/**
 * @desc 底部 回调
 */
public interface IFooterCallBack {

    void onStateReady() ;

    void onStateRefreshing() ;

    /**
     * hideFooter is passed through from the caller so the footer can decide whether to stay
     * visible.
     */
    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    int getFooterHeight();

    void onReleaseToLoadMore();

    /**
     * 处理 加载完成后  数据填充不满一个屏幕
     * @param xRefreshView the parent view
     */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /**
     * isShowing should report the state last set here.
     */
    void show(boolean show);

    boolean isShowing();
}
