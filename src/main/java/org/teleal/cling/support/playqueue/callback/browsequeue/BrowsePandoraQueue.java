package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.model.meta.Service;

/**
 * BrowseQueue of the Pandora source entry (one ListRoot, read by PandoraQueueParser).
 */
public abstract class BrowsePandoraQueue extends BrowseQueueCallback {
	public BrowsePandoraQueue(Service service) {
		super(service, "Pandora");
	}
}
