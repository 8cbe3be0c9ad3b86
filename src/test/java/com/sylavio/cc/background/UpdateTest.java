/*
 * Checks the app update flow from end to end. An update offer shown from the main screen or from
 * the settings screen, once accepted, makes ApkDownloader fetch the package into the file
 * getApkFile names and start an ACTION_VIEW activity on it. A forced update whose download cannot
 * connect must close its progress dialog.
 */
package com.sylavio.cc.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.SettingActivity;
import com.sylavio.cc.activity.ui.MainActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.model.UpdateInfo;
import com.sylavio.cc.provider.update.ApkDownloader;
import com.sylavio.cc.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** An update offered by the stand-in is downloaded to the download folder and handed to the installer. */
public class UpdateTest extends AppTestBase {

    @Test
    public void mainScreenOfferDownloadsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writing to the download folder needs storage permission, which is granted on the shadow
        // application.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a package left by another test would be installed without a download
        ApkDownloader.getApkFile(new UpdateInfo(2, "1.1", null, null, "n")).delete();
        // Turns on the preference that the main screen's update check reads.
        ConfigValues.getPrefs().edit().putBoolean(Constants.UPDATE_CHECK_ENABLED, true).apply();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Advancing five seconds of clock runs the delayed start-up work that leads to the offer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The offer is a custom dialog, and waiting for its update button makes sure the latest
        // dialog is the offer and not another one.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.update) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Tapping update starts the download, and its end shows up as the next started activity.
        offer.findViewById(R.id.update).performClick();

        Intent[] install = new Intent[1];
        // The assignment inside the lambda keeps the intent, because getNextStartedActivity
        // removes it from the queue when read.
        idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(install[0]);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        File apk = new File(install[0].getData().getPath());
        // The file name is the package name, an underscore, the version name 1.1 and .apk.
        assertEquals("com.sylavio.dayli_1.1.apk", apk.getName());
        // An apk is a zip archive, so finding AndroidManifest.xml as its first entry shows the
        // saved bytes are the package itself.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void settingsOfferDownloadsTheApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A file left over from the other test is removed so that this offer also has to download.
        ApkDownloader.getApkFile(new UpdateInfo(2, "1.1", null, null, "n")).delete();
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.setting_update).performClick();
        // The settings screen offers the update in a standard AlertDialog whose message names the
        // new version.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(offer).getMessage().toString().contains("1.1"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Intent[] install = new Intent[1];
        idleUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals("com.sylavio.dayli_1.1.apk", new File(install[0].getData().getPath()).getName());
        // A non-empty file shows that the download wrote data before the installer was started.
        assertTrue(new File(install[0].getData().getPath()).length() > 0);
    }

    @Test
    public void failedForcedDownloadClosesItsProgressDialog() throws Exception {
        // The settings activity serves only as the host context for the downloader's dialogs.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // nothing listens on port 1, so the download fails as on a lost network
        new ApkDownloader(setting, new UpdateInfo(2, "1.1", "http://127.0.0.1:1/dayli_1.1.apk", null, "y")).show();
        // show puts up a progress dialog at once, before the download has any result.
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());
        // The connection failure is reported asynchronously, so the test waits for the dialog to
        // close.
        idleUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
    }
}
