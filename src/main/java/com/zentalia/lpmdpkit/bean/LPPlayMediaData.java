package com.zentalia.lpmdpkit.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * What the speaker gets for a music list: the queue XML(s) and the 1-based track to play.
 */
public class LPPlayMediaData {
    private List<String> playData = new ArrayList<String>();
    private int playIndex = 1;

    public List<String> getPlayData() {
        return playData;
    }

    public void setPlayData(List<String> playData) {
        this.playData = playData;
    }

    public int getPlayIndex() {
        return playIndex;
    }

    public void setPlayIndex(int playIndex) {
        this.playIndex = playIndex;
    }
}
