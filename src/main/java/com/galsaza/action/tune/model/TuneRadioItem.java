/*
 * Holds the data for one browse entry, with every text field starting as an empty string rather
 * than null; toString summarises the fields and the size of the nested list.
 */
package com.galsaza.action.tune.model;

import java.util.ArrayList;
import java.util.List;

public class TuneRadioItem {
    public String type = "";
    public String text = "";
    public String url = "";
    public String key = "";
    public String guideId = "";
    public String image = "";
    public String artist = "";


    /**
     * Child entries; the list starts empty rather than null, so toString can read its size.
     */
    public List<TuneRadioItem> audioList = new ArrayList<TuneRadioItem>();

    @Override
    public String toString() {
        return "TuneRadioItem [type=" + type + ", text=" + text + ", URL="
                + url + ", key=" + key + ", guide_id="
                + guideId + ", image=" + image + " , audioList.size="+audioList.size()+" ]";
    }

}
