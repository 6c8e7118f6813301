/*
 * Hands the text to PandoraSourceParser.parseSource and casts the result. A result that is not a
 * SourceItemPandora raises ClassCastException.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.pandora;

import org.teleal.cling.support.playqueue.callback.browsequeue.PandoraSourceParser;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraQueueParser {
	
	public static SourceItemPandora parsePandoraQueue(String text){
		PandoraSourceParser parser = new PandoraSourceParser(text);
		SourceItemPandora t = (SourceItemPandora) parser.parseSource();
		return t;
	}
	
}
