package com.galsaza.action.rhapsody;

import java.util.List;

/**
 * Outcomes of the Napster requests (RhapsodyApi).
 */
public class RhapsodyCallbacks {

	public interface DataCallback<T> {
		void onSuccess(List<T> list);

		void onFailure(Throwable error);
	}

	public interface ItemCallback<T> {
		void onSuccess(T item);

		void onFailure(Throwable error);
	}

	/** An item asked for by id, with that id. */
	public interface IdItemCallback<T> {
		void onSuccess(T item, String id);

		void onFailure(Throwable error, String id);
	}

	/** Search results of one type for one keyword. */
	public interface SearchResultCallback {
		void onSuccess(List list, String type, String keyword);

		void onFailure(Throwable error, String type);
	}
}
