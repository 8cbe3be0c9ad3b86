/*
 * Shows and edits the signed-in user's profile: avatar, uid, nickname and gender, all read from
 * ApiClient.currentUser. Nickname and gender edits go through dialogs that store the new value in
 * name_value or gender_value. They then start a ProfileSaveTask with action 3, which sends both
 * values together and redraws the screen from currentUser. An avatar change runs the camera or the
 * album, then a 180x180 crop. The crop's result starts an AvatarUploadTask with action 1, which
 * compresses and uploads the photo kept by PhotoFileUtil. Camera permission is asked for directly
 * or through the app's system settings page, and it is checked again when the user returns.
 */
package com.sylavio.cc.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.dialog.ProgressDialog;
import com.sylavio.cc.util.BitmapUtil;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.ImageEncoder;
import com.sylavio.cc.util.ImageLoaderUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.PhotoFileUtil;
import com.sylavio.cc.util.RegexInputFilters;
import com.sylavio.cc.util.ToastException;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 我的资料页
 */
public class ProfileActivity extends MyBasicActivity implements View.OnClickListener {
    /**
     * Only index 0 is ever read, and its grant state is checked again at each point before the
     * camera opens.
     */
    public static final String[] MUSTPERMISSION = {Manifest.permission.CAMERA};//必须的权限,先后顺序相关

    /**
     * Request codes that onActivityResult uses to tell the return from the settings screen apart
     * from the photo results; a PHOTO_CROP result is what starts the avatar upload.
     */
    public static final int TAKE_PHOTO_PERMISSION = 0x1;
    public static final int PHOTO_CROP            = 0xf11;
    public static final int FROM_ALBUM            = 0xfff;
    public static final int CAMERA_CAPTURE        = 0xf00;

    private RoundedImageView avatar;
    private TextView uid, name, gender;
    /**
     * Pending values sent by ProfileSaveTask. Both start from currentUser, so changing one field
     * resends the other unchanged; gender holds "1" or "2", the codes setProfile decodes.
     */
    private String name_value   = null;
    private String gender_value = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a signed-in user the activity closes before the layout is set, so the view
        // fields stay null.
        if (ApiClient.currentUser == null) {
            finish();
        } else {
            setContentView(R.layout.activity_profile);
            setTitle("我的资料");

            name_value = ApiClient.currentUser.nickname;
            gender_value = ApiClient.currentUser.gender;
            findViewById(R.id.avatar_view).setOnClickListener(this);
            avatar = (RoundedImageView) findViewById(R.id.avatar);
            uid = (TextView) findViewById(R.id.uid);
            name = (TextView) findViewById(R.id.name);
            findViewById(R.id.name_view).setOnClickListener(this);
            gender = (TextView) findViewById(R.id.gender);
            findViewById(R.id.gender_view).setOnClickListener(this);


            setProfile();
        }
    }

    /**
     * Redraws all four views from currentUser rather than from the pending fields, so after a save
     * the screen shows whatever currentUser holds. Gender "1" shows 男, "2" shows 女, and anything
     * else shows 未填. Calling equals on the literal means a null gender reaches 未填 instead of
     * throwing.
     */
    private void setProfile() {
        // Skipped once the activity is finishing, for example when a save task completes after the
        // user has left the screen.
        if (!isFinishing()) {
            ImageLoader.getInstance().displayImage(ApiClient.currentUser.avatar, avatar, ImageLoaderUtils.createDisplayOptions(R.mipmap.user_alt, false));
            uid.setText(ApiClient.currentUser.uid);
            name.setText(ApiClient.currentUser.nickname);

            if ("1".equals(ApiClient.currentUser.gender)) {
                gender.setText("男");
            } else if ("2".equals(ApiClient.currentUser.gender)) {
                gender.setText("女");
            } else {
                gender.setText("未填");
            }
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // Reports the click to the analytics agent before handling it.
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.name_view: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("修改昵称");

                final EditText editText = new EditText(this);

                // 构建字符编码 输入过滤器
                // 禁用emoj表情输入
                int osVersion = Build.VERSION.SDK_INT;
                // On API 23 (M) and above, the input also rejects characters in the listed ranges.
                // Older versions only reject "="; which characters are actually dropped follows
                // RegexInputFilters.
                if (Build.VERSION_CODES.M <= osVersion) {
                    editText.setFilters(new InputFilter[]{RegexInputFilters.regexInputFilter("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\u2600-\u27FF]"),
                            RegexInputFilters.regexInputFilter("[=]+")});
                } else {
                    editText.setFilters(new InputFilter[]{RegexInputFilters.regexInputFilter("[=]+")});
                }


                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        // An empty nickname only shows a toast, and the dialog still closes, so
                        // the user must open it again. A non-empty name is displayed before the
                        // server answers; the task's setProfile call later redraws it from
                        // currentUser.
                        if (editText.length() > 0) {
                            name_value = editText.getText().toString();
                            name.setText(name_value);
                            // THREAD_POOL_EXECUTOR lets the save run in parallel instead of
                            // queuing behind other AsyncTasks on the serial default executor; the
                            // argument 3 selects the profile update.
                            new ProfileSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
                        } else {
                            ToastUtils.showToastAtCenter("请输入昵称");
                        }
                    }
                });

                builder.setNegativeButton("取消", null);
                AlertDialog dlg = builder.create();
                // The four numbers are the spacing left, top, right and bottom around the
                // EditText, in pixels.
                dlg.setView(editText, 20, 40, 20, 0);
                if (!(dlg instanceof AlertDialog)) {
                    dlg.show();
                } else {
                    VdsAgent.showDialog((AlertDialog) dlg);
                }
                break;
            }
            case R.id.avatar_view:
                pictureSelect();
                break;
            case R.id.gender_view:
                genderSelect();
                break;
        }
    }

    /**
     * Single-choice list from R.array.gender; picking an item saves at once, with no confirm step.
     */
    private void genderSelect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.gender, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                // The stored code is the item position plus one: item 0 stores "1" and shows 男,
                // and item 1 stores "2" and shows 女, matching what setProfile decodes.
                gender_value = (which + 1) + "";
                if (which == 0)
                    gender.setText("男");
                else
                    gender.setText("女");

                // The nickname is resent too, since action 3 always sends both pending values.
                new ProfileSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 3);
            }
        });
        builder.setTitle("选择性别");
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) builder);
        }
    }

    /**
     * 选择照片
     */
    private void pictureSelect() {
        // Item 0 takes a photo and any other item picks from the gallery; both paths end in a
        // 180x180 crop handled in onActivityResult.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(R.array.album, new DialogInterface.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(DialogInterface dialog, int which) {
                VdsAgent.onClick(this, dialog, which);
                if (which == 0) {
                    // Without camera permission the request or settings path is taken, and
                    // openCamera runs later from onRequestPermissionsResult or onActivityResult
                    // once the grant is confirmed.
                    if (ContextCompat.checkSelfPermission(ProfileActivity.this, MUSTPERMISSION[0]) != PackageManager.PERMISSION_GRANTED) {
                        showPermissioinDialog();
                    } else {
                        openCamera();
                    }
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // resolveActivity returns null when no installed app handles the intent, so in
                    // that case a toast is shown instead of starting one.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(intent, FROM_ALBUM);
                    } else {
                        ToastUtils.showToastAtCenter("找不到相册程序");
                    }
                }
            }
        });
        builder.setTitle("添加照片");
        if (!(builder instanceof AlertDialog.Builder)) {
            builder.show();
        } else {
            VdsAgent.showAlertDialogBuilder((AlertDialog.Builder) builder);
        }
    }

    /**
     * 显示必须授予的权限对话框（当用户拒绝授予时）
     */
    private void showPermissioinDialog() {
        // When the system allows a rationale, the permission is asked for again with request code
        // 0. Otherwise a dialog explains the need and sends the user to this app's details page in
        // system settings; the return from that page arrives as TAKE_PHOTO_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, MUSTPERMISSION[0])) {
            ActivityCompat.requestPermissions(this, MUSTPERMISSION, 0);
        } else {
            String app_an = "";// app显示的名称
            // The display name chosen here by PackageUtils.isDayliApp() is used in both the
            // message and the settings path text.
            if (PackageUtils.isDayliApp())
                app_an = "全民免费";
            else
                app_an = "省钱日报";
            String settingsPath = "\n设置路径:设置-->应用-->" + app_an + "-->权限-->相机";
            DialogUtil.showDialog(ProfileActivity.this, 0, "拍照",
                    "尊敬的" + app_an + "用户,拍照功能需要获取相机权限" + settingsPath, "去打开", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(DialogInterface dialog, int which) {
                            VdsAgent.onClick(this, dialog, which);
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            // The package: URI selects this app's own details page.
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivityForResult(intent, TAKE_PHOTO_PERMISSION);
                        }
                    }
            );
        }
    }


    /**
     * 用户希望赋予我们访问相机的权限，或拒绝
     *
     * @param requestCode  用来标记请求的权限
     * @param permissions  请求的权限数组
     * @param grantResults 结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only code 0, used by showPermissioinDialog, is handled. The current permission state is
        // read again instead of grantResults, and a denial does nothing.
        switch (requestCode) {
            case 0:
                if (ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
                break;
        }
    }

    /**
     * Tells the camera app to write the full-size picture to PhotoFileUtil's photo URI, which the
     * crop step then reads. If that URI can't be produced, its ToastException message is shown and
     * no camera starts.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoFileUtil.getPhotoUri());
        } catch (ToastException e) {
            ToastUtils.showToastAtCenter(e.getMessage());
            return;
        }
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, CAMERA_CAPTURE);
        } else {
            ToastUtils.showToastAtCenter("找不到相机程序");
        }
    }

    /**
     * Reads a whole bitmap through the content resolver. A missing file becomes a ToastException
     * so callers show a single toast, and the stream is closed on every path, ignoring close
     * errors. decodeStream returns null for data it can't decode.
     */
    private Bitmap decodeUri(Uri selectedImage) throws ToastException {
        InputStream imageStream = null;
        try {
            imageStream = getContentResolver().openInputStream(selectedImage);
        } catch (FileNotFoundException e) {
            throw new ToastException("找不到文件");
        }
        try {
            return BitmapFactory.decodeStream(imageStream);
        } finally {
            if (imageStream != null) {
                try {
                    imageStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checked before resultCode because the return from the settings screen is judged only by
        // the permission's current state.
        if (requestCode == TAKE_PHOTO_PERMISSION) {
            if (ContextCompat.checkSelfPermission(this, MUSTPERMISSION[0]) == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        } else if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CAMERA_CAPTURE:
                    try {
                        // The camera output is cropped from the same URI it was written to.
                        PhotoFileUtil.cropPhoto(ProfileActivity.this, PhotoFileUtil.getPhotoUri(), 180, 180);
                    } catch (ToastException e) {
                        ToastUtils.showToastAtCenter(e.getMessage());
                    }
                    break;
                case FROM_ALBUM:
                    // A cancelled or empty pick leaves data null, and nothing happens.
                    if (data != null) {
                        PhotoFileUtil.cropPhoto(this, data.getData(), 180, 180);
                    }
                    break;
                case PHOTO_CROP:
                    // Camera and album paths both arrive here after cropping. The upload task then
                    // reads the image from PhotoFileUtil.getPhotoPath(), whichever source was
                    // used.
                    AvatarUploadTask task = new AvatarUploadTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
                    break;
            }
        }
    }


    /**
     * 资料保存Task
     */
    private class ProfileSaveTask extends AsyncTask<Integer, Void, Boolean> {
        // 1:上传头像 2、4:绑定 3:保存资料
        private int    action       = 1;
        /**
         * Message from the last failure, shown by onResult; it stays empty while every step
         * succeeds.
         */
        private String errorMessage = "";

        /**
         * Runs on the background thread. params[0] chooses the work and is kept in action so that
         * onResult, on the UI thread, knows which result it is handling. Action 3 sends name_value
         * and gender_value. Action 1 loads the saved photo, recompresses it as JPEG at quality 80,
         * encodes the bytes with ImageEncoder and uploads them. Any other action does no work and
         * reports true.
         */
        protected Boolean runAction(Integer... params) {
            action = params[0];
            switch (action) {
                case 3: {
                    try {
                        ApiClient.updateProfile(name_value, gender_value);
                    } catch (ToastException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                }
                case 1: {
                    try {
                        Bitmap bitmap = BitmapUtil.decodeBitmap(PhotoFileUtil.getPhotoPath());
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        byte[] data = baos.toByteArray();
                        // The bitmap is recycled as soon as its bytes are copied out, so its pixel
                        // memory is freed before the upload.
                        BitmapUtil.recycle(bitmap);

                        ApiClient.updateAvatar(new ImageEncoder().encode(data));
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorMessage = e.getMessage();
                        return false;
                    }
                    break;
                }
            }

            return true;
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            return runAction(params);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            onResult(success);
        }

        /**
         * Shared UI-thread handler, kept separate so AvatarUploadTask can wrap it. Action 3 always
         * redraws the profile and shows the error first on failure. Action 1 shows the new avatar
         * on success. Actions 2 and 4 toast success and redraw.
         */
        protected void onResult(Boolean success) {
            super.onPostExecute(success);
            switch (action) {
                case 3: {
                    if (!success) {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    setProfile();
                    break;
                }
                case 1: {
                    if (success) {
                        try {
                            // The local cropped file is shown instead of reloading the avatar from
                            // currentUser, so the new picture appears at once.
                            avatar.setImageBitmap(decodeUri(PhotoFileUtil.getPhotoUri()));
                        } catch (ToastException e) {
                            ToastUtils.showToastAtCenter(e.getMessage());
                        }
                    } else {
                        ToastUtils.showToastAtCenter(errorMessage);
                    }
                    break;
                }
                case 2:
                case 4: {
                    if (success) {
                        ToastUtils.showToastAtCenter("绑定成功");
                        setProfile();
                    } else
                        ToastUtils.showToastAtCenter(errorMessage);
                    break;
                }
            }
        }
    }

    /**
     * Same work as the parent, with a blocking progress dialog from onPreExecute until onResult;
     * onActivityResult creates it only for action 1.
     */
    private class AvatarUploadTask extends ProfileSaveTask {
        ProgressDialog progressDialog;

        @Override
        protected void onPostExecute(Boolean success) {
            onResult(success);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is skipped if the activity is already finishing.
            if (!isFinishing()) {
                progressDialog = ProgressDialog.show(ProfileActivity.this, "", "", true, null, getResources().getColor(R.color.appbg));
            }
        }

        @Override
        protected void onResult(Boolean success) {
            // The dialog is dismissed before the shared result handling, so the toasts and the new
            // avatar appear after the spinner is gone.
            if (!isFinishing())
                progressDialog.dismiss();

            super.onResult(success);
        }
    }
}
