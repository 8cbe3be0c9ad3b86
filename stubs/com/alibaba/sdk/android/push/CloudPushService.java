// Stand-in for the Alibaba cloud push service. There is no push server here, so no push ever
// arrives; the device is registered under an id made on this device, tags are kept here, and
// the quiet hours are accepted.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class CloudPushService {
    private final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> tags = new LinkedHashSet<>();

    public void setLogLevel(int level) {
    }

    public void register(Context context, CommonCallback callback) {
        callback.onSuccess(deviceId);
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUTDeviceId() {
        return deviceId;
    }

    public void setDoNotDisturb(int startHour, int startMinute, int endHour, int endMinute, CommonCallback callback) {
        callback.onSuccess(startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
    }

    public void closeDoNotDisturbMode() {
    }

    /** Reports the bound tags, comma separated ("" when there are none). */
    public void listTags(int target, CommonCallback callback) {
        callback.onSuccess(TextUtils.join(",", tags));
    }

    public void bindTag(int target, String[] newTags, String alias, CommonCallback callback) {
        tags.addAll(Arrays.asList(newTags));
        callback.onSuccess(TextUtils.join(",", tags));
    }

    public void unbindTag(int target, String[] oldTags, String alias, CommonCallback callback) {
        tags.removeAll(Arrays.asList(oldTags));
        callback.onSuccess(TextUtils.join(",", tags));
    }
}
