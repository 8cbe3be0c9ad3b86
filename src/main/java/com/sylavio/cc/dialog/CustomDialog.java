/*
 * Builds a dialog from dialog_normal_layout whose back key and outside touches do not close it.
 * The Builder collects a message, button texts and their listeners. create() then inflates the
 * layout and hides the title and any button whose text is empty. It wires each remaining listener
 * to report the dialog with its button constant, and fills the content area. Since neither back
 * nor an outside tap closes the dialog, code run from a listener has to dismiss it. Call create()
 * after all setters; later setter calls do not change a dialog already built.
 */
package com.sylavio.cc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key here so Dialog.onKeyDown never sees it; every other
        // key takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each setter stores its value and returns this so calls can be chained; nothing touches a
     * view until create() runs.
     */
    public static class Builder {
        private Context context;
        private String message;
        private String positiveText;
        private String negativeText;
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String title;
        private View customView;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Text and listener are independent: an empty or null text hides the button even when a
         * listener is given, and text with a null listener shows a button with no handler set
         * here.
         */
        public Builder setPositiveButton(String positiveText, OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public Builder setNegativeButton(String negativeText, OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

        /**
         * Each call builds a new dialog and new handlers that capture it. In the content area a
         * non-empty message wins: if both a message and customView are set, customView is ignored.
         * If neither is set, the layout keeps its default content.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            final View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the dialog title
            TextView titleView = (TextView) layout.findViewById(R.id.title);
            // TextUtils.isEmpty counts both null and "" as empty, so a title that was never set
            // hides the title view.
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }
            // set the positive button
            if (!TextUtils.isEmpty(positiveText)) {
                // if positive button text is specified then set to the button
                // and set the button click listener if specified by the user.
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null) {
                    // The handler passes the dialog itself and BUTTON_POSITIVE as the which value
                    // to the caller's listener; it does not dismiss the dialog on its own.
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if positive button text is not specified, don't show it
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }

            // set the negative button
            if (!TextUtils.isEmpty(negativeText)) {
                // if negative button text is specified then set to the button
                // text and set the click listener if specified by the user.
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                // Mirrors the positive button, reporting BUTTON_NEGATIVE; the negative text and
                // listener are handled independently of the positive ones.
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        @Instrumented
                        public void onClick(View v) {
                            VdsAgent.onClick(this, v);
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if negative button text is not specified, don't show it
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }

            //set the content message
            if (!TextUtils.isEmpty(message)) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            } else if (customView != null) {
                // if no message set the customs view to the dialog layout
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            dialog.setContentView(layout);
            // Together with the back-key override, this leaves dismissal to code run from the
            // button listeners.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

}
