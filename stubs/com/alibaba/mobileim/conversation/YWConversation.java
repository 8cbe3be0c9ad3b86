// Stand-in for an Alibaba IM conversation: its kind and unread count.
package com.alibaba.mobileim.conversation;

public interface YWConversation {
    YWConversationType getConversationType();

    int getUnreadCount();
}
