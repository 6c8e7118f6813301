package org.teleal.cling.support.playqueue.callback.browsequeue.total;

import java.util.ArrayList;
import java.util.List;

/**
 * Total queue, name of the current play list and the source items of the queue.
 */
public class PlayQueue {
	
	public String totalQueue = "";
	public String currentPlayListName = "";
	public List<SourceItemBase> items = new  ArrayList<SourceItemBase>();
	
	/**
	 * Returns a new list of items whose source equals s exactly, or an empty list when none match.
	 * The items themselves are shared, not copied.
	 */
	public List<SourceItemBase> filterBySource(String s){
		List<SourceItemBase> all = new ArrayList<SourceItemBase>();
		for(SourceItemBase item: items){
			if(item.source!=null && item.source.equals(s)){
				all.add(item);
			}
		}
		return all;
	}

}
