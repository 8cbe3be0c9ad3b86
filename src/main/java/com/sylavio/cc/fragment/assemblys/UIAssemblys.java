/*
 * Contract for list-row components: getView supplies the row view, setView binds data.
 */
package com.sylavio.cc.fragment.assemblys;

import android.view.View;

public interface UIAssemblys {
	public View getView(Object obj);
	public void setView(Object obj);
}
