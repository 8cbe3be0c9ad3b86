package com.sylavio.cc.view.pullLibrary.internal;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.XRefreshView;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.callback.IFooterCallBack;
import com.sylavio.cc.view.pullLibrary.allviewrefresh.callback.IHeaderCallBack;

/**
 * The strip shown above (header) or below (footer) a pulled view: a small spinner and a hint
 * that follows the pull state.
 */
public class LoadingLayout extends LinearLayout implements IHeaderCallBack, IFooterCallBack {
    private final boolean header;
    private final ProgressBar progress;
    private final TextView hint;
    private long lastRefreshTime;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        this.header = header;
        setGravity(Gravity.CENTER);
        setBackgroundResource(R.color.ptr_background);
        LayoutInflater.from(context).inflate(R.layout.ptr_loading_layout, this);
        progress = (ProgressBar) findViewById(R.id.ptr_progress);
        hint = (TextView) findViewById(R.id.ptr_text);
        onStateNormal();
    }

    private void setState(boolean loading, int textRes) {
        progress.setVisibility(loading ? View.VISIBLE : View.GONE);
        hint.setText(textRes);
    }

    @Override
    public void show() {
        show(true);
    }

    @Override
    public void hide() {
        show(false);
    }

    @Override
    public void show(boolean show) {
        setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void onStateNormal() {
        setState(false, header ? R.string.ptr_pull_down : R.string.ptr_pull_up);
        if (header && lastRefreshTime > 0) {
            hint.append("  " + getContext().getString(R.string.ptr_last_time,
                    DateFormat.format("HH:mm", lastRefreshTime)));
        }
    }

    @Override
    public void onStateReady() {
        setState(false, header ? R.string.ptr_release_refresh : R.string.ptr_release_load);
    }

    @Override
    public void onReleaseToLoadMore() {
        onStateReady();
    }

    @Override
    public void onStateRefreshing() {
        setState(true, header ? R.string.ptr_refreshing : R.string.ptr_loading);
    }

    @Override
    public void onStateComplete() {
        setState(false, R.string.ptr_complete);
    }

    /**
     * Back to the resting hint; hidden as well when asked to.
     */
    @Override
    public void onStateFinish(boolean hide) {
        onStateNormal();
        if (hide) {
            hide();
        }
    }

    /**
     * offset is how far the strip is pulled out; at its full height a release starts loading.
     */
    @Override
    public void onHeaderMove(double moved, int targetY, int offset) {
        if (offset >= getHeaderHeight()) {
            onStateReady();
        } else {
            onStateNormal();
        }
    }

    @Override
    public void setRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    @Override
    public int getHeaderHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ptr_loading_height);
    }

    @Override
    public int getFooterHeight() {
        return getHeaderHeight();
    }

    /**
     * The loaded content does not fill the view, so nothing can be pulled up past it: the footer
     * stays hidden until the next pull.
     */
    @Override
    public void callWhenNotAutoLoadMore(XRefreshView xRefreshView) {
        onStateFinish(true);
    }
}
