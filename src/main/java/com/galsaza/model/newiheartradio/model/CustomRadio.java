package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;

/**
 * A custom (artist) radio of a genre.
 */
public class CustomRadio implements Serializable {
    public String contentId = "";
    public String label = "";
    public String subType = "";
    public String type = "";
    public String imagePath = "";
    // The names the screens read: id and name filled from contentId and label, sublabel later.
    public String id = "";
    public String name = "";
    public String sublabel = "";
}
