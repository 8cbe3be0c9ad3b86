/*
 * Base for list fragments that listens to list scrolling to switch between a back-to-top button
 * and a counter of items reached. initUPTag must be called with the inflated root before any
 * scroll callback arrives, because onScroll uses the views it binds. When shownum is true,
 * onScroll infers the scroll direction by comparing the first visible position and the first
 * child's top offset with the values from the previous call. Upward scrolling shows upTop and
 * downward scrolling shows the counter. The lastRefresh flag is only stored and returned here.
 */
package com.sylavio.cc.fragment.abstracts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.sylavio.cc.R;
import com.sylavio.cc.hub.ReSelect;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

@Instrumented
public abstract class TabLoadMoreFragment extends Fragment implements AbsListView.OnScrollListener,ReSelect {
	/**分页页码*/
	private TextView current_num_tv;
	private View upTop,upTagView,currentNums;
	protected boolean shownum = false;
	private int lastItem=0,fromTop=0;
	private boolean upDirection = false,lastRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Until this runs, all four views are null. onScroll touches upTagView on every call and
	 * touches the others when shownum is true. The counter starts hidden.
	 */
	protected void initUPTag(View root){
		currentNums = root.findViewById(R.id.currentNums);
		currentNums.setVisibility(View.GONE);
		upTop = root.findViewById(R.id.upTop);
		upTagView = root.findViewById(R.id.upTagView);
		current_num_tv = (TextView) root.findViewById(R.id.current_num);
		upTop.setOnClickListener(new View.OnClickListener() {
			@Override
			@Instrumented
			public void onClick(View v) {
				VdsAgent.onClick(this, v);
				jumpToTop();
			}
		});
	}




	/**
	 * Called from the upTop click; empty here, so subclasses override it to move their list.
	 */
	protected void jumpToTop(){

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		if(shownum){
			// The child's pixel offset breaks ties when the first visible position is unchanged;
			// an empty list counts as 0.
			View c = view.getChildAt(0);
			int top = (c == null) ? 0 : c.getTop();
			// A larger first position means the list moved down, e.g. 3 to 5. With the same
			// position, a top offset rising from -40 to -10 means upward. Equal values keep the
			// previous direction.
			if (firstVisibleItem > lastItem)
				upDirection = false;
			else if (firstVisibleItem < lastItem)
				upDirection = true;
			else {
				if (top > fromTop)
					upDirection = true;
				else if (top < fromTop)
					upDirection = false;
			}
			lastItem = firstVisibleItem;
			fromTop = top;
			// Downward shows the last visible position as a count, e.g. first 10 with 6 visible
			// shows 16.
			if (upDirection) {
				currentNums.setVisibility(View.GONE);
				upTop.setVisibility(View.VISIBLE);
			} else {
				upTop.setVisibility(View.GONE);
				currentNums.setVisibility(View.VISIBLE);
				current_num_tv.setText(Integer.toString(firstVisibleItem + visibleItemCount));
			}
		}
		// This sits outside the shownum check, so the top tag tracks position even when the
		// counter is off.
		upTagView.setVisibility(firstVisibleItem<=0?View.GONE:View.VISIBLE);
	}

	public void setLastRefresh(boolean lastRefresh) {
		this.lastRefresh = lastRefresh;
	}

	public boolean isLastRefresh() {
		return lastRefresh;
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
