/*
 * Checks that the splash screen's launch-picture parser, given a "launch" object keyed by "W*H"
 * sizes, picks the entry that matches the screen and stores its array under launch_list_json.
 */
package com.sylavio.cc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.ScreenUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The splash keeps the launch pictures whose "W*H" key is closest to the screen's ratio. */
public class LaunchPhotoTest extends AppTestBase {

    @Test
    public void anExactRatioIsKeptOverALaterKey() throws Exception {
        // The key is built from the current screen size, so this entry's ratio matches exactly on
        // any screen Robolectric reports, and the "1*9" key listed after it must lose.
        String exact = ScreenUtils.getScreenWidth() + "*" + ScreenUtils.getScreenHeight();
        JSONObject json = new JSONObject("{\"launch\":{\"" + exact + "\":[{\"pic\":\"exact.png\"}],"
                + "\"1*9\":[{\"pic\":\"narrow.png\"}]}}");

        // get() only constructs the activity without running its lifecycle, which is enough to
        // call the parser directly; the test expects true along with the stored array.
        assertTrue(Robolectric.buildActivity(LoadingActivity.class).get().parseLaunchPhotoJson(json));
        assertEquals("[{\"pic\":\"exact.png\"}]", ConfigValues.getPrefs().getString("launch_list_json", null));
    }
}
