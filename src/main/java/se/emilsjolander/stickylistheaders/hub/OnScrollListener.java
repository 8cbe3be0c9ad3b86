package se.emilsjolander.stickylistheaders.hub;

/**
 * Delegate interface for scroll events
 *
 */
public interface OnScrollListener
{
    /**
     * The scroll has changed.
     *
     * @param scrollChanged - the amount that was scrolled.
     */
    void onScroll(int scrollChanged);
}
