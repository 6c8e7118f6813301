/*
 * One bar in the music screen's side list, holding its type, name, icon, a validity flag and the
 * albums it shows, with barCapacity tracking the album count.
 */
package com.galsaza.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我在Music界面左侧可以点击的Bar项信息
 */
public class MyMusicBarItem implements Serializable {
	// Bar类别
	public MyMusicBarType musicBarType;
	// Bar名称
	public String barName;
	// Bar对应的图标ID
	public int barIconId = 0;
	//每个MyMusicBar中当前歌曲数
	public int barCapacity = 0;
	
	public boolean valid = false;
	
	public List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
	
	public MyMusicBarItem(MyMusicBarType type, String name, int iconId) {
		this.musicBarType = type;
		this.barName = name;
		this.barIconId = iconId;
	}
	
	public void setValid(boolean b)
	{
		valid = b;
	}
	
	public boolean isValid()
	{
		return valid;
	}
	
	/**
	 * Stores the given list itself rather than a copy, and sets barCapacity to its size, or to 0
	 * for null.
	 */
	public void setAlbumInfos(List<AlbumInfo> infos)
	{
		albumInfos = infos;
		this.barCapacity = infos==null?0:infos.size();
	}
	
	public void setBarCapacity(int capacity)
	{
		this.barCapacity = capacity;
	}
	
}
