/*
 * Dialog that inflates a custom layout with two actions: one opens customer service for the
 * default group through CommerceHelper, and one closes the dialog. Each click is first passed to
 * VdsAgent. The buttons are looked up in onCreate after setContentView, so they exist only once
 * the dialog is shown.
 */
package com.sylavio.cc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.model.enums.EsGroup;
import com.sylavio.cc.util.CommerceHelper;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class BlockadeAccountCustomDialog extends AlertDialog {
    /**
     * The owning activity is kept because customer service is opened from it, not from the dialog
     * context.
     */
    private final Activity mActivity;
    private TextView tvGo;
    private ImageView imgDismiss;

    public BlockadeAccountCustomDialog(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        tvGo = (TextView) findViewById(R.id.tv_go);
        imgDismiss = (ImageView) findViewById(R.id.img_dismiss);
        tvGo.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Opening customer service is skipped when the activity is finishing, so nothing
                // starts from an activity being torn down.
                if (!mActivity.isFinishing()) {
                    CommerceHelper.openCustomerService(mActivity, null, EsGroup.def);
                }
            }
        });
        imgDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dismiss();
            }
        });
    }
}
