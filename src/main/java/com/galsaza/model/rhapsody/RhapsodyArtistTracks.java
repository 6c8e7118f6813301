/*
 * An artist with its tracks. Both fields start non-null and the list starts empty, so readers need
 * no null check.
 */
package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An artist with its tracks.
 */
public class RhapsodyArtistTracks implements Serializable {
	public RhapsodyArtist artist = new RhapsodyArtist();
	public List<RhapsodyTrack> tracks = new ArrayList<RhapsodyTrack>();
}
