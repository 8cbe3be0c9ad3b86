// Stand-in for the Weibo SDK's WeiboParameters: the named values of a Weibo API request (text or
// an image), kept in order. Plain data.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;

public class WeiboParameters {

    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public WeiboParameters(String appKey) {
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public void put(String key, Bitmap value) {
        values.put(key, value);
    }
}
