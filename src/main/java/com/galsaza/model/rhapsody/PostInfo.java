package com.galsaza.model.rhapsody;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An editorial post: a title, its picture and the playlists it presents.
 */
public class PostInfo implements Serializable {
	public String id = "";
	public String name = "";
	public String imageUrl = "";
	public List<RhapsodyPlaylist> playlists = new ArrayList<RhapsodyPlaylist>();
}
