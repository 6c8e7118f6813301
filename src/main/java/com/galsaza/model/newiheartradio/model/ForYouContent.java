/*
 * One "For You" recommendation as parsed. IHeartRadioAlbumInfo.convert reads contentId, label,
 * subLabel, subType and imagePath; link and streams are not read there.
 */
package com.galsaza.model.newiheartradio.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One "For You" recommendation.
 */
public class ForYouContent implements Serializable {
    public String contentId = "";
    public String label = "";
    public String subLabel = "";
    public String subType = "";
    public String type = "";
    public String imagePath = "";
    public String link = "";
    public Map<String, String> streams = new HashMap<String, String>();
}
