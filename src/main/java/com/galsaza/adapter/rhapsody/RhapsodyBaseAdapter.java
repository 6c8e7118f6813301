/*
 * Common base for the Rhapsody list adapters. It stores an optional callback for a row's more
 * button, which subclasses fire with the row position and their track list. It also checks a track
 * id against what the current device reports, so subclasses can color the playing row.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyTrack;

import java.util.List;

public class RhapsodyBaseAdapter extends FragmentImageAdapter {
    protected OnMoreClickListener listener;


    public interface OnMoreClickListener {
        void onMoreClick(int position, List<RhapsodyTrack> tracks);
    }

    public void setListener(OnMoreClickListener listener) {
        this.listener = listener;
    }

    // True when the current device is playing this Rhapsody track
    protected boolean isPlayingTrack(String trackId) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) return false;
        DeviceInfoExt info = deviceItem.devInfoExt;
        if (info.getDlnaTrackSource().contains("Rhapsody")) {
            if (info.albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo) info.albumInfo;
                // A reported TrackId of "0" matches no row, even a track whose own id is "0".
                if(albumInfo !=null && !albumInfo.TrackId.equals("0") && albumInfo.TrackId.equals(trackId)){
                    return true;
                }
            }
        }
        return false;
    }
}
