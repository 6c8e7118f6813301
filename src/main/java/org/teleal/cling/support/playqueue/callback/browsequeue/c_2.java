package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of the queue now playing (PlayList XML).
 */
public abstract class c_2 extends BrowseQueueCallback {
	public c_2(Service service) {
		super(service, "CurrentQueue");
	}
}
