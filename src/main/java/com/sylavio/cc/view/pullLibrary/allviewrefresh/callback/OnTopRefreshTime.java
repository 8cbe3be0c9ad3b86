/*
 * Lets its implementer answer whether content counts as at the top.
 */
package com.sylavio.cc.view.pullLibrary.allviewrefresh.callback;

/**
 * @desc 顶部回调判断
 */
public interface OnTopRefreshTime {

    boolean isTop();
}
