/*
 * Stand-in for Google Play services' PendingResult (its APIs run inside the Google Play services
 * app, which cannot be had here): a result that is ready at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(mResult);
    }
}
