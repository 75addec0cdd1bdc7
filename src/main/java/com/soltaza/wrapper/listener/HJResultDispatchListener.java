/*
 * callBackGame calls this, and results that come from handler messages arrive on the main thread.
 */
package com.soltaza.wrapper.listener;

/**
 * Receives every result of the wrapper: a numeric code, its name and the JSON that goes with it
 * (or null).
 */
public interface HJResultDispatchListener {
    void dispatchResult(int code, String javaInfo, String jsonString);
}
