// Stand-in for the TuiA banner ad view. There is no ad service here: it is a plain View that
// loads and shows nothing.
package com.db.ta.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BannerTmView extends View {

    public BannerTmView(Context context) {
        super(context);
    }

    public BannerTmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for the ad of the given slot: there is none to show. */
    public void loadAd(int adSlotId) {
    }

    public void destroy() {
    }
}
