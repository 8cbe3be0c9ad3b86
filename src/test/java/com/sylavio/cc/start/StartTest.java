/*
 * Tests the app start. launch() takes the package manager's launcher intent for the application id
 * and builds LoadingActivity from it. The first test checks what application set-up left behind,
 * then walks the permission dialog and the grant. It waits for the start-up calls to store their
 * results in preferences and caches, then checks the hand-over to MainActivity. The second test
 * stops the server and expects a retry dialog with no hand-over. It then restarts the server on
 * the same port and checks that retrying reaches MainActivity.
 */
package com.sylavio.cc.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.StartApp;
import com.sylavio.cc.activity.LoadingActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.cache.CacheStore;
import com.sylavio.cc.crash.CrashRecorder;
import com.sylavio.cc.dialog.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import server.BackendServer;

/** The start: launcher intent, MyApp's set-up, the splash's permission dialog and start-up calls. */
public class StartTest extends AppTestBase {

    private LoadingActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("com.sylavio.dayli");
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }

    @Test
    public void launcherRunsTheSplashThroughThePermissionsToMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both databases and the crash handler are checked before any screen opens, so they must
        // come from the application's own start.
        assertTrue(Arrays.asList(app.databaseList()).containsAll(Arrays.asList("cachesdb", "analysisDB")));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashRecorder);

        final LoadingActivity splash = launch();
        assertNotNull(splash.findViewById(R.id.release));
        // the user reads the permission dialog, taps "下一步" and allows both permissions
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("下一步", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // The request must ask for exactly MUSTPERMISSION, in the same order.
        assertEquals(Arrays.asList(LoadingActivity.MUSTPERMISSION), Arrays.asList(asked.requestedPermissions));
        // Drops any start recorded so far, so the later getNextStartedActivity sees only the
        // hand-over after the grant.
        shadowOf(splash).getNextStartedActivity();
        // Permissions are granted in the shadow application and also reported to
        // onRequestPermissionsResult, so later permission checks pass as well.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // Runs until tuia_banner is stored. The checks that follow assume the other start-up
        // results have been written by then.
        StartApp.runUntil(() -> ConfigValues.getPrefs().contains("tuia_banner"));
        assertTrue(ConfigValues.getPrefs().getBoolean("activeDevice", false));
        assertTrue(ConfigValues.getPrefs().getString("suspensionAd", "").contains("float.png"));
        assertEquals("[\"全部\",\"9.9包邮\"]", ConfigValues.getPrefs().getString("cheap_bar", null));
        assertTrue(ConfigValues.getPrefs().getString("launch_list_json", "").contains("launch.png"));
        assertTrue(ConfigValues.getPrefs().getString("preference_weipan", "").contains("金币商城"));
        assertTrue(CacheStore.loadCache(app, "cache_buy_hot_seller", 0).getContent().contains("天猫超市"));
        assertTrue(CacheStore.loadCache(app, "cache_tab_content", 0).getContent().contains("白菜价"));

        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failingStartUpCallsShowTheRetryDialog() throws Exception {
        // The greedy regex keeps the digits after the last colon that are followed by a slash; for
        // example, a base ending in :4567/api14/ gives 4567.
        int port = Integer.parseInt(server.baseUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        server.stop();
        // Granting permissions up front means no permission dialog comes before the failing
        // network calls.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LoadingActivity.MUSTPERMISSION);
        final LoadingActivity splash = launch();

        StartApp.runUntil(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.netfailtoast), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The splash must not hand over while the failure dialog is showing.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        // with the server back, "重试" loads again and hands over
        server = new BackendServer(port);
        // The new server is started on the old port because cc.api.base was left unchanged, so the
        // retry must find it at the same address.
        TextView retry = (TextView) dialog.findViewById(R.id.positiveButton);
        assertEquals("重试", retry.getText().toString());
        retry.performClick();
        StartApp.runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
