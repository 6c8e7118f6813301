package com.galsaza.model;

/**
 * One row of the song options menu: its title, icon, option type (what a click does) and
 * whether it is shown and enabled.
 */
public class SongOptionItem {
	public String strTitle = "";
	public int icon_ID = 0;
	public int option_Type = -1;
	public boolean bEnable = true;
	public boolean bVisible = true;
}
