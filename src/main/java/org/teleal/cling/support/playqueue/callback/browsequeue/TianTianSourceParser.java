package org.teleal.cling.support.playqueue.callback.browsequeue;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemGeneric;

/**
 * TianTian entry of the total queue: only the shared fields.
 */
public class TianTianSourceParser extends SourceParser {

	public TianTianSourceParser(String text) {
		super(text);
	}

	@Override
	public SourceItemBase parseSource() {
		return fillBase(new SourceItemGeneric());
	}
}
