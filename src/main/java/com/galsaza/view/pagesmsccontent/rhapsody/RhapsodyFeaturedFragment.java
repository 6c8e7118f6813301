package com.galsaza.view.pagesmsccontent.rhapsody;

/**
 * Napster Featured: the editorial posts by genre.
 */
public class RhapsodyFeaturedFragment extends PostsListFragment {
}
