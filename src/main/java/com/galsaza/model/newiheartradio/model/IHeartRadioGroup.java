package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;
import java.util.List;

/**
 * A named group of stations (a playlist of an activity).
 */
public class IHeartRadioGroup implements Serializable {
    public String name = "";
    public List<IHeartRadioStation> stations;
}
