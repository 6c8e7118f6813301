package com.zentalia.amazonmusic_library.bean;

/** Entry of the top-level trackInstances table: the "#key" of its track definition. */
public class TrackInstances {
    public String trackDefinition;
}
