package com.sylavio.cc.util;

/**
 * 文件下载监听回调类
 */
public interface CustomDownloadListener {

    // 下载开始的回调
    public void onStart();

    // 下载进度的回调
    public void onProgress(double progress);

    // 下载成功后会调的回调
    public void onSuccess(String state);

    // 下载失败后会调的函数，返回失败的原因
    public void onFailure(String state);
}
