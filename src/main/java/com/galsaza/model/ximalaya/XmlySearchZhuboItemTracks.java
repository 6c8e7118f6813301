/*
 * Holds a uid with its track list, which can be replaced as a whole or grown batch by batch.
 */
package com.galsaza.model.ximalaya;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 当点击某一主播时的实体类
 * 
 */
public class XmlySearchZhuboItemTracks implements Serializable {

    public String uid = "";

    List<XmlySearchTrackItem> trackItems;

    /**
     * Stores the caller's list itself, so later addTrackItems calls append into that same list.
     */
    public void setTrackItems(List<XmlySearchTrackItem> lstTrackItems) {
        this.trackItems = lstTrackItems;
    }

    public List<XmlySearchTrackItem> getTrackItems() {
        return this.trackItems;
    }

    public void addTrackItems(Collection<XmlySearchTrackItem> collection) {
        // Creates the list lazily, so appending works before any set call. A null collection
        // throws from addAll.
        if (this.trackItems == null) {
            trackItems = new ArrayList<XmlySearchTrackItem>();
        }

        trackItems.addAll(collection);
    }

}
