/*
 * Declares two setters for an empty view: an internal variant and a public one.
 */
package com.sylavio.cc.view.pullLibrary.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

    public void setEmptyViewInternal(View emptyView);

    public void setEmptyView(View emptyView);
}
