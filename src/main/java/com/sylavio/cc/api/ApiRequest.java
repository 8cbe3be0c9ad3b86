package com.sylavio.cc.api;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sylavio.cc.util.ToastException;

import cz.msebera.android.httpclient.Header;

/**
 * Asynchronous server calls: POST (or GET) of the params plus the session token to
 * ApiClient's base URL + path; the answer's envelope is opened by ApiClient.unwrap. The handler
 * is called on the main thread, whichever thread sent the request.
 */
public class ApiRequest {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    static {
        client.setMaxRetriesAndTimeout(1, 1000);
    }

    public static void sendRequest(String path, CustomRequestParams params, ApiResponseHandler handler) {
        send(false, path, params, handler);
    }

    static void send(final boolean get, final String path, final RequestParams params,
                     final ApiResponseHandler handler) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // sent from the main thread, so that the callbacks come back on it
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    send(get, path, params, handler);
                }
            });
            return;
        }
        TextHttpResponseHandler responseHandler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                if (handler == null) {
                    return;
                }
                Object data;
                try {
                    data = ApiClient.unwrap(body);
                } catch (ToastException e) {
                    handler.onError(e.getErrorCode());
                    return;
                }
                handler.onData(data);
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                if (handler != null) {
                    handler.onFailure();
                }
            }

            @Override
            public void onFinish() {
                if (handler != null) {
                    handler.onFinish();
                }
            }
        };
        String url = ApiClient.url(path);
        if (get) {
            client.get(url, ApiClient.withToken(params), responseHandler);
        } else {
            client.post(url, ApiClient.withToken(params), responseHandler);
        }
    }
}
