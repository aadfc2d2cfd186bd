/*
 * Defines how an asynchronous request reports either its response or its failure.
 */
package com.fendabex.adiscope.util.nrest;

public interface Callback<T> {
    void onResponse(Executor<T> call, Response<T> response);

    void onFailure(Executor<T> call, Throwable t);
}
