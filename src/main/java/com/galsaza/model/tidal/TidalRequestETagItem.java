package com.galsaza.model.tidal;

import java.io.Serializable;

/**
 * A cached TIDAL answer: the request URL, its ETag and the body.
 */
public class TidalRequestETagItem implements Serializable {
	public String searchUrl = "";
	public String eTag = "";
	public byte[] content = new byte[0];
}
