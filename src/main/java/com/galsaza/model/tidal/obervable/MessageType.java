package com.galsaza.model.tidal.obervable;

/**
 * Kinds of message: My Music categories and per-service login status changes.
 */
public enum MessageType {
	Type_My_Music_Playlists, Type_My_Music_Artist, Type_My_Music_Album, Type_My_Music_Tracks, Type_Tidal_Login_Status, Type_Napster_Login_Status, Type_iHeartRadio_Login_Status, Type_Deezer_Login_Status, Type_New_Tidal_Status

}
