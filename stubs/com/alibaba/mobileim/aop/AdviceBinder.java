// Stand-in for the Alibaba IM advice registry: keeps which app class customises each point. No
// chat screen exists here to use them.
package com.alibaba.mobileim.aop;

import java.util.EnumMap;
import java.util.Map;

public class AdviceBinder {
    private static final Map<PointCutEnum, Class<? extends BaseAdvice>> advices = new EnumMap<>(PointCutEnum.class);

    public static void bindAdvice(PointCutEnum pointcut, Class<? extends BaseAdvice> adviceClass) {
        advices.put(pointcut, adviceClass);
    }
}
