/*
 * Static switches for the bc_title_set_switch preference that AllfreeTextView reads; commit writes
 * synchronously before returning.
 */
package com.sylavio.cc.plugin;

import com.sylavio.cc.api.ConfigValues;

/**
 * <p/>
 * Description: 工具类，设置是否允许导入title
 */
public class TitleSetSwitch {

    // 停止导入
    public static void disableTitleSet() {
        ConfigValues.getPrefs().edit().putBoolean("bc_title_set_switch", false).commit();
    }

    // 允许导入
    public static void enableTitleSet() {
        ConfigValues.getPrefs().edit().putBoolean("bc_title_set_switch", true).commit();
    }
}
