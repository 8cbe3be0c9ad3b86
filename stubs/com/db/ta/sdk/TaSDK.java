// Stand-in for the TuiA ad SDK set-up. There is no ad service here: init succeeds.
package com.db.ta.sdk;

import android.app.Application;

public class TaSDK {
    public static void init(Application application) {
    }
}
