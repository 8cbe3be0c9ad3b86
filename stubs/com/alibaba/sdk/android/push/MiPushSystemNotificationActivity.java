// Stand-in for the Alibaba push activity that a system-channel notification opens. No system
// push channel exists here; when started with the extras "title", "summary" and a Bundle
// "extras", it hands them to onMiPushSysNoticeOpened.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MiPushSystemNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getBundleExtra("extras");
        if (extras != null) {
            Map<String, String> map = new HashMap<>();
            for (String key : extras.keySet()) {
                map.put(key, String.valueOf(extras.get(key)));
            }
            onMiPushSysNoticeOpened(intent.getStringExtra("title"), intent.getStringExtra("summary"), map);
        }
    }

    protected void onMiPushSysNoticeOpened(String title, String summary, Map<String, String> extras) {
    }
}
