// Stand-in for the Alibaba Baichuan open type: a trade page in a web page or in the native app.
package com.alibaba.baichuan.android.trade.model;

public enum OpenType {
    H5, Native
}
