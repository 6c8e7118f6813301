package com.galsaza.action.ximalaya;

import java.io.Serializable;

/**
 * One row of a Ximalaya category, tag or host (zhubo) list. bAll marks the synthetic "All" row
 * that stands for the whole category.
 */
public class XmlyItemInfo implements Serializable {
	public long id = 0;
	public String title = "";
	public String cover_url = "";
	public boolean bAll = false;
}
