package com.galsaza.action.rhapsody;

import com.galsaza.model.rhapsody.ArtistCategory;

import java.util.List;

/**
 * The Napster genres, kept once loaded so other pages use them without asking again.
 */
public class RhapsodyCategoryLoader {

	private static RhapsodyCategoryLoader instance = null;
	private List<ArtistCategory> categories = null;

	public static synchronized RhapsodyCategoryLoader getInstance() {
		if (instance == null) {
			instance = new RhapsodyCategoryLoader();
		}
		return instance;
	}

	/** Keeps genres loaded by a page. */
	public void load(List<ArtistCategory> categories) {
		this.categories = categories;
	}

	public List<ArtistCategory> getCategories() {
		return categories;
	}

	/** Loads the genres, keeps them and hands them on. */
	public void loadCategories(final RhapsodyCallbacks.DataCallback<ArtistCategory> callback) {
		RhapsodyApi.getGenres(new RhapsodyCallbacks.DataCallback<ArtistCategory>() {
			@Override
			public void onSuccess(List<ArtistCategory> list) {
				if (list != null && list.size() > 0) {
					categories = list;
				}
				if (callback != null) {
					callback.onSuccess(list);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(error);
				}
			}
		});
	}

	public void release() {
		categories = null;
	}
}
