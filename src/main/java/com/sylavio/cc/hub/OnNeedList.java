/*
 * Supplies a list of ApplyBean items, a Handler and a Context to its users.
 */
package com.sylavio.cc.hub;

import android.content.Context;
import android.os.Handler;

import com.sylavio.cc.model.ApplyBean;

import java.util.List;

public interface OnNeedList {
    List<ApplyBean> getList();
    Handler getmHandler();
    Context getContext();
}
