package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Requests the next page when the list scrolls near its end. Subclasses load the data in
 * onLoadMore.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 5;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;
    // Store a handle to the layout manager
    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Capture the current layout parameters
        int lastVisibleItem = 0;
        int totalItemCount = layoutManager.getItemCount();
        if ( layoutManager instanceof StaggeredGridLayoutManager ) {
            int[] lastVisibleItemPositions =
                    ((StaggeredGridLayoutManager)layoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItem = findMaxValue(lastVisibleItemPositions);
        } else if ( layoutManager instanceof LinearLayoutManager ) {
            lastVisibleItem = ((LinearLayoutManager)layoutManager).findLastVisibleItemPosition();
        } else if ( layoutManager instanceof GridLayoutManager ) {
            lastVisibleItem = ((GridLayoutManager)layoutManager).findLastVisibleItemPosition();
        }

        // If the total item count shrank, assume the list was
        // invalidated and reset back to the initial state
        if (totalItemCount < previousTotalItemCount) {
            currentPage = this.startingPageIndex;
            previousTotalItemCount = totalItemCount;
            if (totalItemCount == 0) { this.loading = true; }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (this.loading && totalItemCount > previousTotalItemCount) {
            this.loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // If it isn’t currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!loading && (lastVisibleItem + visibleThreshold) > totalItemCount) {
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
            // Further loads are blocked until the item count grows past previousTotalItemCount.
            loading = true;
        }
    }

    /**
     * Returns 0 for an empty array. Otherwise the first element seeds the maximum, so negative
     * positions are handled correctly.
     */
    public int findMaxValue(int[] array)
    {
        int maxValue = 0;
        for(int i=0; i < array.length; i++) {
            if (i == 0)
                maxValue = array[i];
            else if(array[i] > maxValue){
                maxValue = array[i];
            }
        }
        return maxValue;
    }

    /**
     * Defines the process for actually loading more data based on page
     */
    public abstract void onLoadMore(int page, int totalItemsCount);
}
