package com.zentalia.amazonmusic_library.bean;

/**
 * Entry of a node response's itemDescriptions table. playable, subtitle and artist are kept as
 * parsed JSON (a "#key" text or an object).
 */
public class ItemDescription {
    private String itemLabel;
    private Object subtitle;
    private Object artist;
    private ImageBean image;
    private String navigationNodeSummary;
    private Object playable;

    public String getItemLabel() { return itemLabel; }
    public Object getSubtitle() { return subtitle; }
    public Object getArtist() { return artist; }
    public ImageBean getImage() { return image; }
    public String getNavigationNodeSummary() { return navigationNodeSummary; }
    public Object getPlayable() { return playable; }
}
