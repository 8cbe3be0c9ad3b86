/*
 * Logs a warning under the tag "PullToRefresh" naming a deprecated attribute and its replacement;
 * it only logs and changes no state.
 */
package com.sylavio.cc.view.pullLibrary.internal;

import android.util.Log;

public class DeprecatedAttrLog {
	/**
	 * 警告过期属性的log日志
	 * @param attrStr 过期的属性名
	 * @param newAttrStr 替代的属性名
	 */
	public static void warnDeprecatedAttr(String attrStr, String newAttrStr) {
		String warning = "You're using the deprecated " + attrStr + " attr, please switch over to " + newAttrStr;
		Log.w("PullToRefresh", warning);
	}
}
