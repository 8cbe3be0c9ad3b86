// Stand-in for the Alibaba account session: who is logged in to Taobao. The stand-in login never
// makes one.
package com.ali.auth.third.core.model;

public class Session {
    public String openId;
    public String nick;
    public String avatarUrl;
}
