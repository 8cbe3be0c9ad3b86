/*
 * Gives UIController a base that holds the owning Activity and leaves every lifecycle and result
 * callback empty, so a subclass overrides only the ones it needs. findView and finishActivity
 * forward to that held Activity.
 */
package com.sylavio.cc.activity.ui.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public abstract class BaseUIController implements UIController {
    /**
     * Set once in the constructor; findView and finishActivity both call through it, so it must
     * not be null.
     */
    private final Activity activity;

    public BaseUIController(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return this.activity;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * This is the only callback with a body: it hands the new intent to VdsAgent and does nothing
     * else.
     */
    @Override
    @Instrumented
    public void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
    }

    public void onDestroy() {
    }

    public View findView(int resId) {
        return this.activity.findViewById(resId);
    }

    public void finishActivity() {
        this.activity.finish();
    }
}
