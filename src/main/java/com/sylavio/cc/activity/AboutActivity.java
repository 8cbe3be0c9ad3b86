/*
 * Shows the app's about screen: a version title and icon chosen by PackageUtils.isDayliApp(), plus
 * three tappable views. Tapping the icon shows a diagnostic toast. The other two buttons copy an
 * account name to the clipboard and open an external app, or open a fixed web address.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.abstracts.MyBasicActivity;
import com.sylavio.cc.api.ConfigValues;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.sylavio.cc.util.PackageUtils;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class AboutActivity extends MyBasicActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.moudle_aboutus);
        TextView title = (TextView) findViewById(R.id.title);
        ImageView icon = (ImageView) findViewById(R.id.icon);
        // When isDayliApp() is true the icon keeps whatever image the layout sets, and only the
        // title text is set. Otherwise both the icon and the title are replaced.
        if (PackageUtils.isDayliApp()) {
            title.setText("全民免费V" + ConfigValues.getAppVersion());
        } else {
            icon.setImageResource(R.mipmap.logo_dl200);
            title.setText("省钱日报V" + ConfigValues.getAppVersion());
        }
        icon.setOnClickListener(this);
        findViewById(R.id.bind_phone).setOnClickListener(this);
        findViewById(R.id.bind_wx).setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this,v);
        switch(v.getId()) {
            case R.id.icon:
                // A non-empty channel code takes priority: it is shown on its own and the
                // build-type text below is skipped.
                if (!TextUtils.isEmpty(ConfigValues.getChannelCode())) {
                    ToastUtils.showToastAtCenter(ConfigValues.getChannelCode());
                    break;
                }
                // The text is the build type plus the package version code. For example, version
                // code 42 in a debug build gives "Debug(42)".
                int _versionCode = PackageUtils.getVersionCode(this);
                String text;
                if (LogUtils.isDebug()) {
                    text = "Debug(" + _versionCode + ")";
                } else {
                    text = "Release(" + _versionCode + ")";
                }
                if ("http://api.shop.example/api14/".equals("http://dev.shop.example/api14/")) text += "测试服";
                ToastUtils.showToastAtCenter(text);
                break;
            case R.id.bind_phone:
                // Copies the literal "demoaccount" and shows the given toast text, then launches
                // the app whose package id is "com.tencent.mm" so the user can paste it there.
                CommerceHelper.copyToClipboard(this,"公众号已复制", "demoaccount");
                PackageUtils.launchApp("com.tencent.mm",this);
                break;
            case R.id.bind_wx:
                PackageUtils.openUri(this, "http://m.weibo.cn/u/1000000000?");
                break;
        }
    }
}
