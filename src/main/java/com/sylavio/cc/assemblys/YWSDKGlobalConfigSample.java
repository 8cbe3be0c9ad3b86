package com.sylavio.cc.assemblys;

import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;

/**
 * Global IM SDK settings, bound by MyApp to the YWSDK_GLOBAL_CONFIG_POINTCUT. The app keeps the
 * SDK's defaults, so it overrides nothing.
 */
public class YWSDKGlobalConfigSample extends BaseAdvice {

    public YWSDKGlobalConfigSample(Pointcut pointCut) {
        super(pointCut);
    }

}
