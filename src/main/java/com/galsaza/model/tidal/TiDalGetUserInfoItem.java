package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * The TIDAL account the speaker holds: msg is "Auto_Define" (logged in), "not login" or
 * "action timeout".
 */
public class TiDalGetUserInfoItem implements Serializable {
	public String msg = "";
	public String userId = "";
	public String sessionId = "";
	public String username = "";
	public String picture = "";
}
