/*
 * Push message receiver that filters system broadcasts before they reach the push SDK, and turns
 * notification taps into a saved navigation target plus an event-bus post. Until CrashStateManager
 * reports state 2, user-present, package-removed, boot-completed and connectivity-change
 * broadcasts are dropped. Every other broadcast reaches the superclass, including a null intent or
 * a null action.
 */
package com.sylavio.cc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.crash.state.CrashStateManager;
import com.sylavio.cc.eventbus.BusProvider;
import com.sylavio.cc.eventbus.Event;
import com.sylavio.cc.eventbus.IntPair;
import com.sylavio.cc.util.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class AliyunPushReceiver extends MessageReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		LogUtils.logInfoAlways("AliyunPushReceiver=>onReceive");
		if (intent != null) {
			String action = intent.getAction();
			// 2 = Baichuan SDK initialised successfully
			if (action != null && CrashStateManager.getInstance().getState() != 2) {
				if (Intent.ACTION_USER_PRESENT.equals(action)
						|| Intent.ACTION_PACKAGE_REMOVED.equals(action)
						|| Intent.ACTION_BOOT_COMPLETED.equals(action)
						|| ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
					return;
				}
			}
		}
		super.onReceive(context, intent);
	}

	@Override
	protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
		LogUtils.logInfoAlways("AliyunPushReceiver=>call");
		// Returns without tracking or storing anything when the extras are empty or MyApp's static
		// context is unset; MyApp sets that context only on its main-process path.
		if (context == null || TextUtils.isEmpty(extraMap) || MyApp.getContext() == null) {
			return;
		}
		MobclickAgent.onEvent(MyApp.getContext(), "26c_notificationclick");
		LogUtils.logInfo("JSONObject:" + extraMap);
		// The extra map is stored under GOTO before the bus post, so a subscriber handling the
		// event can read it back; commit writes synchronously.
		ConfigValues.getPrefs().edit().putString("GOTO", extraMap).commit();
		BusProvider.getBus().post(new IntPair(Event.TYPE_NOTICATION, Event.NOTIFICATION));
	}

	@Override
	protected void onNotificationRemoved(Context context, String messageId) {
		super.onNotificationRemoved(context, messageId);
		MobclickAgent.onEvent(MyApp.getContext(), "26c_notification_remove");
	}


}
