package com.sylavio.cc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows as much of its text as fits on its one line and hands the rest to a tail view (the
 * next line, which may ellipsize), so a title can run on from beside a tag onto a full-width
 * line below.
 */
public class TailTextView extends TextView {
    private TextView tailView;
    private CharSequence fullText;

    public TailTextView(Context context) {
        super(context);
    }

    public TailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TailTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setTailView(TextView tailView) {
        this.tailView = tailView;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text == null ? "" : text;
        super.setText(text, type);
        split();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                split();
            }
        });
    }

    private void split() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (tailView == null || fullText == null) {
            return;
        }
        if (width <= 0) {
            // Not laid out yet: the split follows in onSizeChanged.
            tailView.setText("");
            return;
        }
        int fits = getPaint().breakText(fullText.toString(), true, width, null);
        super.setText(fullText.subSequence(0, fits), BufferType.NORMAL);
        tailView.setText(fullText.subSequence(fits, fullText.length()));
    }
}
