/*
 * Receives the reply body of an HttpAsyncTask call; the body is empty on failure.
 */
package com.veltanor.icbmt2022.module;

public interface HttpInterface {
    void onResult(String result);
}
