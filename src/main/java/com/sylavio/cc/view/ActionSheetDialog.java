/*
 * Builds a bottom-anchored dialog whose rows are plain TextViews stacked in a vertical
 * LinearLayout, with a separate cancel row 8 dp below them. builder() creates the dialog, the item
 * container and the cancel row, so it must run before setCancelable, setCanceledOnTouchOutside,
 * addSheetItem or show, which all use those fields. Each added item is numbered by its place and,
 * when tapped, dismisses the dialog before calling its listener. The root's background colour
 * shows through the gaps between rows and above cancel, drawing the dividers.
 */
package com.sylavio.cc.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylavio.cc.R;

/**
 * A sheet of choices that slides up from the bottom of the screen, with a cancel row under
 * them. Usage: new ActionSheetDialog(ctx).builder().addSheetItem(...).show().
 */
public class ActionSheetDialog {

    public enum SheetItemColor {
        Blue(R.color.widget_sheet_blue);

        private final int colorRes;

        /**
         * Colour resource id, resolved to a colour only when a row is created.
         */
        SheetItemColor(int colorRes) {
            this.colorRes = colorRes;
        }
    }

    public interface OnSheetItemClickListener {
        /**
         * @param which the item's place, counting from 1
         */
        void onClick(int which);
    }

    private final Context context;
    /**
     * Created by builder(); null until then.
     */
    private Dialog dialog;
    /**
     * Holds only the item rows, so its child count gives the next item's number.
     */
    private LinearLayout items;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // This colour shows through the 1 px gaps between items and the 8 dp gap above cancel,
        // drawing them as divider lines.
        root.setBackgroundColor(context.getResources().getColor(R.color.widget_sheet_pressed));
        items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        root.addView(items);
        TextView cancel = createRow(context.getString(R.string.widget_sheet_cancel), Color.BLACK);
        ((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = dp(8);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        root.addView(cancel);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow() can return null, so the styling is skipped rather than failing.
        if (window != null) {
            // A transparent window background lets only the rows and their gaps show, with no
            // dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Set after setContentView so the sheet spans the full screen width and wraps its
            // rows' height.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Numbers count from 1: the first item added sees no children and gets 1, the third gets
        // 3.
        final int which = items.getChildCount() + 1;
        // A null colour falls back to Blue.
        TextView row = createRow(text, context.getResources()
                .getColor((color == null ? SheetItemColor.Blue : color).colorRes));
        // Every row after the first gets a 1 px top margin, which shows the root's background as a
        // divider.
        if (which > 1) {
            ((LinearLayout.LayoutParams) row.getLayoutParams()).topMargin = 1;
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the listener runs, so a listener that opens another dialog does
                // not sit under this one.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(which);
                }
            }
        });
        items.addView(row);
        return this;
    }

    public void show() {
        dialog.show();
    }

    private TextView createRow(String text, int textColor) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(textColor);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        row.setGravity(Gravity.CENTER);
        StateListDrawable background = new StateListDrawable();
        // The pressed state is added first because the empty state set matches every state; in the
        // other order the pressed colour would never show.
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(context.getResources().getColor(R.color.widget_sheet_pressed)));
        background.addState(new int[0], new ColorDrawable(context.getResources().getColor(R.color.widget_sheet_item)));
        row.setBackgroundDrawable(background);
        // Fixed 50 dp height and full width for every row, cancel included.
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
        return row;
    }

    private int dp(int value) {
        // Converts dp to pixels, rounding to nearest: at density 2.75, dp(50) gives 137.5 + 0.5 =
        // 138.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
