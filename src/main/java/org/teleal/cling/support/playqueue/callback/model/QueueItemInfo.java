/*
 * Holds the descriptive state of one play queue (name, source, search URL, paging, group and login
 * details) as mutable public fields, with extraInfo the only field behind accessors. An instance
 * starts empty, is built from a name, source and URL, or is filled from a PresetModeItem through
 * applyPreset.
 */
package org.teleal.cling.support.playqueue.callback.model;

import com.galsaza.model.PresetModeItem;

public class QueueItemInfo {
	public String name = ""; // 队列名称
	public String source = ""; // 队列来源	
	public String searchUrl = ""; // 专辑，或者播放列表URL
	public int quality = 0; // 专辑，或者播放列表包含的歌曲质量
	public long updateTime = 0; // 专辑，或者播放列表，最后更新时间
	public int lastPlayIndex = 1; // 播放列表，最后的播放位置
	public int trackNumber = 0; // 专辑，或者播放列表的歌曲数量	
	public String groupName = "";     // Group 队列所在的组名称
	private String extraInfo = ""; // 额外信息
	public int searchPage = 0;  // 专辑，或者播放列表当前页
	public int pageCount = 0;  // 专辑，或者播放列表，总共多少页
	public String stationId = ""; // 电台id
	public String srcParent = ""; // source的根
	public String loginUsername = ""; // 登录用户名
	public String spare = "";
		
	
	public QueueItemInfo(){
		
	}
	public QueueItemInfo(String aName, String aSource,String aSearchUrl){
		name = aName;
		source = aSource;
		searchUrl = aSearchUrl;
	}
	/**
	 * Overwrites the nine preset-derived fields from item and leaves quality, updateTime,
	 * lastPlayIndex, trackNumber, extraInfo and spare as they were; item must be non-null, or the
	 * first read throws.
	 */
	public void applyPreset(PresetModeItem item)
	{
		stationId = item.stationId;
		searchUrl = item.searchUrl;
		searchPage = item.search_page;
		pageCount = item.page_count;
		name = item.queueName;
		source = item.sourceType;
		srcParent = item.SrcParent;
		loginUsername = item.Login_username;
		groupName = item.Group_name;
	}
	
	@Override
	public String toString() {
		// The text shows eight fields; paging, station, source root, login and extra info are not
		// included.
		return "ListInfoItem [Name=" + name + ", Source=" + source + ", SearchUrl=" + searchUrl + ", Quality=" + quality + ", UpdateTime=" + updateTime
				+ ", LastPlayIndex=" + lastPlayIndex + ", TrackNumber=" + trackNumber + ", GroupName="
				+ groupName + "]";
	}
	
	public void setPaging(int aSearchPage, int aPageCount){
		searchPage = aSearchPage;
		pageCount = aPageCount;		
	}
	public void setExtraInfo(String aExtraInfo)
	{
		extraInfo = aExtraInfo;
	}
	public String getExtraInfo()
	{
		return extraInfo;
	}
}
