/*
 * Kinds of node in a page; PrimeIndex uses them to choose between opening a child page, playing,
 * and playing as radio.
 */
package com.zentalia.amazonmusic_library.utils;

public enum NodeType {
    SongList, SongSet, SongStation, Songs, ListNode, LastNode,
    catalog_tracks_search, library_tracks_search, stations_search, stations_seemore,
    tracks_see_more, see_more
}
