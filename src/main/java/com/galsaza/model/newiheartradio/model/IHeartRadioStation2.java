package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A live station of a genre.
 */
public class IHeartRadioStation2 implements Serializable {
    public String id = "";
    public String name = "";
    public String responseType = "";
    public String description = "";
    public String logo = "";
    // The name the screens read, filled from responseType.
    public String type = "";
}
