/*
 * Contract a refresh header implements: show and hide, state changes, drag progress via
 * onHeaderMove, last refresh time and its height.
 */
package com.sylavio.cc.view.pullLibrary.allviewrefresh.callback;

/**
 * @desc header刷新回调
 */
public interface IHeaderCallBack {

    void show() ;

    void hide();

    void onStateFinish(final boolean hideHeader);

    void onStateReady() ;

    void onStateNormal() ;

    void onStateRefreshing() ;

    void onHeaderMove(double moved, int targetY, int offset);

    void setRefreshTime(long lastRefreshTime);

    int getHeaderHeight();

}
