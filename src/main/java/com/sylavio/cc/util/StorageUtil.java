/*
 * Resolves directories and file paths for caches, downloads and installer APKs, creating
 * directories on demand. getCachePath prefers a package-named folder on external storage when it
 * is mounted and write permission is held, and otherwise falls back to the app's internal cache.
 * getSdCardPath and getExternalCachePath instead report an unusable card by throwing
 * ToastException with a message. Returned directory paths end with a separator, so callers can
 * append file names directly.
 */
package com.sylavio.cc.util;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.sylavio.cc.MyApp;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StorageUtil {



    public static String getCachePath(String childName) {
        String externalStorageDir = null;

        // Example: childName "img" gives <external root>/<package name>/img/, or <internal
        // cache>/img/ on fallback.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) && hasStoragePermission(MyApp.getContext())) {
            externalStorageDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + MyApp.getContext().getPackageName() + File.separator;
            // The analytics event is sent each time the external branch is chosen, before it is
            // known whether the folder can be created.
            MobclickAgent.onEvent(MyApp.getContext(), "26getExternalCacheDirNum");
            if(!ensureDirExists(externalStorageDir)){
                // If the package folder cannot be created, the internal cache is used instead.
                externalStorageDir = MyApp.getContext().getCacheDir().getAbsolutePath() + File.separator;
            }

        } else {
            externalStorageDir =MyApp.getContext().getCacheDir().getAbsolutePath() + File.separator;
        }

        String cachePath = externalStorageDir + childName + File.separator;

        ensureDirExists(cachePath);

        return cachePath;
    }


    /**
     * 确保文件目录存在
     *
     * @param path
     * @return
     */
    public static boolean ensureDirExists(String path) {
        File dir = new File(path);
        // True if the path already exists, or if mkdirs created it together with any missing
        // parents.
        return dir.exists() || dir.mkdirs();
    }


    /**
     * 获取外部缓存文件夹的路径
     *
     * @param director
     * @return
     * @throws ToastException
     */
    public static String getExternalCachePath(String director)
            throws ToastException {
        // Without an app-specific external cache directory, the storage root is the base; the
        // mount state is checked only after the directory exists or has been made.
        File base = MyApp.getContext().getExternalCacheDir();
        if (base == null) {
            base = Environment.getExternalStorageDirectory();
        }

        File dir = new File(base, director);
        if (dir.exists() || dir.mkdirs()) {
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                return dir.getAbsolutePath() + File.separator;
            } else {
                throw new ToastException("无法访问存储卡");
            }

        } else {
            throw new ToastException("无法访问存储卡");
        }

    }

    /**
     * 返回SDcard上某文件夹的路径,在没有SDCard时返回Toast信息并抛出异常
     *
     * @param director
     * @return
     * @throws ToastException
     */
    public static String getSdCardPath(String director) throws ToastException {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + director
                    + File.separator;

            if (!ensureDirExists(path)) {
                throw new ToastException("创建文件失败");
            } else {
                return path;
            }

        } else {
            throw new ToastException("找不到SD卡");
        }
    }


    public static String getImageCacheDir(Context context) {
        // Delegates with no extension, so the result is a timestamp-named path inside the cache
        // directory.
        return buildTimestampedPath(context, null);
    }

    /**
     * 创建文件的绝对路径
     *
     * @param context
     * @param extension
     * @return
     */
    public static String buildTimestampedPath(Context context, String extension) {
        File dirFile = StorageUtils.getCacheDirectory(context);
        if (dirFile == null) {
            return null;
        }

        String dirPath = dirFile.getAbsolutePath();

        // The name is a 14-digit value with one-second resolution, so two calls within the same
        // second return the same path.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

        return dirPath + File.separator + formatter.format(new Date()) + (extension == null ? "" : extension);
    }


    public static Uri parseFileUri(String file) {
        Uri fileUri;
        if (file.startsWith("file:")) {
            fileUri = Uri.parse(file);
        } else {
            fileUri = Uri.parse("file://" + file);
        }
        return fileUri;
    }


    public static String getInstallApkPath(String versionName)
            throws ToastException {

        // Example: version "2.1" gives <storage root>/allfree/install_2.1.apk; it throws
        // ToastException when no card is mounted or the folder cannot be made.
        return getSdCardPath("allfree") + getInstallApkName(versionName);
    }

    public static String getInstallApkName(String versionName) {
        return "install_" + versionName + ".apk";
    }

    private static boolean hasStoragePermission(Context context) {
        // On Android versions with runtime permissions this reflects the user's grant, so it can
        // be false even when the manifest declares the permission.
        return PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(WRITE_EXTERNAL_STORAGE);
    }


}
