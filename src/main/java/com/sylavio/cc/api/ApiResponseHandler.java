package com.sylavio.cc.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of an ApiRequest. The envelope is already taken off: a payload that is an object goes
 * to onJsonData, one that is an array to onArrayData. A network failure or a server refusal
 * (code != 0) goes to onFailure. onFinish always comes last. Callbacks run on the main thread.
 */
public class ApiResponseHandler {

    public void onJsonData(JSONObject data) {
    }

    public void onArrayData(JSONArray data) {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }

    /** A refusal with the server's error code. */
    void onError(int code) {
        onFailure();
    }

    void onData(Object data) {
        if (data instanceof JSONArray) {
            onArrayData((JSONArray) data);
        } else {
            onJsonData(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
        }
    }
}
