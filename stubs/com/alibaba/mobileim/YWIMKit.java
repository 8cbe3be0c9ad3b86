// Stand-in for the Alibaba IM kit of one user: its core and services. No chat screen exists
// here; as the stand-in login never succeeds, no chat is ever opened.
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.conversation.YWConversationService;
import com.alibaba.mobileim.login.YWLoginService;

public class YWIMKit {
    private final YWIMCore core;
    private final YWConversationService conversationService = new YWConversationService();

    YWIMKit(YWIMCore core) {
        this.core = core;
    }

    public YWIMCore getIMCore() {
        return core;
    }

    public YWLoginService getLoginService() {
        return core.getLoginService();
    }

    public YWConversationService getConversationService() {
        return conversationService;
    }

    public Intent getChattingActivityIntent(EServiceContact contact) {
        throw new IllegalStateException("chat is not available");
    }
}
