package com.zentalia.amazonmusic_library.bean;

/** Image reference of a node or track. */
public class ImageBean {
    private String uri;

    public String getUri() { return uri; }
}
