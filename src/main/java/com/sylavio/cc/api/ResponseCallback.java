package com.sylavio.cc.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callback of ApiClient.request/get: onSuccess (or onResponse, its other name) with the payload,
 * onError(code) when the server refuses, onFailure when the network fails, then onFinish.
 */
public class ResponseCallback extends ApiResponseHandler {

    @Override
    public void onJsonData(JSONObject data) {
        onSuccess(data);
    }

    @Override
    public void onArrayData(JSONArray data) {
        onSuccess(data);
    }

    public void onSuccess(JSONObject data) {
        onResponse(data);
    }

    public void onSuccess(JSONArray data) {
        onResponse(data);
    }

    public void onResponse(JSONObject data) {
    }

    public void onResponse(JSONArray data) {
    }

    @Override
    public void onError(int statusCode) {
        onError();
    }

    public void onError() {
    }
}
