/*
 * Callbacks a host screen implements so web page events reach it: the start URL, JavaScript
 * bridge, link clicks, app-launch requests, titles and load progress.
 */
package com.sylavio.cc.activity.ui.web;

import android.app.Activity;
import android.webkit.WebView;

interface WebViewListener {

    public Object getJavaScriptObject();

    public String getLoadUrl();
    public Activity getActivity();

    public void onUserClickUrl( String url );
    public boolean requestOpenApp( String url );
    public void onGetTitle( String url, String title );
    public void onLoadProgress( WebView view, int newProgress );
}
