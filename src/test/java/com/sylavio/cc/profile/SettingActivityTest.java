/*
 * Drives the settings screen under Robolectric in two tests. The first writes a 3 MB file under
 * the application cache folder, opens the screen, reads the size and version labels, taps the
 * clear control, and waits for the file to vanish and the label to read 0KB. The second logs in
 * through ApiClient, taps sign out, and confirms the alert. It then checks that the screen
 * finishes and that no access_token is left in the preferences. Both tests rely on idleUntil from
 * AppTestBase, because the size count, the clearing and the sign-out all complete after the click
 * returns.
 */
package com.sylavio.cc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.SettingActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.RandomAccessFile;

/** The settings screen: cache size and clearing on the app's cache folder, sign out. */
public class SettingActivityTest extends AppTestBase {

    @Test
    public void cacheSizeIsShownAndClearingEmptiesTheCacheFolder() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File cached = new File(app.getCacheDir(), "pictures/big.bin");
        cached.getParentFile().mkdirs();
        try (RandomAccessFile file = new RandomAccessFile(cached, "rw")) {
            // setLength extends the file to 3 * 1024 * 1024 = 3145728 bytes without writing any
            // content, and the test expects the label to show exactly 3MB for that.
            file.setLength(3 * 1024 * 1024);
        }
        cached.setLastModified(System.currentTimeMillis() - 60000);

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = (TextView) activity.findViewById(R.id.size);
        // The size label is filled only after setup, so the test waits until it has any text
        // before comparing.
        idleUntil(() -> size.length() > 0);
        assertEquals("3MB", size.getText().toString());
        assertEquals("当前版本V" + ConfigValues.getAppVersion(), ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.setting_remove).performClick();
        // Both conditions are awaited together, because the file can be gone before the label has
        // been recomputed.
        idleUntil(() -> !cached.exists() && "0KB".equals(size.getText().toString()));
        assertFalse(cached.exists());
        assertEquals("0KB", size.getText().toString());
    }

    @Test
    public void signOutForgetsTheSessionAndClosesTheScreen() throws Exception {
        ApiClient.login("13800000000", "123456");
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.logout).performClick();
        // Sign out asks for confirmation first, so the session is cleared only after the positive
        // button of the latest alert is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(activity::isFinishing);
        assertTrue(activity.isFinishing());
        assertNull(ConfigValues.getPrefs().getString("access_token", null));
    }
}
