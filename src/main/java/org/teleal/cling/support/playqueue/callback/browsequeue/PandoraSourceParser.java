/*
 * Builds a SourceItemPandora from one total-queue entry. fillBase sets the shared fields first,
 * then the proxy, login, station and mark-search child elements are read. Each field keeps the
 * item's own default when its element is absent.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Pandora entry of the total queue.
 */
public class PandoraSourceParser extends SourceParser {

	public PandoraSourceParser(String text) {
		super(text);
	}

	@Override
	public SourceItemBase parseSource() {
		SourceItemPandora item = fillBase(new SourceItemPandora());
		item.httpProxy = value("Http_proxy", item.httpProxy);
		item.loginUsername = value("Login_username", item.loginUsername);
		item.loginPassword = value("Login_password", item.loginPassword);
		item.stationId = value("StationID", item.stationId);
		item.markSearch = value("MarkSearch", item.markSearch);
		return item;
	}
}
