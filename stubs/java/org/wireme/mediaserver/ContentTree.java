// Stand-in for the WireMe media server fork (ContentTree): the served items by id ("audio-item-<n>"); adding one starts the HTTP server.
package org.wireme.mediaserver;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

public class ContentTree {

	public static final String ROOT_ID = "0";

	private static final Map<String, ContentNode> nodes = new ConcurrentHashMap<String, ContentNode>();
	private static final ContentNode rootNode;

	static {
		Container root = new Container(ROOT_ID, "-1", "Root", "GNaP MediaServer", new DIDLObject.Class("object.container"), 0);
		root.setWriteStatus(WriteStatus.NOT_WRITABLE);
		rootNode = new ContentNode(ROOT_ID, root);
		nodes.put(ROOT_ID, rootNode);
	}

	public static ContentNode getRootNode() {
		return rootNode;
	}

	public static ContentNode getNode(String id) {
		return id == null ? null : nodes.get(id);
	}

	public static boolean hasNode(String id) {
		return getNode(id) != null;
	}

	/** Registers a node; from then on the server is up to serve it. */
	public static void addNode(String id, ContentNode node) {
		nodes.put(id, node);
		MediaServer.start();
	}
}
