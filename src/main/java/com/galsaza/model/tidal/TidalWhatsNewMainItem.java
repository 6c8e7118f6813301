package com.galsaza.model.tidal;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of a TIDAL page: its type ("playlists", "albums", "tracks", "genres" ...), how many
 * entries it shows (-1 all) and its entries.
 */
public class TidalWhatsNewMainItem {
	public String mTrackType = "";
	public int mShowNum = 0;
	public List<TiDalTracksBaseItem> mCurrList = new ArrayList<TiDalTracksBaseItem>();
	public List<TiDalMainBaseItem> mFeatureList = new ArrayList<TiDalMainBaseItem>();
}
