// Stand-in for the Alibaba Baichuan login callback: the result of a Taobao login attempt.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcLoginCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
