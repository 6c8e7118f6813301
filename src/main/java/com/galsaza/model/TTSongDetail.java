package com.galsaza.model;

import java.io.Serializable;

/**
 * One playable URL of a TTSong, with its bit rate and duration.
 */
public class TTSongDetail implements Serializable {
	public int Bitrate = 0;
	public long duration = 0;
	public String URL = "";
}
