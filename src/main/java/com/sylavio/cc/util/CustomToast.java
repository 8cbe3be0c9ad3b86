/*
 * Builds and shows short, screen-centered toasts whose content view is inflated from one of three
 * layouts and filled with the caller's text and, in the first two, an image resource. Each method
 * follows the same steps: create a Toast on the given context, inflate the layout without a
 * parent, tag the view, bind its views, attach it and pass the toast to VdsAgent.showToast. No
 * toast is kept, so a new call does not cancel an earlier one.
 */
package com.sylavio.cc.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;

public class CustomToast {

    /**
     * Marker set as the tag of every inflated toast view, so such views can be picked out by tag.
     */
    private static final String tag = CustomToast.class.getCanonicalName();

    /**
     * 自定义显示toast,附带小图标
     *
     * @param context 上下文
     * @param text    要显示的文字
     * @param resId   图标res
     */
    public static void showIconToast(Context context, String text, int resId) {

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT); // 设置显示的时长

        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent because the toast window hosts it; toast_layout must contain
        // views with ids toast_icon and toast_txt for the bindings below.
        View toastView = inflater.inflate(R.layout.toast_layout, null, false);
        toastView.setTag(tag);
        ImageView iconTv = (ImageView) toastView.findViewById(R.id.toast_icon);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_txt);
        iconTv.setImageResource(resId);
        textView.setText(text);
        //将定义好的布局设置为Toast对象的布局
        toast.setView(toastView);

        VdsAgent.showToast(toast);
    }

    /**
     * 自定义显示toast,附带图片
     *
     * @param context 上下文
     * @param text    要显示的文字
     * @param resId   图标res
     */
    public static void showDrawableToast(Context context, String text, int resId) {

        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT); // 设置显示的时长

        LayoutInflater inflater = LayoutInflater.from(context);
        // Same steps as showIconToast; only the layout differs, so toast_layout_draw must keep the
        // same two ids.
        View toastView = inflater.inflate(R.layout.toast_layout_draw, null, false);
        toastView.setTag(tag);
        ImageView iconTv = (ImageView) toastView.findViewById(R.id.toast_icon);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_txt);
        iconTv.setImageResource(resId);
        textView.setText(text);
        //将定义好的布局设置为Toast对象的布局
        toast.setView(toastView);

        VdsAgent.showToast(toast);
    }

    public static void showCodeToast(Context context, String text) {
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT); // 设置显示的时长

        LayoutInflater inflater = LayoutInflater.from(context);
        // Only toast_txt is read from this layout; no image is set.
        View toastView = inflater.inflate(R.layout.toast_layout_code, null, false);
        toastView.setTag(tag);
        TextView textView = (TextView) toastView.findViewById(R.id.toast_txt);
        textView.setText(text);
        //将定义好的布局设置为Toast对象的布局
        toast.setView(toastView);

        VdsAgent.showToast(toast);
    }

}
