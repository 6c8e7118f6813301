/*
 * Mutable holder of title, subtitle, selection and visibility flags, a selected index starting at
 * -1 and a count starting at 0.
 */
package com.galsaza.model;

public class PlaybackSettings {

    public String title = "";
    public String subtitle = "";
    public boolean selected = false;
    public boolean visible = true;
    public int selectedIndex = -1;
    public int count = 0;

}
