/*
 * Receiver for package install and removal broadcasts. On install, if the package appears in the
 * installapplist string set in shared preferences, it is removed from that set and launched.
 * Removals are only logged, as either a replacement or an uninstall.
 */
package com.sylavio.cc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;

import java.util.HashSet;
import java.util.Set;

public class CustomBroadcastReceiver extends BroadcastReceiver {

	public CustomBroadcastReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || intent.getAction() == null) {
			return;
		}
		LogUtils.logInfo("CustomBroadcastReceiver=>onReceive:"+intent.getAction());
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) { //应用安装
			if(intent.getDataString()!=null){
				// A data string such as package:com.example.app becomes com.example.app.
				String packagename=intent.getDataString().replace("package:","");//只取出包名
				SharedPreferences prefs= ConfigValues.getPrefs();
				// A missing set (null) means nothing is pending, so nothing is launched.
				Set<String> installapplist= prefs.getStringSet("installapplist", null);
				System.out.println("安装了:" +packagename + " 包名的程序");
				// The package is removed from the stored set before launching, so a later
				// reinstall of the same package does not launch it again.
				if (installapplist!=null&&installapplist.contains(packagename)){
					// copy before editing: the set returned by SharedPreferences must not be modified
					Set<String> remaining = new HashSet<String>(installapplist);
					remaining.remove(packagename);
					prefs.edit().putStringSet("installapplist",remaining).commit();
					PackageUtils.launchApp(packagename,context);
				}
			}
		}else if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) { //应用卸载
			if(intent.getDataString()!=null){
				String packagename=intent.getDataString().replace("package:","");//只取出包名
				// EXTRA_REPLACING true means the removal is part of an update, so it is logged as
				// a replacement rather than an uninstall.
				if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
					System.out.println("替换了:" +packagename + "包名的程序");
				}else{
					System.out.println("卸载了:" + packagename + "包名的程序");
				}
			}
		}
	}


}
