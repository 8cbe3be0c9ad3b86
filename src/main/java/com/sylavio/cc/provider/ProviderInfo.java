/*
 * Holds the content authority and MIME types for the APK provider, replaced at runtime from the
 * host package name by setAuthority.
 */
package com.sylavio.cc.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderInfo {
    public static String authority = "app.downloadapk.com.allfree.cc";
    public static String dirMimeType =
            "vnd.android.cursor.dir/vnd.com.allfree.cc.apk.provider";
    public static String itemMimeType =
            "vnd.android.cursor.item/vnd.com.allfree.cc.apk.provider";

    public static void setAuthority(String s) {
        authority = "app.downloadapk." + s;
        dirMimeType =
                "vnd.android.cursor.dir/vnd." + s + ".apk.provider";
        itemMimeType =
                "vnd.android.cursor.item/vnd." + s + ".apk.provider";
    }

    public static final class ApkColumns implements BaseColumns {

        /**
         * Built once when ApkColumns is first loaded, so it carries the package authority only if
         * setAuthority ran before that.
         */
        public static Uri contentUri = Uri.parse("content://" + authority + "/apks");
    }
}
