package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * Answer of a TIDAL login through the speaker.
 */
public class TiDalLoginBaseItem implements Serializable {
	public String userId = "";
	public String sessionId = "";
	public String countryCode = "";
}
