package com.sylavio.cc.view;

import android.app.Activity;

/**
 * Recommended ads one to a row, each as wide as the screen (750:246).
 */
public class RecommendAdOneView extends RecommendAdView {

    public RecommendAdOneView(Activity activity, boolean spaced) {
        super(activity, spaced, 1, 246f / 750f);
    }
}
