/*
 * Receives push-service callbacks and turns a tapped notification into an app event. Registration
 * and plain text messages are only logged, and the unregister, tag and shown-notification
 * callbacks do nothing. When a notification is tapped, its custom content string is saved in
 * shared preferences under the key GOTO, and an IntPair is then posted on the shared event bus so
 * its subscriber can read the saved payload.
 */
package com.sylavio.cc;

import android.content.Context;
import android.text.TextUtils;

import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.umeng.analytics.MobclickAgent;

public class MyXGReceiver extends XGPushBaseReceiver {
	@Override
	public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
		// Logs the token read from the push config rather than from the result object, and ignores
		// errorCode, so it logs even when registration failed.
		LogUtils.logInfo("xgPushRegisterResult=>Token=" + XGPushConfig.getToken(context));
		LogUtils.logInfo("xgPushRegisterResult=>deviceid=" + ConfigValues.getDeviceId());
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
	
	}

	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	
	}

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		if (message != null)
			LogUtils.logInfo("xgPushTextMessage:" + message.toString());
	}

	@Override
	public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
		LogUtils.logInfo("XGPushClickedResult=>call");
		// The click is counted for analytics before any null or empty check, so every tap is
		// recorded even when there is no payload.
		MobclickAgent.onEvent(MyApp.getContext(), "26c_notificationclick");
		if (context != null && message != null ) {
			String jsonstr=message.getCustomContent();
			if (!TextUtils.isEmpty(jsonstr)) {
				LogUtils.logInfo("JSONObject:" + jsonstr);
				// stash the payload so the main screen can route it, then notify it
				ConfigValues.getPrefs().edit().putString("GOTO",jsonstr).commit();
				// commit() writes synchronously, so the payload is already stored when the bus
				// event is posted.
				BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.NOTIFICATION));
			}
		}
	}

	@Override
	public void onNotifactionShowedResult(Context arg0, XGPushShowedResult arg1) {

	}
}
