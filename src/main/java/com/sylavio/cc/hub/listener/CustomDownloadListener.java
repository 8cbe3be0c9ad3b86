/*
 * Callbacks reporting a download's start, progress ratio, saved path or failure.
 */
package com.sylavio.cc.hub.listener;

public interface CustomDownloadListener {
    void onProgress(double ratio);

    void onSuccess(String path);

    void onFailure(String message);

    void onStart();
}
