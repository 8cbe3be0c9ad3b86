// Stand-in for the Alibaba IM message factory.
package com.alibaba.mobileim.conversation;

public class YWMessageChannel {

    public static YWMessage createTextMessage(String text) {
        return new YWMessage(text);
    }
}
