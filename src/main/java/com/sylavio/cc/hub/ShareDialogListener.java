/*
 * Implemented by the owner of a share dialog: per-platform share methods take title, URL and text,
 * with flags choosing friend circle or QQ zone.
 */
package com.sylavio.cc.hub;

import android.app.AlertDialog;
import android.content.Context;

public interface ShareDialogListener {
    void share2Wx(String title, String url,String context, boolean isFriendCircle );
    void share2Wb(String title, String url,String context);
    void share2QQ(String title, String url,String context, boolean isShare2Zone);

    void dismissShareDialog();

    AlertDialog getDialog();

    Context getContext();

    ShareDialogListener getThis();
}
