/*
 * Builds and shows the app's alert dialogs: plain two-button dialogs from AlertDialog.Builder, a
 * bottom-anchored share sheet placed inside a dialog supplied by a ShareDialogListener, and a
 * non-cancelable rebate prompt. The shorter showDialog overloads chain down to the themed one,
 * which treats a theme of 0 as the default theme. Showing goes through VdsAgent calls, because the
 * instanceof checks hold for the declared types.
 */
package com.sylavio.cc.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.hub.ShareDialogClickListener;
import com.sylavio.cc.hub.ShareDialogListener;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class DialogUtil {

    public static AlertDialog currentDialog = null;

    /**
     * Uses fixed Chinese labels for OK and Cancel; the cancel button gets no listener, so tapping
     * it only dismisses the dialog.
     */
    public static void showConfirmDialog(Context context, String title, String msg, DialogInterface.OnClickListener positive) {
        showDialog(context, title, msg, "确定", "取消", positive);
    }

    public static void showDialog(Context context, String title, String msg, String positive, String negative, DialogInterface.OnClickListener listener) {
        showDialog(context, 0, title, msg, positive, negative, listener);
    }

    /**
     * Returns without showing anything if the context is a finishing Activity, since adding a
     * dialog window to a finishing activity can fail. A null positive or negative label leaves
     * that button out.
     */
    public static void showDialog(Context context, int theme, String title, String msg, String positive, String negative, DialogInterface.OnClickListener listener) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        Builder builder;
        if (theme == 0) {
            builder = new Builder(context);
        } else {
            builder = new Builder(context, theme);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        if (positive != null)
            builder.setPositiveButton(positive, listener);
        if (negative != null)
            builder.setNegativeButton(negative, null);
        // builder is a non-null Builder here, so the call always goes through
        // VdsAgent.showAlertDialogBuilder.
        if (builder instanceof Builder) {
            VdsAgent.showAlertDialogBuilder((Builder) builder);
        } else {
            builder.show();
        }

    }


    /**
     * Works like the themed showDialog, but each button takes its own listener, and cancelable
     * decides whether the back key and outside touches dismiss the dialog.
     */
    public static void showCancelableDialog(Context context, int theme, String title, String msg, String positive, String negative, DialogInterface.OnClickListener positivelistener, DialogInterface.OnClickListener negativelistener, boolean cancelable) {
        if (context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        Builder builder;
        if (theme == 0) {
            builder = new Builder(context);
        } else {
            builder = new Builder(context, theme);
        }
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(cancelable);
        if (positive != null)
            builder.setPositiveButton(positive, positivelistener);
        if (negative != null)
            builder.setNegativeButton(negative, negativelistener);
        if (builder instanceof Builder) {
            VdsAgent.showAlertDialogBuilder((Builder) builder);
        } else {
            builder.show();
        }


    }

    /**
     * 带icon,和文字
     *
     * @param listener
     * @param title
     */
    public static void showShareDialog(ShareDialogListener listener, String title, String imageUrl, String link) {
        // The context and the dialog both come from the listener, which must already hold a
        // created AlertDialog. title, imageUrl and link are not displayed; they go to the
        // ShareDialogClickListener, which handles every button in the sheet.
        Context context = listener.getContext();
        AlertDialog dialog = listener.getDialog();

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);

        ShareDialogClickListener l = new ShareDialogClickListener(listener, title, imageUrl, link);


        TextView titleTv = (TextView) view.findViewById(R.id.title);
        // The heading is fixed text whatever the title argument says.
        titleTv.setText("分享活动");

        view.findViewById(R.id.dialog_cancel).setOnClickListener(l);

        View shareWeixinCircle = view.findViewById(R.id.share_circle);
        shareWeixinCircle.setOnClickListener(l);

        View shareWeixin = view.findViewById(R.id.share_wx);
        shareWeixin.setOnClickListener(l);

        View shareQQ = view.findViewById(R.id.share_qq);
        shareQQ.setOnClickListener(l);
        // The QQ and Sina targets are forced visible, overriding any hidden state set in the
        // layout.
        shareQQ.setVisibility(View.VISIBLE);

        View shareSina = view.findViewById(R.id.share_sina);
        shareSina.setOnClickListener(l);
        shareSina.setVisibility(View.VISIBLE);

        Window window = dialog.getWindow();
        // With no window, the dialog is neither styled nor shown.
        if (window != null) {
            window.setWindowAnimations(R.style.sheetstyle);
            window.setGravity(Gravity.BOTTOM);
            if (dialog instanceof AlertDialog) {
                VdsAgent.showDialog((AlertDialog) dialog);
            } else {
                dialog.show();
            }
            // The content is set after showing because AlertDialog installs its own layout when
            // first shown, which would replace a view set earlier. The sheet spans the full screen
            // width and wraps its height.
            dialog.setContentView(view, new ViewGroup.LayoutParams(ScreenUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
        }


    }

    public static void showRebateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.layout_rebate_dialog, null);
        builder.setView(view);
        Button dismissButton = (Button) view.findViewById(R.id.dialog_dismiss);
        Button seoButton = (Button) view.findViewById(R.id.dialog_seo);


        // Not cancelable, so only the two buttons close the dialog.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                dialog.dismiss();
            }
        });
        seoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // Dismisses before opening the rebate guide page, so the dialog does not stay over
                // the next screen.
                dialog.dismiss();

                String seoUrl = "http://api.deals.example/share/rebateguide";

                ActivityUtils.openWebPage(activity, seoUrl, true);
            }
        });

        if (dialog instanceof AlertDialog) {
            VdsAgent.showDialog((AlertDialog) dialog);
        } else {
            dialog.show();
        }
    }
}
