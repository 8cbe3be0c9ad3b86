// Stand-in for an Alibaba IM message: its text and whether it is hidden on this device.
package com.alibaba.mobileim.conversation;

public class YWMessage {
    final String content;
    private boolean locallyHidden;

    YWMessage(String content) {
        this.content = content;
    }

    public void setLocallyHideMessage(boolean hide) {
        locallyHidden = hide;
    }
}
