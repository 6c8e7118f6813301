// Stand-in for the daimajia swipe library's SwipeItemMangerInterface (renamed): what an adapter of swipe rows offers.
package com.views.view.swipelayout;

public interface SwipeAdapterHost {

	void closeAllItems();
}
