/*
 * Checks that LoadingView switches its content by status. After a plain child is added, the
 * loading status must put a view with the loading text at index 0, and the failure status must
 * leave exactly one view with the failure text.
 */
package com.sylavio.cc.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The build's resource wiring: LoadingView inflates its real layouts and shows their texts. */
@RunWith(RobolectricTestRunner.class)
public class LoadingViewTest {

    @Test
    public void inflatesItsLoadingAndFailureLayouts() {
        LoadingView view = new LoadingView(RuntimeEnvironment.getApplication());
        // A child exists before any status is set, so index 0 holding the loading text shows that
        // the loading layout goes in front of it.
        view.addView(new View(view.getContext()));

        view.setStatus(LoadingView.Status.loading);
        assertEquals("加载中...", ((TextView) view.getChildAt(0)).getText().toString());

        view.setStatus(LoadingView.Status.loadingfail);
        ArrayList<View> found = new ArrayList<>();
        view.findViewsWithText(found, "加载失败，点击重试", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
