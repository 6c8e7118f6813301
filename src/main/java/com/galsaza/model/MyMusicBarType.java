/*
 * Lists the kinds of music source bars, each with a private Chinese description string.
 */
package com.galsaza.model;

/**
 * 我的音乐类别
 */
public enum MyMusicBarType {
	TYPE_LOCAL_PHONE("手机本地音乐"),
	TYPE_USB_DISK("U 盘音乐"),
	TYPE_WLAN("局域网"),
	TYPE_DEFINED_SONG_LIST("自定义歌单"),
	TYPE_DEFINED_ALL("全自定义部歌单"),
	TYPE_LAST_PLAYED("最近播放"),
	TYPE_EMPTY("空白项");
	
	private MyMusicBarType(String n) {
		this.desc = n;
	}
	
	private String desc = "";
	
}
