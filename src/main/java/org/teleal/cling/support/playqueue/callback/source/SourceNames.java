/*
 * Builds source names from "Android_" plus the media server's device name; they are computed once
 * when this interface initializes, and SourceClassifier matches against them.
 */
package org.teleal.cling.support.playqueue.callback.source;

import org.wireme.mediaserver.MediaServerInfo;

public interface SourceNames {
	public static final String	PREFIX				= "Android_" + MediaServerInfo.getDeviceName();
	/**
	 * 手机本地音乐播放
	 */
	public static final String	REMOTE_LOCAL		= PREFIX + "_RemoteLocal";
	/**
	 * 天天动听
	 */
	public static final String	TIANTIAN_DONGTING	= PREFIX + "天天动听";
	/**
	 * 天天动听搜索
	 */
	public static final String	TTPOD_SEARCH		= PREFIX + "ttpod_search";
}
