// Stand-in for the Alibaba Baichuan trade SDK set-up. There is no trade service here: init
// reports success, and the trade settings are accepted but change nothing, as no trade page opens.
package com.alibaba.baichuan.android.trade;

import android.content.Context;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcTaokeParams;

public class AlibcTradeSDK {

    public static void asyncInit(Context context, AlibcTradeInitCallback callback) {
        callback.onSuccess();
    }

    public static boolean setForceH5(boolean force) {
        return true;
    }

    public static void setSyncForTaoke(boolean sync) {
    }

    public static void setTaokeParams(AlibcTaokeParams params) {
    }

    public static void destory() {
    }
}
