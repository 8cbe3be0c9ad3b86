/*
 * Checks the profile screen against the profile returned by my/profile. Nickname and gender are
 * edited through dialogs, and the changes appear on the server and on a reopened screen. A cropped
 * photo result uploads a new avatar. Each test logs in first through signIn. open() builds the
 * activity with the flag its caller sets, text() reads a TextView, and editTextIn() walks a view
 * tree to reach the dialog's input without knowing its id.
 */
package com.sylavio.cc.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.AppTestBase;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.ProfileActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.util.PhotoFileUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The profile screen, opened as the mine tab opens it, against the backend stand-in. */
public class ProfileActivityTest extends AppTestBase {

    @Before
    public void signIn() throws Exception {
        ApiClient.login("13800000000", "123456");
    }

    private static ProfileActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    private static JSONObject serverProfile() throws Exception {
        return ApiClient.requestJsonObject(null, "my/profile");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the view itself if it is an EditText, else the first EditText found depth-first
     * among children in order, or null if there is none. For a view that is not a ViewGroup, the
     * loop ends at once.
     */
    private static EditText editTextIn(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editTextIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void nicknameAndGenderReachTheServerAndShowOnReturn() throws Exception {
        ProfileActivity activity = open();
        activity.findViewById(R.id.name_view).performClick();
        AlertDialog nameDialog = ShadowAlertDialog.getLatestAlertDialog();
        editTextIn(nameDialog.getWindow().getDecorView()).setText("新昵称");
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waits until the server profile reports the new nickname.
        idleUntil(() -> "新昵称".equals(serverProfile().optString("nickname")));

        activity.findViewById(R.id.gender_view).performClick();
        // Item 1 of the gender list must reach the server as "2" and be shown as "女" below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil(() -> "2".equals(serverProfile().optString("gender")));
        // The nickname must still be there after the gender update.
        assertEquals("新昵称", serverProfile().getString("nickname"));

        // A fresh activity must show the saved values and the server's uid.
        ProfileActivity again = open();
        assertEquals("新昵称", text(again, R.id.name));
        assertEquals("女", text(again, R.id.gender));
        assertEquals(serverProfile().getString("uid"), text(again, R.id.uid));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the start command's mode, where BitmapFactory reads files natively
    public void croppedPhotoIsUploadedAsTheAvatar() throws Exception {
        // Marks external storage mounted before the photo file is written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The avatar before the upload, compared afterwards to detect a change.
        String before = serverProfile().optString("avatar");
        ProfileActivity activity = open();
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        // Writes a 20x20 JPEG at PhotoFileUtil.getPhotoPath(), the path the crop result is handled
        // with here.
        try (FileOutputStream out = new FileOutputStream(new File(PhotoFileUtil.getPhotoPath()))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivers PHOTO_CROP with RESULT_OK and no data, as a finished crop would.
        shadowOf(activity).callOnActivityResult(ProfileActivity.PHOTO_CROP, Activity.RESULT_OK, null);
        idleUntil(() -> !before.equals(serverProfile().optString("avatar")));
        assertNotEquals(before, serverProfile().optString("avatar"));
        // The signed-in user's avatar must match the server's new value.
        assertEquals(serverProfile().getString("avatar"), ApiClient.currentUser.avatar);
    }
}
