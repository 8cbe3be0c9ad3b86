/*
 * Image view shown only when a customer-service request was stored in default shared preferences
 * before it was built. Construction reads a share JSON string and a group label, stores them as
 * the default tag and the es_key_id tag, and removes them from preferences, so a stored value
 * reaches the next view built and no later one. A click turns the tags into a ShareInfo and an
 * EsGroup and opens customer service for the hosting activity.
 */
package com.sylavio.cc.plugin;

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
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EsImageView extends ImageView implements View.OnClickListener {

    public EsImageView(Context context) {
        this(context, null);
    }

    public EsImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EsImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnClickListener(this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = AllfreeConstants.footprint.getKey();
        String share = settings.getString(key, null);
        // Writing null removes the key; apply updates the in-memory preferences at once, so a view
        // built right after already reads null.
        settings.edit().putString(key, null).apply();
        setTag(share);
        String key2 = AllfreeConstants.esGroup.getKey();
        String esId = settings.getString(key2, null);
        settings.edit().putString(key2, null).apply();
        setTag(R.id.es_key_id, esId);
        // Runs after the tags are set, so the visibility override can see them.
        setVisibility(View.VISIBLE);
    }

    /**
     * The requested visibility is ignored: the view is shown only when a tag
     * has been stored for it.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(getTag() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Whatever listener is passed in, this view stays its own click handler.
        super.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        ShareInfo shareInfo = null;
        VdsAgent.onClick(this, view);
        try {
            String tag = (String) view.getTag();
            if (tag != null) {
                JSONTokener token = new JSONTokener(tag);
                JSONObject jsonObj = (JSONObject) token.nextValue();
                String shareUrl = jsonObj.optString("share_url", null);
                String shareTitle = jsonObj.optString("share_title", null);
                shareInfo = new ShareInfo(shareTitle, shareUrl);
            }
        } catch (JSONException e) {
        }
        // A null or unknown label falls back to def; a share tag that does not parse leaves
        // shareInfo null, but customer service still opens.
        String tag = (String) view.getTag(R.id.es_key_id);
        EsGroup group = EsGroup.optGroup(tag, EsGroup.def);
        CommerceHelper.openCustomerService((Activity) getContext(),
                shareInfo, group);
    }
}
