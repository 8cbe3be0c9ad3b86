// Stand-in for the Alibaba IM conversation service. No chat ever took place here, so there is no
// conversation with any contact.
package com.alibaba.mobileim.conversation;

public class YWConversationService {

    public YWConversation getConversation(EServiceContact contact) {
        return null;
    }
}
