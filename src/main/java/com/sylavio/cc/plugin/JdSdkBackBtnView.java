/*
 * Back arrow that forwards its click to the app's own back button with id sdk_back, found by
 * searching from this view's grandparent. The button is looked up on click and cached once found.
 * Until then each click searches again, and if nothing is found the hosting activity, to which the
 * context is cast, is finished instead.
 */
package com.sylavio.cc.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class JdSdkBackBtnView extends ImageView implements View.OnClickListener {
    private ImageButton allfreeBack;

    public JdSdkBackBtnView(Context context) {
        this(context, null);
    }

    public JdSdkBackBtnView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JdSdkBackBtnView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (allfreeBack == null) {
            // Look up the app's own back button in the grandparent layout
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null) {
                viewGroup = (ViewGroup) viewGroup.getParent();
                if (viewGroup != null) {
                    allfreeBack = (ImageButton) viewGroup
                            .findViewById(R.id.sdk_back);
                }
            }
        }
        if (allfreeBack != null) {
            // performClick runs whatever handler the app's button already has, so its back logic
            // is not repeated here.
            allfreeBack.performClick();
        } else {
            ((Activity) getContext()).finish();
        }
    }

}
