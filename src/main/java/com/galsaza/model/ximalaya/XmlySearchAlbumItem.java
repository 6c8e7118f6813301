/*
 * Serializable record of one album search result. Every field is a string that starts out empty,
 * apart from the is_official flag. Counts and timestamps are held as text, so any numeric use
 * needs parsing first.
 */
package com.galsaza.model.ximalaya;

import java.io.Serializable;

/**
 * 搜索专辑的实体类
 * 
 */
public class XmlySearchAlbumItem implements Serializable {

    public String id = "";
    public String title = "";
    public String cover_url_small = "";
    public String cover_url_middle = "";
    public String cover_url_large = "";
    public String intro = "";
    public String category_id = "";
    public String category_title = "";
    public String avatar_url = "";
    public String nickname = "";
    public String uid = "";
    public String updated_at = "";
    public String tracks_count = "";
    public String plays_count = "";
    public String tags = "";

    public String last_uptrack_at = "";
    public boolean is_official = false;

}
