/*
 * Tracks during scrolling whether the list's bottom is showing, then calls the overridable
 * onLastItemPosition hook once scrolling settles there.
 */
package se.emilsjolander.stickylistheaders.view;

import android.widget.AbsListView;

/**
 * Catch if user wants more data and call a listener event
 *
 */
public class OnMoreScrollListener implements AbsListView.OnScrollListener {
    boolean isLastRow = false;

    @Override
    public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Requires first + visible == total, excluding a list fully on screen: 15+5 of 20 sets the
        // flag, 0+5 of 5 does not.
        if(firstVisibleItem+visibleItemCount==totalItemCount&& totalItemCount > 0 && firstVisibleItem > 0){
            isLastRow = true;

        }else{
            isLastRow = false;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState){
            case SCROLL_STATE_IDLE:
                if(isLastRow){
                    this.onLastItemPosition();
                }
                // Resets after each idle state.
                isLastRow = false;
                break;
        }
    }

    public void onLastItemPosition(){}
}
