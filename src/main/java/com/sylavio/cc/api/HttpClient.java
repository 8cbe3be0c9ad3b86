package com.sylavio.cc.api;

import com.sylavio.cc.util.ToastException;

import org.json.JSONArray;

import java.util.List;

import cz.msebera.android.httpclient.message.BasicNameValuePair;

/**
 * Synchronous server call with its own timeout, for start-up work that must not wait long.
 */
public class HttpClient {

    public static JSONArray postArrayWithTimeout(List<BasicNameValuePair> params, String path, int timeoutSeconds)
            throws ToastException {
        Object data = ApiClient.call(path, ApiClient.toParams(params), timeoutSeconds);
        return data instanceof JSONArray ? (JSONArray) data : null;
    }
}
