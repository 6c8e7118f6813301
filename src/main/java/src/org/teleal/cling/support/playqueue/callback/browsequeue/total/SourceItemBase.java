/*
 * Holds the fields shared by every play-queue source entry. Defaults make unset text fields empty
 * strings, paging 1 and rating 0. toString prints only the eight text fields from name to
 * trackNumber.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemBase {
	public String name = "";
	public String source = "";
	public String searchUrl = "";
	public String picUrl = "";
	public String quality ="";
	public String updateTime ="";
	public String lastPlayIndex = "";
	public String trackNumber ="";
	public boolean disabled = false;
	public boolean visible = true;
	
	public String userName = "";
	public int pageIndex = 1;
	public int pageSize = 1;
	public String rating ="0";

	public String version = "1.0";

	public int count =0;
	
	public String extra = "";

	@Override
	public String toString() {
		return "SourceItemBase [Name=" + name + ", Source=" + source + ", SearchUrl=" + searchUrl + ", PicUrl="
				+ picUrl + ", Quality=" + quality + ", UpdateTime=" + updateTime
				+ ", LastPlayIndex=" + lastPlayIndex + ", TrackNumber=" + trackNumber + "]";
	}
}
