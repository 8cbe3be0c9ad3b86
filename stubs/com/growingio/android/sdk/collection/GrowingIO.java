// Stand-in for the GrowingIO analytics tracker. There is no analytics service here: the
// location, banner and input tracking calls are accepted and record nothing.
package com.growingio.android.sdk.collection;

import android.view.View;
import java.util.List;

public class GrowingIO {
    private static final GrowingIO INSTANCE = new GrowingIO();

    public static GrowingIO getInstance() {
        return INSTANCE;
    }

    public void setGeoLocation(double latitude, double longitude) {
    }

    public void clearGeoLocation() {
    }

    public void trackBanner(View banner, List<String> descriptions) {
    }

    public void trackEditText(View editText) {
    }
}
