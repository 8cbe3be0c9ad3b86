package com.sylavio.cc.api;

/**
 * App keys handed to the SDKs at set-up. The real keys belong to the app's SDK accounts and are
 * not part of the sources; these are placeholders in the same style as MyApp's.
 */
public enum PluginIDs {
    BAICHUAN("YOUR_BAICHUAN_APPKEY"),
    BC_SECRET("YOUR_BAICHUAN_SECRET"),
    JDKEY("YOUR_JD_APPKEY"),
    JDSECRET("YOUR_JD_SECRET"),
    QQID("YOUR_QQ_APPID"),
    SINAID("YOUR_SINA_APPKEY"),
    WEIXINID("YOUR_WEIXIN_APPID"),
    XM_PUSH_ID("YOUR_XIAOMI_PUSH_ID"),
    XM_PUSH_KEY("YOUR_XIAOMI_PUSH_KEY");

    private final String id;

    PluginIDs(String id) {
        this.id = id;
    }

    public String getID() {
        return id;
    }
}
