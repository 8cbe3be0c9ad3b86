/*
 * Reports a list of order numbers to the Stat/tbOrder endpoint on its own thread, one request per
 * order in list order. The list arrives wrapped in OrderIdList and is held by reference, not
 * copied. Each request also carries platform 3 and two optional values read from the shared
 * preferences.
 */
package com.sylavio.cc.util;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

public class OrderUploader extends Thread{

    private List<String> orderIds;

    public OrderUploader(OrderIdList orderIds) {
        this.orderIds = orderIds.orderIds;
    }

    public OrderUploader() {}

    @Override
    public void run (){
        if(LogUtils.isDebug()){
            Log.d("OrderUploader","uploading taobao orders:"+JSON.toJSONString(orderIds));
        }
        // A ToastException for one order is printed and the loop moves on.
        for (String orderId : orderIds) {

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

            // Both keys are read again for every order, so a preference change during the loop
            // affects later requests; a missing key leaves its parameter out.
            String daily_id = ConfigValues.getPrefs().getString("rebate_tb_commodity",null);

            String type = ConfigValues.getPrefs().getString("goods_identification",null);
            LogUtils.logDebug("============购买成功上传的商品 id" + daily_id);
            params.add(new BasicNameValuePair("platform", "3"));
            params.add(new BasicNameValuePair("order_num", String.valueOf(orderId)));
            if (daily_id != null) {
                params.add(new BasicNameValuePair("daily_id", daily_id));
            }
            if (type != null) {
                params.add(new BasicNameValuePair("type", type));
            }
            try {
                // Only ToastException is caught; any other exception from the request ends run,
                // and the remaining orders are not sent.
                ApiClient.requestJsonObject(params, "Stat/tbOrder");
                LogUtils.logDebug("============上传成功==========商品 id=" + daily_id + "订单号=" + String.valueOf(orderId)
                        + "商品标识=" + type);

            } catch (ToastException e) {
                e.printStackTrace();
            }

        }
    }

    public static class OrderIdList{
        private List<String> orderIds;
        public OrderIdList(List<String> orderIds){
            this.orderIds = orderIds;
        }
    }


}
