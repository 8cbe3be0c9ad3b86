/*
 * Sends the id of a viewed activity to activity/dailyRecord as the id parameter; nothing is
 * returned.
 */
package com.sylavio.cc.util;

import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.CustomRequestParams;

/**
 * 每日上传记录相关
 */

public class DailyRecordUtils {
    public static void recordActivityView(String id) {
        CustomRequestParams params = new CustomRequestParams();
        params.put("id", id);
        ApiRequest.sendRequest("activity/dailyRecord", params, null);
    }

}
