// Stand-in for the baoyz SwipeMenuListView library's SwipeMenuCreator (renamed package): fills the menu of a row.
package com.galsaza.view.pagesdevcenter.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
