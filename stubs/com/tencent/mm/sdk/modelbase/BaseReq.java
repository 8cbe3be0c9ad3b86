// Stand-in for the WeChat SDK's BaseReq: the common part of a request the app sends to WeChat.
// WeChat is not available here, so a request is only built and never delivered.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    /** Identifies one request; the app sets it to the current time. */
    public String transaction;
}
