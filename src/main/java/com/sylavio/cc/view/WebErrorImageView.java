/*
 * Image view for a web error page; a tap passes share details to
 * CommerceHelper.openCustomerService. Every constructor leads to init, which reads a footprint
 * string and a group key from the default SharedPreferences, clears both and stores them as tags.
 * The footprint tag decides visibility, and onClick turns it into a ShareInfo.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.ShareInfo;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.plugin.AllfreeConstants;
import com.sylavio.cc.util.CommerceHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * webview加载出错页面使用的图标（用户分享用）
 */
public class WebErrorImageView extends ImageView implements View.OnClickListener {
    public WebErrorImageView(Context context) {
        this(context,null);
    }

    public WebErrorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebErrorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){

        this.setOnClickListener(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.getContext());
        String footprint = pref.getString(AllfreeConstants.footprint.getKey(), null);
        // Writing null removes the key, so each stored value is taken by the first view built
        // after it is saved.
        pref.edit().putString(AllfreeConstants.footprint.getKey(),null).apply();
        this.setTag(footprint);
        String esGroup = pref.getString(AllfreeConstants.esGroup.getKey(), null);
        pref.edit().putString(AllfreeConstants.esGroup.getKey(),null).apply();
        this.setTag(R.id.es_key_id, esGroup);
        this.setVisibility(View.VISIBLE);

    }

    @Override
    public void setVisibility(int visibility) {
        // The argument is ignored: the view is GONE when there is no footprint tag and VISIBLE
        // otherwise.
        super.setVisibility(this.getTag() == null?View.GONE:View.VISIBLE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // Any listener passed in is replaced by this view itself, so onClick below handles every
        // tap.
        super.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ShareInfo si = null;
        String str = (String) v.getTag();
        if (str != null) {
            JSONObject jsonObject = null;
            try {
                // A missing share_url or share_title becomes null. A JSON parse error leaves si
                // null, so the call below gets no share info.
                jsonObject = (JSONObject)(new JSONTokener(str).nextValue());
                String url = jsonObject.optString("share_url", null);
                String title = jsonObject.optString("share_title", null);
                si = new ShareInfo(title,url);

            } catch (JSONException e) {

            }
        }
        // EsGroup.def is passed as the fallback along with the stored key, which may be null.
        EsGroup group = EsGroup.optGroup((String) v.getTag(R.id.es_key_id), EsGroup.def);
        // The view's context must be an Activity for this cast.
        CommerceHelper.openCustomerService((Activity) this.getContext(), si ,group);
    }
}
