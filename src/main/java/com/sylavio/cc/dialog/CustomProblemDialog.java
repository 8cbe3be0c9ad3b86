/*
 * Shows a feedback dialog and sends the chosen option to the activity/dailyFeedback endpoint. The
 * dialog has a title, a thumbnail loaded from a URL, six selectable options and cancel/confirm
 * buttons. The class is its own click listener: an option click keeps one option selected, cancel
 * dismisses, and confirm finds the selected option. Confirm then sends that option's text as type
 * with the stored id, toasts the result and dismisses once the request finishes. The AlertDialog
 * field is replaced on every show() and cleared by dismiss(), so onClick depends on show() having
 * run.
 */
package com.sylavio.cc.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.api.ApiRequest;
import com.sylavio.cc.api.ApiResponseHandler;
import com.sylavio.cc.api.CustomRequestParams;
import com.sylavio.cc.util.ToastUtils;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class CustomProblemDialog implements View.OnClickListener {
    final Context context;
    final String title;
    final String imgUrl;
    final String id;
    private AlertDialog dialog;

    public CustomProblemDialog(Context context, String title, String imgUrl, String id) {
        this.context = context;
        this.title = title;
        this.imgUrl = imgUrl;
        this.id = id;
    }

    /**
     * Returns null without showing anything when the context is a finishing Activity, so callers
     * must check the result.
     */
    public static CustomProblemDialog show(Context context, String title, String imgUrl, String id) {
        //Alert Dialog cannot be launched when Activity is finished
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return null;
            }
        }
        CustomProblemDialog dialog = new CustomProblemDialog(context, title, imgUrl, id);
        dialog.show();
        return dialog;
    }

    /**
     * Any earlier window is dismissed first, so one instance holds at most one AlertDialog.
     */
    public void show() {
        dismiss();
        dialog = new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL).create();
        dialog.setCanceledOnTouchOutside(false);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_problem_select, null);
        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        titleView.setText(title);
        ImageView smallPhoto = (ImageView) contentView.findViewById(R.id.smallphoto);
        // ImageLoader fills the thumbnail from imgUrl, so the image can appear after the dialog is
        // already visible.
        ImageLoader.getInstance().displayImage(imgUrl, smallPhoto);

        contentView.findViewById(R.id.options1).setOnClickListener(this);
        contentView.findViewById(R.id.options2).setOnClickListener(this);
        contentView.findViewById(R.id.options3).setOnClickListener(this);
        contentView.findViewById(R.id.options4).setOnClickListener(this);
        contentView.findViewById(R.id.options5).setOnClickListener(this);
        contentView.findViewById(R.id.options6).setOnClickListener(this);
        contentView.findViewById(R.id.negativeButton).setOnClickListener(this);
        contentView.findViewById(R.id.positiveButton).setOnClickListener(this);
        if (dialog instanceof AlertDialog) {
            VdsAgent.showDialog((AlertDialog) dialog);
        } else {
            dialog.show();
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The content view is set after showing because AlertDialog installs its own layout when
        // it is first created during show(); a view set earlier would be replaced.
        dialog.setContentView(contentView, params);
    }

    /**
     * The window is dismissed only when the context is an Activity that is not finishing. In every
     * case the field is cleared, so isShowing() reports false and a later show() starts fresh.
     */
    public void dismiss() {
        if (dialog != null) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    dialog.dismiss();
                }
            }
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * The scan on confirm follows this order and stops at the first selected view; option clicks
     * keep at most one of these selected.
     */
    private int[] ids = new int[]{R.id.options1, R.id.options2, R.id.options3, R.id.options4, R.id.options5, R.id.options6};

    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        if (view.getId() == R.id.negativeButton) {
            dismiss();
        } else if (view.getId() == R.id.positiveButton) {
            // Example: with options3 selected, the loop skips options1 and options2, sends the
            // text of options3, and returns. With none selected, it falls through to the prompt
            // toast and the dialog stays open.
            for (int id : ids) {
                View itemView = dialog.findViewById(id);
                if (itemView.isSelected()) {
                    final TextView textView = (TextView) dialog.findViewById(id);
                    CustomRequestParams params = new CustomRequestParams();
                    params.put("id", this.id);
                    params.put("type", textView.getText().toString());
                    ApiRequest.sendRequest("activity/dailyFeedback", params, new ApiResponseHandler() {
                        @Override
                        public void onJsonData(JSONObject data) {
                            // A missing result field counts as 0 and so takes the failure toast.
                            if (data.optInt("result", 0) == 1) {
                                ToastUtils.showToastAtCenter("我们已收到您的反馈!");
                            } else {
                                ToastUtils.showToastAtCenter("反馈失败!");
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Dismisses on finish whether the result was success or failure.
                            CustomProblemDialog.this.dismiss();
                        }
                    });
                    return;
                }
            }
            ToastUtils.showToastAtCenter("请选择1项问题");
        } else {
            // Any other clicked view is treated as an option: it is selected and the other options
            // are cleared. Clicking an option that is already selected leaves it selected.
            for (int id : ids) {
                if (view.getId() == id) {
                    view.setSelected(true);
                } else {
                    dialog.findViewById(id).setSelected(false);
                }
            }
        }
    }
}
