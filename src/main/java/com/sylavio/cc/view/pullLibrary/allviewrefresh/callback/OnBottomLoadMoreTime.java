/*
 * Lets its implementer answer whether content counts as at the bottom.
 */
package com.sylavio.cc.view.pullLibrary.allviewrefresh.callback;

/**
 * @desc 底部回调判断
 */
public interface OnBottomLoadMoreTime {

    boolean isBottom();
}
