// Stand-in for the Alibaba account (member) SDK switch. There is no account service here; the
// debug switch has nothing to turn on.
package com.ali.auth.third.core;

public class MemberSDK {
    public static void turnOnDebug() {
    }

    public static void turnOffDebug() {
    }
}
