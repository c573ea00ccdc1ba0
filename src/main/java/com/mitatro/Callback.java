/*
 * Receives the outcome of a request: the response on success, or the thrown error.
 */
package com.mitatro;

public interface Callback<T> {
   void onSuccess(Request<T> request, Response<T> response);

   void onError(Request<T> request, Throwable throwable);
}
