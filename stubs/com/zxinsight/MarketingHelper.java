// Stand-in for the MagicWindow marketing campaigns. There is no campaign service here: no
// campaign is ever active, so a click on one has nothing to open.
package com.zxinsight;

import android.content.Context;

public class MarketingHelper {
    private static final MarketingHelper INSTANCE = new MarketingHelper();

    public static MarketingHelper currentMarketing(Context context) {
        return INSTANCE;
    }

    public boolean isActive(String marketingId) {
        return false;
    }

    public void click(Context context, String marketingId) {
    }
}
