/*
 * Opens the inherited share dialog at once. When the base class holds no share data, it builds it
 * from a JSON "shareString" extra, and an "item_id" extra is also sent as a share statistic. If no
 * share data results, the screen simply finishes.
 */
package com.sylavio.cc.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.sylavio.cc.activity.abstracts.ShareDialogActivity;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.model.ShareBean;
import com.sylavio.cc.util.CommerceHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 分享页面
 */
public class ShareActivity extends ShareDialogActivity {

    public static final String DAYLI = "dayli";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //没有数据就从intent获取
        if (getShare() == null) {
            String shareString = getIntent().getStringExtra("shareString");
            String item_id = getIntent().getStringExtra("item_id");
            if (shareString != null) {
                try {
                    // Malformed JSON is ignored, which leaves the share unset so the check below
                    // closes the screen.
                    JSONObject json = (JSONObject) new JSONTokener(shareString).nextValue();
                    ShareBean shareBean = new ShareBean(json);
                    setShare(shareBean);
                    setSharePic(shareBean.pic);
                } catch (JSONException e) {
                }
            }
            //自定义添加item_id做商品统计
            if (item_id != null) {
                ApiClient.saveAnalysis(this, CommerceHelper.createStatRecord("2", item_id, "share", "0"));
            }
        }

        if (getShare() == null) {
            finish();
        } else {
            extra = DAYLI;
            showShareDialog();
        }
    }

    /**
     * Overrides the base hook with no action.
     */
    @Override
    protected void checkCode() {
    }

    /**
     * 返回键直接关闭页面
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly instead of going through the base class handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
