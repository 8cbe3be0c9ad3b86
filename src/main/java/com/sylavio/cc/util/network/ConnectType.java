/*
 * Kinds of network connection, each printed through toString as a lowercase label such as wifi or
 * disconnect.
 */
package com.sylavio.cc.util.network;

public enum ConnectType {
    CONNECT_TYPE_WIFI("wifi"),
    CONNECT_TYPE_MOBILE("mobile"),
    CONNECT_TYPE_OTHER("unknown"),
    CONNECT_TYPE_DISCONNECT("disconnect");

    private String mNetwork;
    ConnectType(String network) {
        mNetwork = network;
    }

    @Override
    public String toString() {
        return mNetwork;
    }
}
