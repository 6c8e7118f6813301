/*
 * Describes one slide-menu entry by icon id, title and type string, with a group tag that tells
 * separator, content and PLM switch-mode entries apart.
 */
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
	 * slideGroup stays the content group unless setSlideGroup is called.
	 */
	public MenuSlideItem(int icon, String title, String type)
	{
		iconID = icon;
		this.title = title;
		this.type = type;
	}
	
	public void setSlideGroup(EnumSlideGroup g)
	{
		slideGroup = g;
	}

}
