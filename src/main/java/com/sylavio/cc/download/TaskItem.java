package com.sylavio.cc.download;

/**
 * One file to fetch: the key its local path is reported under, and its URL.
 */
public class TaskItem {

    private final String key;
    private final String url;

    public TaskItem(String key, String url) {
        this.key = key;
        this.url = url;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }
}
