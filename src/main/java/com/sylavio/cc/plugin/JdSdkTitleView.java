/*
 * Title text view that copies every text it receives into the sibling TextView with id
 * com_jd_sdk_web_view_title_bar_title in the same parent.
 */
package com.sylavio.cc.plugin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylavio.cc.R;

public class JdSdkTitleView extends TextView {
    private TextView allfreeTitle;

    public JdSdkTitleView(Context context) {
        this(context, null);
    }

    public JdSdkTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JdSdkTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The lookup waits until the view has a parent; text set before then, such as during
        // construction, is not copied, and after the first match the sibling is cached.
        if (allfreeTitle == null) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            if (viewGroup != null) {
                allfreeTitle = (TextView) viewGroup
                        .findViewById(R.id.com_jd_sdk_web_view_title_bar_title);
            }
        }
        if (allfreeTitle != null) {
            allfreeTitle.setText(text);
        }
    }
}
