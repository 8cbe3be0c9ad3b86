// Stand-in for the Alibaba Baichuan show parameters: how a trade page would open.
package com.alibaba.baichuan.android.trade.model;

public class AlibcShowParams {
    public final OpenType openType;
    public final boolean clientTypeFixed;

    public AlibcShowParams(OpenType openType, boolean clientTypeFixed) {
        this.openType = openType;
        this.clientTypeFixed = clientTypeFixed;
    }
}
