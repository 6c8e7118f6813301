package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of the total queue (TotalQueue XML, read by PlayQueueParser).
 */
public abstract class BrowseTotalQueue extends BrowseQueueCallback {
	public BrowseTotalQueue(Service service) {
		super(service, "TotalQueue");
	}
}
