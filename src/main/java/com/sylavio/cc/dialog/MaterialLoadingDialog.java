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

    public void show(String message) {
        // Built once and reused. A new message is ignored until dismiss clears the dialog.
        if (dialog == null) {
            dialog = new MaterialDialog.a(context).a(message).a(
                    context.getResources().getColor(R.color.font_black))
                    .a(true, 0).b(context.getResources().getColor(R.color.main_red))
                    .a(false).c(context.getResources().getColor(R.color.white)).b();
            dialog.setCanceledOnTouchOutside(true);
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // The reference is cleared only if the dialog is showing. One closed by an outside tap is
        // kept and reshown with its old message.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
