/*
 * Receives each key's file path, or null, and the failure count.
 */
package com.sylavio.cc.download;

import java.util.Map;

public interface TasksResult {
    public void onResult(Map<String, String> resultMap, int errorCount);
}
