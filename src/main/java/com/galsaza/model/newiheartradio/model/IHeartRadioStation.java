package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A station of an activity playlist (Perfect For).
 */
public class IHeartRadioStation implements Serializable {
    public String description = "";
    public String link = "";
    public String name = "";
    public String kind = "";
    public String img = "";
    public String id = "";
    // The name the screens read, filled from kind.
    public String type = "";
}
