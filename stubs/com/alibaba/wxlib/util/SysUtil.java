// Stand-in for the Alibaba IM base library's utility that is handed the application. It needs nothing from it here.
package com.alibaba.wxlib.util;

import android.app.Application;

public class SysUtil {
    public static void setApplication(Application app) {
    }
}
