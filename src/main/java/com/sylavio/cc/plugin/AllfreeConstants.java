package com.sylavio.cc.plugin;

/**
 * Preference keys through which the app hands the current item's share data, customer-service
 * group and id to the plugin views shown inside the SDK pages.
 */
public enum AllfreeConstants {
    share("plugin_share"),
    footprint("plugin_footprint"),
    esGroup("plugin_es_group"),
    Count("plugin_count"),
    weberror("plugin_web_error");

    private final String key;

    AllfreeConstants(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
