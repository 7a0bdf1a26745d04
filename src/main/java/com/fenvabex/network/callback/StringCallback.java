package com.fenvabex.network.callback;

/**
 * The answer to a request, on the main thread: the body of a 2xx answer, or the failure.
 */
public interface StringCallback {
    void onFailure(Throwable e);

    void onSuccess(String s);
}
