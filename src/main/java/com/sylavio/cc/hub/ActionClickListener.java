/*
 * Turns a tap on a view into navigation driven by a JSONObject held in the view's tag. After an
 * optional analytics event, it reads the url, type, goto and goto_id fields. Type "1" opens the
 * activity detail screen and type "4" opens the goods detail screen; any other type opens a URL
 * through CommerceHelper.openUrl. The event id given at construction names the analytics event,
 * turns on splash recording and picks which JSON field the fallback URL comes from.
 */
package com.sylavio.cc.hub;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.sylavio.cc.R;
import com.sylavio.cc.activity.DetailActivity;
import com.sylavio.cc.activity.GoodsDetailActivity;
import com.sylavio.cc.api.Modules;
import com.sylavio.cc.api.ApiClient;
import com.sylavio.cc.util.CommerceHelper;
import com.sylavio.cc.util.LogUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class ActionClickListener implements View.OnClickListener {
    /**
     * May be null; null skips the analytics event and makes the fallback branch open goto instead
     * of url.
     */
    private String eventId;

    public ActionClickListener(String eventId) {
        this.eventId = eventId;
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        // The click is reported to the instrumentation agent before any other work, so it is
        // counted even when the tag leads nowhere.
        VdsAgent.onClick(this, v);
        Object tag = v.getTag();
        // The view's context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) v.getContext();
        if (eventId != null) {
            MobclickAgent.onEvent(activity, eventId);
        }
        //开屏和红包启动的活动
        if (!(tag instanceof JSONObject)) {
            // The secondary tag under packet_key_id is tried only when the plain tag is not JSON;
            // if neither is a JSONObject the tap does nothing beyond the event.
            tag = v.getTag(R.id.packet_key_id);
        }
        if (tag instanceof JSONObject) {
            JSONObject json = (JSONObject) tag;
            String url = json.optString("url", null);
            String type = json.optString("type", null);
            String goto_id = json.optString("goto_id", null);
            String goto_ = json.optString("goto", null);
            // A non-empty goto_id overrides goto, e.g. {"goto":"12","goto_id":"34"} opens id 34.
            if (!TextUtils.isEmpty(goto_id)) {
                goto_ = goto_id;
            }
            LogUtils.logDebug("this is splash or packet:" + json.toString());
            if ("1".equals(type)) {
                if (!TextUtils.isEmpty(goto_)) {
                    // Recording happens only for the exact event id "26sflash_click"; other ids
                    // navigate without it.
                    if ("26sflash_click".equals(eventId)) {
                        //活动 展现人数记录
                        ApiClient.recordEventType1(activity, goto_, Modules.splash.toString(), "0");
                    }
                    Intent intent = new Intent(activity, DetailActivity.class);
                    intent.putExtra("activity_id", goto_);
                    // REORDER_TO_FRONT brings an existing DetailActivity forward instead of
                    // stacking a second one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);

                }
            } else if ("4".equals(type)) {
                if (!TextUtils.isEmpty(goto_)) {
                    if ("26sflash_click".equals(eventId)) {
                        //活动 展现人数记录
                        ApiClient.recordEventType2(activity, goto_, Modules.splash.toString(), "0");
                    }
                    Intent intent = new Intent(activity, GoodsDetailActivity.class);
                    intent.putExtra("id", goto_);
                    activity.startActivity(intent);
                }

            } else {
                // Example: type "3" with eventId null and goto "x" opens "x"; with a non-null
                // eventId the url field is opened instead.
                if (eventId != null) {
                    CommerceHelper.openUrl(activity, url);
                } else {
                    CommerceHelper.openUrl(activity, goto_);
                }
            }
        }
    }
}
