/*
 * Abstract base fragment that forwards its hidden, pause, resume and user-visible-hint lifecycle
 * callbacks to VdsAgent, each after calling super. Subclasses must supply getTagName and may
 * override onReSelect.
 */
package com.sylavio.cc.fragment.abstracts;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sylavio.cc.hub.ReSelect;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class BaseFragment extends Fragment implements ReSelect {

	abstract public String getTagName();
	/**
	 * Empty default, so subclasses that ignore reselection need not override it.
	 */
	@Override
	public void onReSelect(){};
	public static BaseFragment getTabFragment(){
		return null;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,isVisibleToUser);
    }

}
