package com.raltavan.interfaces;

/**
 * Lets the search results adapter ask its fragment to reload the results.
 */
public interface NotifyAdapterSearchResult {
    void refreshAPI(boolean value);
}
