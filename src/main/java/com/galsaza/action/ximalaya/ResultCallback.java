/*
 * Callback pair for receiving a paged XmlySearchPageResults of T or a failure.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.model.ximalaya.XmlySearchPageResults;

public interface ResultCallback<T> {
	void onSuccess(XmlySearchPageResults<T> result);
	void onFailure(Throwable t);
}
