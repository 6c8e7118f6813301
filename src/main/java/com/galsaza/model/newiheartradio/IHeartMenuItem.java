package com.galsaza.model.newiheartradio;

/**
 * An entry of the iHeartRadio slide menu.
 */
public class IHeartMenuItem {
    public String title = "";
    public boolean selected = false;
}
