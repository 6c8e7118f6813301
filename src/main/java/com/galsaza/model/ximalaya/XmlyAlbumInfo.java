package com.galsaza.model.ximalaya;

import com.galsaza.model.AlbumInfo;

/**
 * A Ximalaya track as played: the AlbumInfo plus its creation date and play count for the list.
 */
public class XmlyAlbumInfo extends AlbumInfo {
    public String create_at = "";
    public long plays_count = 0;
}
