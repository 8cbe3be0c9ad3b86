package com.sylavio.cc.view.abstracts;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import com.sylavio.cc.view.pullLibrary.PullToRefreshListView;

/**
 * A block of views that a subclass builds from data T and adds to a pull-to-refresh list
 * (usually as a list header).
 */
public abstract class BaseListView<T> {
    protected LayoutInflater layoutInflater;
    protected Context baseContext;

    public BaseListView(Activity activity) {
        if (activity != null) {
            baseContext = activity;
            layoutInflater = LayoutInflater.from(activity);
        }
    }

    protected abstract void fillView(T data, PullToRefreshListView view);

    /**
     * Builds the block into the list. Made without an activity, the block takes the list's.
     */
    public void addToList(T data, PullToRefreshListView view) {
        if (layoutInflater == null) {
            baseContext = view.getContext();
            layoutInflater = LayoutInflater.from(baseContext);
        }
        fillView(data, view);
    }
}
