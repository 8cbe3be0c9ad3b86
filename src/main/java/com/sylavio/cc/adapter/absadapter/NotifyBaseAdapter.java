package com.sylavio.cc.adapter.absadapter;

import android.widget.BaseAdapter;

/**
 * Base of adapters that refresh their own rows (ActivityJoinAdapter); it adds nothing to
 * BaseAdapter.
 */
public abstract class NotifyBaseAdapter extends BaseAdapter {
}
