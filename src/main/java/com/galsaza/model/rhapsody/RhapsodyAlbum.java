package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Napster album: releaseDate in milliseconds, the genre tags and the tracks when the answer
 * holds them.
 */
public class RhapsodyAlbum implements Serializable {
	public String id = "";
	public String name = "";
	public RhapsodyArtist artist = new RhapsodyArtist();
	public String label = "";
	public long releaseDate = 0;
	public Tags tags = new Tags();
	public List<String> images = new ArrayList<String>();
	public List<RhapsodyTrack> tracks = null;

	public static class Tags implements Serializable {
		public List<String> names = new ArrayList<String>();
	}
}
