// Stand-in for the XG push SDK's XGPushClickedResult: a tapped notification, carrying the
// custom content (a JSON string) the push was sent with.
package com.tencent.android.tpush;

public class XGPushClickedResult {

    private final String customContent;

    XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
