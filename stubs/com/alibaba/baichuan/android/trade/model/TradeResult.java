// Stand-in for the Alibaba Baichuan trade result. The stand-in trade never makes one; the type
// is here for the app's callback.
package com.alibaba.baichuan.android.trade.model;

import java.util.List;

public class TradeResult {
    public ResultType resultType;
    public PayResult payResult;

    public static class PayResult {
        public List<String> paySuccessOrders;
    }
}
