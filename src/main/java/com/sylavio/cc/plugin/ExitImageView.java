/*
 * Image view that acts as a close button. setOnClickListener ignores its argument, so the view
 * always handles its own clicks; a click reports through VdsAgent and then finishes the activity.
 * The view's context must be an Activity, because onClick casts it without a check.
 */
package com.sylavio.cc.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

/**
 * <p/>
 * Description: ExitImageView, finishes the hosting activity when clicked.
 */
public class ExitImageView extends ImageView implements View.OnClickListener {

    public ExitImageView(Context context) {
        this(context, null);
    }

    public ExitImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExitImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setOnClickListener(this);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(this);
    }

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        ((Activity) getContext()).finish();
    }

}
