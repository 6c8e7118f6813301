/*
 * Adds no fields or methods to SourceItemBase, whose toString it keeps.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemGeneric extends SourceItemBase{
	
}
