/*
 * Declares the callbacks a UI controller receives, matching the Activity's lifecycle, state
 * saving, activity result and new intent callbacks by name and parameters.
 */
package com.sylavio.cc.activity.ui.controller;

import android.content.Intent;
import android.os.Bundle;

import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * UIController定义一组UI相关的规范，用于完成ActivityUI界面功能的提取、分解。
 */

public interface UIController {
    // 对象状态保存
    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Carries the same instrumentation marker that BaseUIController's implementation uses.
     */
    @Instrumented
    void onNewIntent(Intent intent);
}
