package com.sylavio.cc.model;

/**
 * A newer app version found by the update check: its code and name, the APK url (the release notes
 * are not kept), and forceUpdate ("n" = the user may defer it; any other value forces it).
 */
public class UpdateInfo {
    private final int versionCode;
    private final String versionName;
    private final String url;
    private final String forceUpdate;

    public UpdateInfo(int versionCode, String versionName, String url, String description, String forceUpdate) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.url = url;
        this.forceUpdate = forceUpdate;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getForceUpdate() {
        return forceUpdate;
    }
}
