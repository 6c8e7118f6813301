package com.galsaza.model.tidal.search;

import com.galsaza.model.tidal.TiDalTracksBaseItem;

/**
 * An artist found by a TIDAL search.
 */
public class TiDalSearchArtistItem extends TiDalTracksBaseItem {
}
