/*
 * Checks the update download path. DownloadService reads a "url" extra, queues a request with the
 * system DownloadManager, and on the download-complete broadcast starts a package-installer
 * activity for the file. The second test checks that a DownloadApkContentProvider row can be
 * updated through the item URI that insert returns.
 */
package com.sylavio.cc.background;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.provider.DownloadApkContentProvider;
import com.sylavio.cc.provider.DownloadService;
import com.sylavio.cc.provider.ProviderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

/** The download service hands the package to the system's download manager, then to the installer. */
public class DownloadServiceTest extends AppTestBase {

    @Test
    public void enqueuesThePackageAndOpensTheInstallerWhenItIsDone() {
        // The package URL is derived from the server's API base by swapping its api14/ segment for
        // the apk path.
        String url = server.baseUrl().replace("api14/", "apk/dayli_1.1.apk");
        // Calling create and then startCommand drives onCreate and onStartCommand, which is where
        // the request gets queued.
        DownloadService service = Robolectric.buildService(DownloadService.class,
                new Intent().putExtra("url", url)).create().startCommand(0, 1).get();

        DownloadManager manager = (DownloadManager) service.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric's shadow records queued requests in order, so index 0 is the first request
        // this service made.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(manager).getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("省钱日报更新", request.getTitle().toString());

        service.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // installer start can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(service.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer is opened on the downloaded file, whose last path segment keeps the apk
        // name from the URL.
        assertEquals("dayli_1.1.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void aRecordedDownloadIsUpdatedThroughItsOwnUri() {
        // The provider is registered under its authority by hand so that the resolver can reach it
        // in the test.
        Robolectric.setupContentProvider(DownloadApkContentProvider.class, "app.downloadapk.com.sylavio.dayli");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("downurl", "http://apk.example/a.apk");
        Uri item = resolver.insert(Uri.parse("content://" + ProviderInfo.authority + "/apks"), values);
        ContentValues update = new ContentValues();
        update.put("downloadid", "7");
        // Updating through the returned item URI must touch exactly one row, the one just
        // inserted.
        assertEquals(1, resolver.update(item, update, null, null));
    }
}
