// Stand-in for the MagicWindow analytics session. There is no analytics service here: the
// session hooks record nothing.
package com.zxinsight;

import android.content.Context;

public class Session {
    public static void setAutoSession(Context context) {
    }

    public static void onKillProcess() {
    }
}
