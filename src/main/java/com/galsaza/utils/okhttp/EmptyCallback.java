/*
 * Callback that ignores both outcomes, for requests whose result the caller doesn't need.
 */
package com.galsaza.utils.okhttp;

public class EmptyCallback extends HttpClient2.ResponseCallback{
    @Override
    public void onSuccess(Object data) {

    }

    @Override
    public void onFailure(Exception e) {

    }
}
