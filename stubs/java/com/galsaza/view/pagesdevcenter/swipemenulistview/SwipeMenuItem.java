// Stand-in for the baoyz SwipeMenuListView library's SwipeMenuItem (renamed package): one button of a row's swipe menu.
package com.galsaza.view.pagesdevcenter.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

	private final Context context;
	private String title;
	private int titleColor = 0xffffffff;
	private int titleSize = 15;
	private Drawable background;
	private int width;

	public SwipeMenuItem(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/** Text size in sp. */
	public void setTitleSize(int size) {
		titleSize = size;
	}

	public int getTitleSize() {
		return titleSize;
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	public Drawable getBackground() {
		return background;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}
}
