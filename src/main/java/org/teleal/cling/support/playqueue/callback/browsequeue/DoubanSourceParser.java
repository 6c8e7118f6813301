/*
 * Builds a SourceItemDouban from one Douban entry of the total-queue XML text. fillBase sets the
 * fields shared by all sources, and then each Douban-specific element is read by name. The result
 * is returned through the SourceItemBase type, as SourceParser.parseSource requires.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Douban entry of the total queue; element names as in SourceItemDouban.toString.
 */
public class DoubanSourceParser extends SourceParser {

	public DoubanSourceParser(String text) {
		super(text);
	}

	@Override
	public SourceItemBase parseSource() {
		// The result is assigned to SourceItemDouban without a cast, so fillBase returns the item
		// it was given, typed as its argument.
		SourceItemDouban item = fillBase(new SourceItemDouban());
		// Each call passes the field's present value alongside the element name. What value
		// returns for an absent element therefore decides whether the item's default survives.
		item.loginUsername = value("Login_username", item.loginUsername);
		item.loginPassword = value("Login_password", item.loginPassword);
		item.stationId = value("StationID", item.stationId);
		item.stationLimit = value("StationLimit", item.stationLimit);
		item.autoGenerate = value("AutoGenerate", item.autoGenerate);
		item.markSearch = value("MarkSearch", item.markSearch);
		item.description = value("Description", item.description);
		item.groupName = value("Group_name", item.groupName);
		item.collected = value("Collected", item.collected);
		item.maxTrackNumber = value("MaxTrackNumber", item.maxTrackNumber);
		item.currentPage = value("CurrentPage", item.currentPage);
		item.totalPages = value("TotalPages", item.totalPages);
		return item;
	}
}
