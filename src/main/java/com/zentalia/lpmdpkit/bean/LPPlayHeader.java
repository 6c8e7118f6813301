/*
 * Plain bean with the title, search URL and image URL of a music list; MusicListParser writes them
 * as ListName, SearchUrl and PicUrl. Each starts as an empty string.
 */
package com.zentalia.lpmdpkit.bean;

/**
 * Title, source URL and picture of a music list.
 */
public class LPPlayHeader {
    private String headTitle = "";
    private String searchUrl = "";
    private String imageUrl = "";

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
