/*
 * Carries one message string, which stays null with the no-argument constructor, and defines the
 * shared texts sent for switching all playback to play or to pause.
 */
package com.galsaza.model.playback;

public class PlaybackMessage {

    private String message;

    public PlaybackMessage()
    {}

    public PlaybackMessage(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }

    public static String playAllText = "switchedto playing all ";
    public static String pauseAllText = "switched to pause all";


}
