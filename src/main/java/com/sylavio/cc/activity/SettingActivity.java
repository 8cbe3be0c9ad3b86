/*
 * Settings screen that shows the cache size and app version, toggles push delivery, clears caches,
 * checks for updates and logs out. onCreate binds the rows and starts a CacheTask that measures
 * the cache; the clear row starts one that clears it. Both run in the background and report
 * through showSize, which prints a measured size or, after a clear, measures again on the main
 * thread through compute. totalSize and clearCache cover the same three places: the app cache
 * directory, the image loader's disk cache when it lies outside that directory, and a
 * package-named folder on mounted external storage.
 */
package com.sylavio.cc.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.sylavio.cc.MyApp;
import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.provider.update.UpdateChecker;
import com.sylavio.cc.util.DialogUtil;
import com.sylavio.cc.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class SettingActivity extends MyBasicActivity implements View.OnClickListener {

    TextView size, version, push_switch;
    View logout, setting_update, setting_remove;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        setTitle("设置");
        logout = findViewById(R.id.logout);
        // The logout row is hidden while ApiClient.accessToken is null, but it still gets the
        // listener.
        if (ApiClient.accessToken == null)
            logout.setVisibility(View.GONE);
        logout.setOnClickListener(this);
        setting_update = findViewById(R.id.setting_update);
        setting_update.setOnClickListener(this);
        // The update row is hidden while the reviewing_119 preference is true; it defaults to
        // false.
        if (ConfigValues.getPrefs().getBoolean("reviewing_119", false)) {
            setting_update.setVisibility(View.GONE);
        }
        push_switch = (TextView) findViewById(R.id.push_switch);
        setting_remove = findViewById(R.id.setting_remove);
        setting_remove.setOnClickListener(this);

        size = (TextView) findViewById(R.id.size);
        version = (TextView) findViewById(R.id.version);
        version.setText("当前版本V" + ConfigValues.getAppVersion());
        findViewById(R.id.setting_push).setOnClickListener(this);

        new CacheTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
        // The label follows the push preference, which counts as on when it was never set.
        push_switch.setText(ConfigValues.getPrefs().getBoolean("push", true) ? "已开启" : "已关闭");
    }

    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.setting_update:
                UpdateChecker.checkUpdate(this, true);
                break;
            case R.id.setting_push:
                CloudPushService pushService = PushServiceFactory.getCloudPushService();
                if (pushService != null) {
                    // 设置为勿打扰模式
                    if (ConfigValues.getPrefs().getBoolean("push", true)) {
                        // Push is turned off through do-not-disturb with 0, 0, 23, 59. The
                        // preference and label change only in onSuccess, so a failed call leaves
                        // both as they were.
                        pushService.setDoNotDisturb(0, 0, 23, 59, new CommonCallback() {
                            @Override
                            public void onSuccess(String s) {
                                push_switch.setText(R.string.push_power_off);
                                ConfigValues.getPrefs().edit().putBoolean("push", false).apply();
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                ToastUtils.showToastAtCenter("设置失败");
                            }
                        });
                    } else {
                        // Turning push back on waits for no callback: the label and preference
                        // flip right after the request.
                        pushService.closeDoNotDisturbMode();
                        push_switch.setText(R.string.push_power_on);
                        ConfigValues.getPrefs().edit().putBoolean("push", true).apply();
                    }
                } else {
                    ToastUtils.showToastAtCenter("设置失败,请稍后再试");
                }
                break;
            case R.id.setting_remove:
                // Memory is cleared here on the main thread; the disk cache is cleared in the
                // task's background work.
                Glide.get(this).clearMemory();
                new CacheTask(SettingActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                break;
            case R.id.logout:
                DialogUtil.showConfirmDialog(this, "确定要退出吗？", null, new DialogInterface.OnClickListener() {
                    @Instrumented
                    public void onClick(DialogInterface dialog, int which) {
                        VdsAgent.onClick(this, dialog, which);
                        MyApp.Logout(SettingActivity.this);
                    }
                });
                break;

        }

    }

    /**
     * Sums bytes across the cache locations. The image loader directory is added only when it is
     * not under the app cache path, so a nested cache is not counted twice. If getCacheDir gives
     * null, path stays null and that directory is skipped as well.
     */
    private long totalSize() {
        long dirsize = 0l;
        String path = null;
        File cacheDir = MyApp.getContext().getCacheDir();
        if (cacheDir != null) {
            path = cacheDir.getAbsolutePath();
            dirsize = dirSize(new File(path));
        }

        if (ImageLoader.getInstance().getDiskCache() != null) {
            //处理特殊情况
            if (path != null && !ImageLoader.getInstance().getDiskCache().getDirectory().getAbsolutePath().startsWith(path))
                dirsize += dirSize(ImageLoader.getInstance().getDiskCache().getDirectory());
        }
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // The external folder is the storage root, a separator, the package name and a
            // trailing separator.
            String cache = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApp.getContext().getPackageName() + File.separator;
            dirsize += dirSize(new File(cache));
        }

        return dirsize;
    }

    /**
     * Adds file lengths recursively. A missing directory, or one whose listing is null, counts as
     * 0; directory entries themselves add nothing.
     */
    private long dirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0l;
        }

        long result = 0;
        File[] fileList = dir.listFiles();
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    result += dirSize(fileList[i]);
                } else {
                    result += fileList[i].length();
                }
            }
        }
        return result;
    }

    public void clearCache() {
        // Only files last modified more than 10 ms before this call are deleted. For example, with
        // now = 1,000,000 ms, a file stamped 999,995 is kept and one stamped 999,980 is removed.
        long pastDate = System.currentTimeMillis() - 10;
        //内置sd卡
        String path = MyApp.getContext().getCacheDir().getAbsolutePath();
        File dir = new File(path);
        if (dir.exists()) {
            deleteDirectory(dir, pastDate);
        }

        if (ImageLoader.getInstance().getDiskCache() != null) {
            dir = ImageLoader.getInstance().getDiskCache().getDirectory();
            if (dir != null && dir.exists() && !dir.isFile())
                if (!dir.getAbsolutePath().startsWith(path)) {
                    deleteDirectory(dir, pastDate);
                }
        }
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String cache = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + MyApp.getContext().getPackageName() + File.separator;
            dir = new File(cache);
            if (dir.exists()) {
                deleteDirectory(dir, pastDate);
            }
        }
    }

    //delete inner files older than pastDate, then the dir
    private boolean deleteDirectory(File dir, long pastDate) {
        if (dir.exists()) {
            File[] files = dir.listFiles();
            // A null listing returns true without trying to delete dir itself.
            if (files == null)
                return true;
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    // Subdirectories are emptied first; their own delete results are ignored.
                    deleteDirectory(files[i], pastDate);
                } else {
                    if (files[i].lastModified() < pastDate)
                        files[i].delete();
                }
            }
        }
        // File.delete fails on a non-empty directory, so this returns false whenever a recent file
        // was kept anywhere below, and also when dir does not exist.
        return dir.delete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // CallbackContext gets the result for the auth flow. A NullPointerException it throws
            // is swallowed so this screen carries on.
            CallbackContext.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException e) {
            // ignored
        }
    }

    /**
     * Measures the cache with true and clears it with false; only a clear empties Glide's disk
     * cache.
     */
    private class CacheTask extends AsyncTask<Boolean, Void, Long> {

        /**
         * Used only to reach Glide for the disk clear.
         */
        private final Context context;

        public CacheTask(Context context) {
            this.context = context;
        }

        @Override
        protected Long doInBackground(Boolean... params) {
            return clearOrMeasure(params);
        }

        @Override
        protected void onPostExecute(Long res) {
            showSize(res);
        }

        protected Long clearOrMeasure(Boolean... params) {
            if (params[0]) {
                // Bytes to KB. For example, 5,242,880 bytes gives 5120, which is shown as "5MB".
                return totalSize() / 1024L;
            } else {
                // Glide requires clearDiskCache to run off the main thread, which is why it sits
                // in this background branch. The -1 result marks a clear rather than a size.
                Glide.get(context).clearDiskCache();
                clearCache();
                return -1L;
            }
        }

        protected void showSize(Long res) {
            super.onPostExecute(res);
            if (res != -1L) {
                // Sizes above 1024 KB are shown in whole MB by integer division, for example 3000
                // KB gives "2MB". Exactly 1024 stays "1024KB".
                if (res > 1024) {
                    size.setText(res / 1024 + "MB");
                } else {
                    size.setText(res + "KB");
                }
            } else {
                // After a clear, the remaining size is measured again, this time on the main
                // thread.
                compute();
            }
        }
    }

    /**
     * Uses the same KB/MB rule as showSize but measures synchronously. For example, 1,572,864
     * bytes is 1536 KB and prints "1MB".
     */
    private void compute() {
        String sizeValue;
        long sizenum = totalSize() / 1024L;
        if (sizenum > 1024) {
            sizenum = sizenum / 1024;
            sizeValue = sizenum + "MB";
        } else {
            sizeValue = sizenum + "KB";
        }
        size.setText(sizeValue);
    }
}
