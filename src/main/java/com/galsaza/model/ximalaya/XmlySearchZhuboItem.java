/*
 * Serializable record of one Zhubo search result: identity, three avatar sizes, album and track
 * counts, and category. Every field is a string that starts out empty.
 */
package com.galsaza.model.ximalaya;

import java.io.Serializable;

/**
 * 搜索主播的实体类
 * 
 */
public class XmlySearchZhuboItem implements Serializable {

    public String uid = "";
    public String nickname = "";
    public String avatar_url_small = "";
    public String avatar_url_middle = "";
    public String avatar_url_large = "";

    public String albums_count = "";
    public String tracks_count = "";
    public String ptitle = "";

    public String person_describe = "";
    public String zhubo_category_id = "";
    public String zhubo_category_title = "";
}
