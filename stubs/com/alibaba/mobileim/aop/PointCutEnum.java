// Stand-in for the Alibaba IM customisation points the app binds advice to.
package com.alibaba.mobileim.aop;

public enum PointCutEnum implements Pointcut {
    CHATTING_FRAGMENT_OPERATION_POINTCUT, YWSDK_GLOBAL_CONFIG_POINTCUT, NOTIFICATION_POINTCUT
}
