// Stand-in for the Alibaba IM notification advice: the app name, ticker and quiet rule of chat
// notifications. No chat message arrives here to notify of.
package com.alibaba.mobileim.aop.custom;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

public class IMNotification extends BaseAdvice {

    public IMNotification(Pointcut pointcut) {
        super(pointcut);
    }

    public String getAppName() {
        return null;
    }

    /** The ticker of a notification: the app name and the unread count. */
    public String getTicker(YWConversation conversation, YWMessage message, int msgCount) {
        return getAppName() + " (" + msgCount + ")";
    }

    public boolean needQuiet(YWConversation conversation, YWMessage message) {
        return false;
    }
}
