package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A genre: its own entry first in items, then its subgenres (id and name each); artists is the
 * same list, read where a genre's entries pick what to load.
 */
public class ArtistCategory implements Serializable {
	public String id = "";
	public String name = "";
	public List<RhapsodyArtist> items = new ArrayList<RhapsodyArtist>();
	public List<RhapsodyArtist> artists = items;
}
