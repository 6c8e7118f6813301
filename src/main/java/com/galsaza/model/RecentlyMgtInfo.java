package com.galsaza.model;

/**
 * A recently played track in the edit list, with its selection state.
 */
public class RecentlyMgtInfo {
	private final AlbumInfo albumInfo;
	private boolean checked;

	public RecentlyMgtInfo(AlbumInfo albumInfo, boolean checked) {
		this.albumInfo = albumInfo;
		this.checked = checked;
	}

	public AlbumInfo getAlbumInfo() {
		return albumInfo;
	}

	public boolean getChecked() {
		return checked;
	}
}
