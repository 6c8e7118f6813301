package com.galsaza.model.deezer;

/** A playlist offered by the add-to-playlist action; an id containing "new" creates one. */
public class DeezerPlaylistChoice {
    public String id = "";
    public String title = "";
}
