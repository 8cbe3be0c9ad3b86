/*
 * Lazily builds a MaterialDialog with an indeterminate progress spinner, a message and fixed
 * colors. It reuses that dialog until dismiss() closes and clears it, and it can be cancelled by
 * an outside touch.
 */
package com.sylavio.cc.dialog;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sylavio.cc.R;

public class MaterialLoadingDialog {
    private Context context;
    private MaterialDialog dialog;

    public MaterialLoadingDialog(Context context) {
        this.context = context;
    }

    public void show() {
        show("正在加载，请稍后...");
    }

    /**
     * The message only applies when the dialog is built; calling show again with other text while
     * the dialog exists keeps the first text.
     */
    public void show(String message) {
        if (dialog == null) {
            dialog = new MaterialDialog.Builder(context).content(message).contentColor(
                    context.getResources().getColor(R.color.font_black))
                    .progress(true, 0).widgetColor(context.getResources().getColor(R.color.main_red))
                    .progressIndeterminateStyle(false).backgroundColor(context.getResources().getColor(R.color.white)).build();
            dialog.setCanceledOnTouchOutside(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The reference is cleared only when the dialog was showing, so a built but hidden dialog
        // is reused by the next show.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
