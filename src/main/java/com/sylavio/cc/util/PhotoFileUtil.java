package com.sylavio.cc.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.sylavio.cc.activity.ProfileActivity;

/**
 * The one photo file the avatar flow works on: the camera writes it, the crop overwrites it and
 * the upload reads it.
 */
public class PhotoFileUtil {

    private static final String PHOTO_NAME = "avatar.jpg";

    public static String getPhotoPath() throws ToastException {
        return StorageUtil.getExternalCachePath("photo") + PHOTO_NAME;
    }

    public static Uri getPhotoUri() throws ToastException {
        return StorageUtil.parseFileUri(getPhotoPath());
    }

    /**
     * Opens the system crop screen on source, square, scaled to width x height and saved to the
     * photo file. The result comes back to the activity as ProfileActivity.PHOTO_CROP.
     */
    public static void cropPhoto(Activity activity, Uri source, int width, int height) {
        Uri output;
        try {
            output = getPhotoUri();
        } catch (ToastException e) {
            ToastUtils.showToastAtCenter(e.getMessage());
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, ProfileActivity.PHOTO_CROP);
        } else {
            ToastUtils.showToastAtCenter("找不到裁剪图片的程序");
        }
    }
}
