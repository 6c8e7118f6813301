/*
 * Serializable record of one track, with every field a string that starts out empty.
 * XmlyTrackUtils.toAlbumInfo maps it into a playable AlbumInfo.
 */
package com.galsaza.model.ximalaya;

import java.io.Serializable;

/**
 * 搜索专辑里面的单曲的目口实体类
 * 
 */
public class XmlySearchTrackItem implements Serializable {

    public String id = "";
    public String title = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";

    /**
     * Two URL and size pairs, suffixed 32 and 64; toAlbumInfo plays only play_url_64.
     */
    public String play_url_32 = "";
    public String play_size_32 = "";
    public String play_url_64 = "";
    public String play_size_64 = "";

    /**
     * Seconds as text, possibly fractional. XmlyTrackUtils parses it as a float and scales it by
     * 1000 to get milliseconds.
     */
    public String duration = "";
    public String category_id = "";
    public String category_title = "";
    public String album_id = "";
    public String album_title = "";
    public String nickname = "";
    public String uid = "";
    public String avatar_url = "";
    public String plays_count = "";
    public String favorites_count = "";
    public String comments_count = "";
    public String created_at = "";

}
