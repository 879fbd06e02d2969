package com.ixsatro.gameshow.http;

/**
 * Receives the parsed response of one request on the main thread.
 */
public interface ResultCallback<V> {

    void onCallback(V result);
}
