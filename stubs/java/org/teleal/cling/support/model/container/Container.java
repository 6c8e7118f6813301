// Stand-in for Cling 1.0 Container (org.teleal.cling.support.model.container.Container): a DIDL container holding items.
package org.teleal.cling.support.model.container;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.item.Item;

public class Container extends DIDLObject {

	private Integer childCount;
	private boolean searchable;
	private final List<Item> items = new ArrayList<Item>();

	public Container(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Integer childCount) {
		super(id, parentID, title, creator, clazz);
		this.childCount = childCount;
	}

	public Container setSearchable(boolean searchable) {
		this.searchable = searchable;
		return this;
	}

	public boolean isSearchable() {
		return searchable;
	}

	public synchronized Container addItem(Item item) {
		items.add(item);
		return this;
	}

	public Container setChildCount(Integer childCount) {
		this.childCount = childCount;
		return this;
	}

	public Integer getChildCount() {
		return childCount;
	}

	/**
	 * Returns a copy, whereas Cling returns the container's own list, where adding to it changes
	 * the container.
	 */
	public synchronized List<Item> getItems() {
		return new ArrayList<Item>(items);
	}
}
