package com.sylavio.cc.hub;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Loads the next page when a {@link RecyclerView} with a {@link LinearLayoutManager} is scrolled to its end,
 * optionally pausing the image loader while the list settles.
 */
public abstract class LoadAndRefreshListener extends RecyclerView.OnScrollListener {


    boolean isLastRow = false;
    private boolean supportPause = false;
    private final ImageLoader imageLoader;

    /**
     * @param supportPause true to pause the image loader while the list is settling
     */
    public LoadAndRefreshListener(boolean supportPause) {
        this.supportPause = supportPause;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemCount = layoutManager.getItemCount();
        isLastRow = (firstVisibleItem + visibleItemCount == totalItemCount && (totalItemCount > 0) && (firstVisibleItem > 0));
        showUpTag(firstVisibleItem > visibleItemCount);

    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        switch (newState) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (supportPause) {
                    imageLoader.resume();
                }
                if (isLastRow) {
                    loadNextPage();
                }
                isLastRow = false;
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (supportPause) {
                    imageLoader.pause();
                }
                break;
        }
    }

    public void showUpTag(boolean show) {

    }

    public abstract void loadNextPage();

}
