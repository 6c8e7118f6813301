/*
 * Serializable record holding treble and bass (both 0 by default), a uuid (empty by default) and a
 * key name for each field.
 */
package com.galsaza.action.mcu_sharedPreference.eq;

import java.io.Serializable;

public class EQInfoItem implements Serializable {

	public int treble=0;
	public int bass=0;
	public String uuid = "";
	public static final String Key_Treble = "treble";
	public static final String Key_Bass = "bass";
	public static final String Key_UUID = "uuid";
}
