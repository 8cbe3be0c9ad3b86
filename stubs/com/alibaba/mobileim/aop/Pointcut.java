// Stand-in for an Alibaba IM customisation point: where the app's advice class plugs in.
package com.alibaba.mobileim.aop;

public interface Pointcut {
}
