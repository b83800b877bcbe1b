// Replaces SwipeToLoadLayout (com.aspsine.swipetoloadlayout): the refresh callback.
package com.aspsine.swipetoloadlayout;

/**
 * Called when a refresh starts (a pull down at the top, or setRefreshing(true)).
 */
public interface OnRefreshListener {

    void onRefresh();
}
