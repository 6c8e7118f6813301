// Stand-in for Cling 1.0 Item (org.teleal.cling.support.model.item.Item): a DIDL item.
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;

public class Item extends DIDLObject {

	public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz) {
		super(id, parentID, title, creator, clazz);
	}
}
