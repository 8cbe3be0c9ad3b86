/*
 * Share button shown only when a share string was left in default shared preferences before the
 * view was built. Construction moves that string and an item count value into the default tag and
 * the count_key_id tag. It removes both keys with commit, so views built later start without them.
 * A click sends the share string and the item id to an activity chosen by an action built from the
 * package name.
 */
package com.sylavio.cc.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class ShareImageView extends ImageView implements View.OnClickListener {

    public ShareImageView(Context context) {
        this(context, null);
    }

    public ShareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnClickListener(this);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        String key = AllfreeConstants.share.getKey();
        String share = settings.getString(key, null);
        settings.edit().putString(key, null).commit();
        setTag(share);
        String key2 = AllfreeConstants.Count.getKey();
        String count = settings.getString(key2, null);
        settings.edit().putString(key2, null).commit();
        setTag(R.id.count_key_id, count);
        setVisibility(View.VISIBLE);

    }

    /**
     * The requested visibility is ignored: the view is shown only when a tag
     * has been stored for it.
     */
    @Override
    public void setVisibility(int visibility) {
        // With no share string the view stays GONE, even after setVisibility(View.VISIBLE) is
        // called in init.
        super.setVisibility(getTag() == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        String tag = (String) getTag();
        if (tag != null) {
            try {
                Intent sharePic = new Intent(
                        getContext().getPackageName() + ".share");
                sharePic.putExtra("shareString", tag);
                String id = (String) getTag(R.id.count_key_id);
                sharePic.putExtra("item_id", id);
                getContext().startActivity(sharePic);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
