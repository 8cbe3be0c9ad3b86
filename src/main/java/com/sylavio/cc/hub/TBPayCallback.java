/*
 * Handles results of Baichuan trade pages: a cart addition shows a centered toast, and a payment
 * with a non-empty list of successful order IDs starts an OrderUploader for them; onFailure does
 * nothing.
 */
package com.sylavio.cc.hub;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.ResultType;
import com.alibaba.baichuan.android.trade.model.TradeResult;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.OrderUploader;
import com.sylavio.cc.util.ToastUtils;

import java.util.List;

public class TBPayCallback implements AlibcTradeCallback {
    @Override
    public void onTradeSuccess(TradeResult tradeResult) {
        if(tradeResult.resultType.equals(ResultType.TYPECART)){
            ToastUtils.showToastAtCenter("加购成功");
            LogUtils.logDebug("===========加入购物车成功");
        }else if(tradeResult.resultType.equals(ResultType.TYPEPAY)){
            LogUtils.logDebug("==============支付成功1111");
            // A payment without payResult uploads nothing.
            if(tradeResult.payResult!=null){
                List<String> paySuccessOrders=tradeResult.payResult.paySuccessOrders;
                LogUtils.logDebug("==============支付成功回调"+paySuccessOrders);
                // A null or empty order list only logs, so no uploader is created.
                if(paySuccessOrders!=null&&!paySuccessOrders.isEmpty()){
                    // The IDs are wrapped in OrderIdList and handed to a new OrderUploader for
                    // each successful payment callback.
                    OrderUploader.OrderIdList orderIdList=new OrderUploader.OrderIdList(paySuccessOrders);
                    OrderUploader uploader=new OrderUploader(orderIdList);
                    uploader.start();
                }else{
                    LogUtils.logDebug("==============支付成功2222");
                }
            }
        }


    }
    @Override
    public void onFailure(int code, String msg) {
    }
}
