package com.sylavio.cc.api;

import com.loopj.android.http.RequestParams;

/**
 * Request parameters of the app's server calls; ApiRequest adds the session token when sending.
 */
public class CustomRequestParams extends RequestParams {
}
