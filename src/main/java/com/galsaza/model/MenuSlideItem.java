package com.galsaza.model;

import java.io.Serializable;

public class MenuSlideItem implements Serializable {
	public int iconID;
	public String title;
	public String type;
	
	public enum EnumSlideGroup 
	{
		TYPE_SEPERATOR_GROUP,
		TYPE_CONTENT_GROUP,
		TYPE_PLM_SWITCHMODE_GROUP,
	};
	
	public EnumSlideGroup slideGroup = EnumSlideGroup.TYPE_CONTENT_GROUP;
	
	/**
	 * t is stored as the title and t1 as the type. slideGroup stays the content group unless
	 * setSlideGroup is called.
	 */
	public MenuSlideItem(int icon, String t, String t1)
	{
		iconID = icon;
		title = t;
		type = t1;
	}
	
	public void setSlideGroup(EnumSlideGroup g)
	{
		slideGroup = g;
	}

}
