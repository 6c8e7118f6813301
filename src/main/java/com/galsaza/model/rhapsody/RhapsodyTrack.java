package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.List;

/**
 * A Napster track (duration in seconds); list answers of albums come as the same item with their
 * tracks.
 */
public class RhapsodyTrack implements Serializable {
	public String id = "";
	public String name = "";
	public String title = "";
	public int duration = 0;
	public RhapsodyArtist artist = new RhapsodyArtist();
	public RhapsodyAlbum album = new RhapsodyAlbum();
	public List<RhapsodyTrack> tracks = null;
}
