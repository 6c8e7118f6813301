package org.teleal.cling.support.playqueue.callback.browsequeue.playlist;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A play list read back from the device by PlayListParser. Strings start as "".
 */
public class ParsedPlayList {
	public String listName = "";
	public String searchUrl = "";
	public String loginUsername = "";
	public String stationId = "";
	public String groupName = "";
	public String srcParent = "";
	public String sourceName = "";
	public String quality = "";
	public List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
}
