package com.sylavio.cc.api;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sylavio.cc.MyApp;

/**
 * Reads the phone's identifiers. The IMEI is saved under "imei_saved" once it could be read, so it
 * stays known when the phone-state permission is withdrawn later. Null when it can't be read.
 */
public class DeviceIdentity {

    public static String getImei() {
        String imei = ConfigValues.getPrefs().getString("imei_saved", null);
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = phone().getDeviceId();
            } catch (RuntimeException e) {
                imei = null;
            }
            if (!TextUtils.isEmpty(imei)) {
                ConfigValues.getPrefs().edit().putString("imei_saved", imei).apply();
            }
        }
        return imei;
    }

    public static String getImsi() {
        try {
            return phone().getSubscriberId();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String getIccid() {
        try {
            return phone().getSimSerialNumber();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static TelephonyManager phone() {
        return (TelephonyManager) MyApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }
}
