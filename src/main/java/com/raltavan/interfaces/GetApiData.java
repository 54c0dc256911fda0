package com.raltavan.interfaces;

/**
 * Callback of Utils.volleyStringRequst: the decoded JSON text of the reply, or null on an error.
 * Called on the main thread.
 */
public interface GetApiData {
    void getData(String result);
}
