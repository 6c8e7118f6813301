package com.galsaza.action.ximalaya;

import java.io.Serializable;

/**
 * One Ximalaya album or track. Only tracks carry a play_url (null for albums); timer is the
 * yyyy-M-d date of the last update or creation.
 */
public class XmlyAlbumItemInfo implements Serializable {
	public long id = 0;
	public String title = "";
	public String cover_url = "";
	public String play_url = null;
	public String creator = "";
	public String timer = "";
	public long play_count = 0;
}
