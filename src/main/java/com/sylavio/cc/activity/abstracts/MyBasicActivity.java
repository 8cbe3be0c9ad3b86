/*
 * Shows a timed promotional splash image over each activity built on this class whenever
 * LaunchTimer reports that a refresh is due. onStart calls launch, which picks a random entry from
 * the "launch_list_json" preference. If that entry's image file is cached locally, launch adds a
 * full-screen view through the WindowManager with a countdown. onPause records the launch time,
 * onStop removes the overlay, and isSplashing reports whether it is present.
 */
package com.sylavio.cc.activity.abstracts;

import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.api.LaunchTimer;
import com.sylavio.cc.hub.ActionClickListener;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MyBasicActivity extends BaseActionBarActivity {
    private View splashView;

    public MyBasicActivity() {
        splashView = null;
    }

    @Override
    protected void onStart() {
        // Any exception from launch, such as malformed JSON, is caught and dropped so
        // super.onStart still runs.
        if (LaunchTimer.isRefreshDue())
            try {
                launch();
            } catch (Exception e) {
            }
        super.onStart();
    }

    public boolean isSplashing() {
        return splashView != null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        LaunchTimer.saveLaunchTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeSplashView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void removeSplashView() {
        // The field is cleared only after the view has actually been removed from the window.
        if (splashView != null && splashView.getParent() != null) {
            getWindowManager().removeView(splashView);
            splashView = null;
        }
    }

    private void launch() throws Exception {
        String oss_list = ConfigValues.getPrefs().getString("launch_list_json", null);
        if (TextUtils.isEmpty(oss_list))
            return;
        JSONArray list = new JSONArray(oss_list);
        if (list.length() == 0)
            return;
        int i = new Random().nextInt(list.length());
        JSONObject item = list.optJSONObject(i);
        String pic = item.optString("pic", null);
        if (TextUtils.isEmpty(pic))
            return;
        String splashViewPath = CommerceHelper.buildLaunchKey(pic);
        File splashViewFile = new File(splashViewPath);
        // Missing or small files (2048 bytes or less) are not shown; the picture key is passed to
        // CommerceHelper.reportLaunch instead.
        if (!splashViewFile.exists() || splashViewFile.length() <= 2048) {
            CommerceHelper.reportLaunch(pic);
            return;
        }
        splashView = getLayoutInflater().inflate(R.layout.splash_layout, null);
        ImageView imageView = (ImageView) splashView.findViewById(R.id.splashView);
        imageView.setTag(item);
        imageView.setImageBitmap(BitmapFactory.decodeFile(splashViewPath));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lp.format = 1;
        // -1 is MATCH_PARENT, so the overlay covers the whole window.
        lp.height = -1;
        lp.width = -1;
        getWindowManager().addView(splashView, lp);
        imageView.setOnClickListener(new ActionClickListener("26sflash_click"));
        // 倒计时秒数存放在splashView的tag中
        splashView.setTag(Integer.valueOf(4));
        splashView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (splashView != null) {
                    TextView textView = (TextView) splashView.findViewById(R.id.remain_time);
                    int i = (Integer) splashView.getTag();
                    if (i > 1) {
                        textView.setText(Integer.toString(i - 1) + "s");
                        splashView.setTag(i - 1);
                        splashView.postDelayed(this, 1000L);
                        return;
                    }
                }
                removeSplashView();
            }
        }, 0L);
        splashView.findViewById(R.id.jump_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View view) {
                VdsAgent.onClick(this, view);
                // The skip button removes the overlay early; a pending countdown run then finds
                // splashView null and only calls removeSplashView, which does nothing once the
                // field is null.
                removeSplashView();
            }
        });
    }
}
