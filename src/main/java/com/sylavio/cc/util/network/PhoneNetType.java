/*
 * Mobile network generations, printed through toString as short labels like 2G, 3G, 4G or unknown.
 */
package com.sylavio.cc.util.network;

public enum PhoneNetType {
    PHONE_NET_2G("2G"),
    PHONE_NET_3G("3G"),
    PHONE_NET_4G("4G"),
    PHONE_NET_UNKNOWN("unknown");

    private String mNet;
    PhoneNetType(String net) {
        mNet = net;
    }

    @Override
    public String toString() {
        return mNet;
    }
}
