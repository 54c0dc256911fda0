package com.raltavan.interfaces;

/**
 * Asks the owner of a paged list for its next page.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
