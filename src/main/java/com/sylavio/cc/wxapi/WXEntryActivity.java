/*
 * Receives WeChat SDK callbacks. onCreate creates the IWXAPI with the WeChat app id, registers it
 * and passes it the launch intent. onNewIntent replaces the stored intent and hands it over again,
 * so an instance that is reused still processes the new result. onResp copies the response into a
 * Bundle and logs it. When errCode is 0, it broadcasts locally under WX_RESULT with the response
 * type and that bundle. The activity finishes after every response, whether or not it succeeded,
 * while onReq only logs.
 */
package com.sylavio.cc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.sylavio.cc.MyApp;
import com.sylavio.cc.api.PluginIDs;
import com.sylavio.cc.util.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;
    /**
     * Action string that local broadcast receivers must register for to get successful WeChat
     * responses.
     */
    public static final String WX_RESULT = "weixin_result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, PluginIDs.WEIXINID.getID(), true);
        iwxapi.registerApp(PluginIDs.WEIXINID.getID());
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Without setIntent, getIntent would still return the launch intent and the SDK would
        // handle the old data again.
        setIntent(intent);
        iwxapi.handleIntent(getIntent(), this);
    }


    // 微信发送的请求将回调到onReq方法
    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.logInfo("onReq");
    }

    @Override
    public void onResp(BaseResp resp) {
        Bundle ex = new Bundle();
        resp.toBundle(ex);
        LogUtils.logInfo("onResp:" + ex.toString());
        //发送到微信请求的响应结果
        if (resp.errCode == 0) {
            Intent intent = new Intent(WX_RESULT);
            intent.putExtra("type", resp.getType());
            intent.putExtra("bundle", ex);
            // Uses the application context from MyApp, so receivers registered with that same
            // LocalBroadcastManager instance get the result after this activity finishes.
            LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
        }
        finish();
    }
}
