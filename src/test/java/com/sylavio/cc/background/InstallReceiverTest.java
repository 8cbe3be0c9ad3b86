/*
 * Checks that CustomBroadcastReceiver, on a package-added broadcast, launches the newly installed
 * app only while its package name is in the installapplist set that
 * CommerceHelper.saveInstalledApp fills. Once the app is launched, the receiver drops that name
 * from the set.
 */
package com.sylavio.cc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.CustomBroadcastReceiver;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.CommerceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The install receiver opens an app the user asked to install once the system reports it added. */
public class InstallReceiverTest extends AppTestBase {

    /** Robolectric registers manifest receivers by action only, so a broadcast with the package data would miss it. */
    private static void added(Application app, String pkg) {
        // The package name rides in the intent data as a package: URI, the form the system uses
        // for this action.
        new CustomBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
    }

    @Test
    public void listedAppIsLaunchedOnceWhenInstalled() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName launcher = new ComponentName("com.example.game", "com.example.game.Start");
        // Registering a launcher activity with MAIN and LAUNCHER filters lets the package manager
        // resolve a launch intent for the package.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, main);
        CommerceHelper.saveInstalledApp("com.example.game");
        // The second listed name shows that only the package named in the broadcast is launched
        // and removed.
        CommerceHelper.saveInstalledApp("com.example.other");

        added(app, "com.example.game");
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
        // The name leaves the set once it is launched.
        assertFalse(ConfigValues.getPrefs().getStringSet("installapplist", null).contains("com.example.game"));

        added(app, "com.example.game");
        // No activity starts the second time, because the package is no longer listed.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
