// Replaces SwipeToLoadLayout (com.aspsine.swipetoloadlayout): the load-more callback.
package com.aspsine.swipetoloadlayout;

/**
 * Called when loading more starts (a push up at the bottom, or setLoadingMore(true)).
 */
public interface OnLoadMoreListener {

    void onLoadMore();
}
