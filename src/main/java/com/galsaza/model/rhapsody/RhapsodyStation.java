/*
 * A Napster radio station; RhapsodyAlbumInfo.convert uses its id and name, but not its summary.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;

/**
 * A Napster radio station.
 */
public class RhapsodyStation implements Serializable {
	public String id = "";
	public String name = "";
	public String summary = "";
}
