/*
 * Has no setters, so its values come from deserialisation; trackDefinition is kept as untyped
 * parsed JSON.
 */
package com.zentalia.amazonmusic_library.bean;

/** Entry of the playables table. */
public class PlayableBean {
    private String self;
    private boolean isExplicit;
    private Object trackDefinition;

    public String getSelf() { return self; }
    public boolean getIsExplicit() { return isExplicit; }
    public Object getTrackDefinition() { return trackDefinition; }
}
