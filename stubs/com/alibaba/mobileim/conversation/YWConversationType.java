// Stand-in for the Alibaba IM conversation kinds.
package com.alibaba.mobileim.conversation;

public enum YWConversationType {
    P2P, Tribe, Custom, SHOP
}
