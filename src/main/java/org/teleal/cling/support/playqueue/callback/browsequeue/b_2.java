package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of one named queue (PlayList XML).
 */
public abstract class b_2 extends BrowseQueueCallback {
	public b_2(Service service, String queueName) {
		super(service, queueName);
	}
}
