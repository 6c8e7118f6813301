package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of the queue now playing (PlayList XML).
 */
public abstract class BrowseCurrentQueue extends BrowseQueueCallback {
	public BrowseCurrentQueue(Service service) {
		super(service, "CurrentQueue");
	}
}
