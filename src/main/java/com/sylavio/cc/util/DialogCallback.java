/*
 * Callback pair for a dialog: ok and dismiss, with no arguments or results.
 */
package com.sylavio.cc.util;

/**
 * 弹窗接口回调
 */

public interface DialogCallback {

    void ok();

    void dismiss();
}
