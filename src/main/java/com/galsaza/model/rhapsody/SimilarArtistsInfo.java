package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An artist and the artists similar to it.
 */
public class SimilarArtistsInfo implements Serializable {
	public RhapsodyArtist artist = new RhapsodyArtist();
	public List<RhapsodyArtist> artists = new ArrayList<RhapsodyArtist>();
}
