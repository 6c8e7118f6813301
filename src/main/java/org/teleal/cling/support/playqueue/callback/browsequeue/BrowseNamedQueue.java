package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of one named queue (PlayList XML).
 */
public abstract class BrowseNamedQueue extends BrowseQueueCallback {
	public BrowseNamedQueue(Service service, String queueName) {
		super(service, queueName);
	}
}
