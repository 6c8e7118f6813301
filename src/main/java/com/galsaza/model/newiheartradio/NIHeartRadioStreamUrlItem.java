package com.galsaza.model.newiheartradio;

/**
 * Stream of a custom station with the skips left to the listener.
 */
public class NIHeartRadioStreamUrlItem {
    public String streamUrl = "";
    public int daySkipsRemaining = 0;
    public int hourSkipsRemaining = 0;
}
