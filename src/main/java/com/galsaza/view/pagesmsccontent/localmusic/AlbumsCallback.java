/*
 * Receives one loaded page of AlbumInfo results together with its page index.
 */
package com.galsaza.view.pagesmsccontent.localmusic;

import com.galsaza.model.AlbumInfo;

import java.util.List;

public interface AlbumsCallback {

	public void onAlbumsLoaded(List<AlbumInfo> albums, int pageIndex);
	
}
