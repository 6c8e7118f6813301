package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of the total queue (TotalQueue XML, read by PlayQueueParser).
 */
public abstract class e extends BrowseQueueCallback {
	public e(Service service) {
		super(service, "TotalQueue");
	}
}
