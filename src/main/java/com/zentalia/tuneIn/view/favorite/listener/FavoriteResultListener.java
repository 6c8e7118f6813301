package com.zentalia.tuneIn.view.favorite.listener;

/**
 * Outcome of following or unfollowing a TuneIn station.
 */
public interface FavoriteResultListener {
    void onAddFavoriteSuccess();

    void onAddFavoriteFailed();

    void onDeleteFavoriteSuccess();

    void onDeleteFavoriteFailed();
}
