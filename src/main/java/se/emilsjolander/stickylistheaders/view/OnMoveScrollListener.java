/*
 * Reports a scroll change as a single int amount.
 */
package se.emilsjolander.stickylistheaders.view;

public interface OnMoveScrollListener {
    void onScroll(int scrollChanged);
}
