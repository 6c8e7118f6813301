package com.galsaza.view.pagesmsccontent.rhapsody;

/**
 * An editorial post's page: the playlist it presents.
 */
public class ItemDetailFragment extends RhapsodyPlaylistFragment {
}
