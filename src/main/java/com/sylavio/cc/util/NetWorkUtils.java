/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and, if
 * it is, whether it uses Wi-Fi, mobile or another connection. NetworkStatusListener is a callback
 * type declared alongside.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sylavio.cc.util.network.ConnectType;

/**
 * 网络
 */
public class NetWorkUtils {

    public static ConnectType getConnectType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Starts as disconnected, so no active network, or one not yet connected, returns
        // CONNECT_TYPE_DISCONNECT. Any connected type other than Wi-Fi or mobile, such as
        // ethernet, becomes CONNECT_TYPE_OTHER.
        ConnectType connectType = ConnectType.CONNECT_TYPE_DISCONNECT;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // 判断网络是否连接
        if (info != null && info.isConnected()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    connectType = ConnectType.CONNECT_TYPE_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    connectType = ConnectType.CONNECT_TYPE_MOBILE;
                    break;
                default:
                    connectType = ConnectType.CONNECT_TYPE_OTHER;
                    break;
            }
        }
        return connectType;
    }

    //是否网络可用
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Requires both isAvailable and isConnected; a null active network gives false.
        if (info != null && info.isAvailable() && info.isConnected())
            return true;
        return false;

    }

    public interface NetworkStatusListener {

        void networkState(boolean isnet, boolean isvail);
    }

}
