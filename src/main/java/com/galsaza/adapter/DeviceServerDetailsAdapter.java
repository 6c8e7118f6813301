/*
 * Shows a media server's browse results, where each BrowseNode is either a container, drawn as a
 * title-only row, or an item, drawn with title, artist and album text and cover art. Two view
 * types keep the list's recycling apart, so a recycled view handed to each builder was inflated by
 * that same builder. Item rows whose first non-blank resource URI equals the current device's DLNA
 * track URI get the highlight colour. Covers load only when imageLoader has been assigned.
 */
package com.galsaza.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.BrowseNode;
import com.galsaza.model.DeviceItem;

import java.util.List;

import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.Item;
import org.wireme.mediaserver.utils.DIDLContentScanner;

/**
 * Media server content details adapter.
 */
public class DeviceServerDetailsAdapter extends ArrayAdapter<BrowseNode> {

    private enum ViewType {
        TYPE_CONTAINER, TYPE_CONTENT
    }

    @Override
    public int getViewTypeCount() {
        // One type per enum constant; every ordinal returned by getItemViewType must stay below
        // this count.
        return ViewType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position).isContainer()) {
            return ViewType.TYPE_CONTAINER.ordinal();
        } else {
            return ViewType.TYPE_CONTENT.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BrowseNode node = getItem(position);
        int type = getItemViewType(position);
        // The ordinal is mapped back to the enum, so both methods agree as long as they share the
        // same constants.
        if (ViewType.values()[type] == ViewType.TYPE_CONTAINER) {
            return getContainerView(node, position, convertView, parent);
        } else {
            return getContentView(node, position, convertView, parent);
        }

    }

    public View getContainerView(BrowseNode node, int position,
                                 View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_media_server_detail_container, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // For containers bindItem touches only titleText, the one field this layout sets.
        bindItem(node, holder);
        return convertView;
    }

    public View getContentView(BrowseNode node, int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_media_server_detail_cxt, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.vsong_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.vsong_name);
            holder.artistText = (TextView) convertView.findViewById(R.id.vsong_singername);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindItem(node, holder);

        // The colour is set in both branches so recycled rows lose a previous highlight.
        if (isCurrentTrack(node)) {
            holder.titleText.setTextColor(getContext().getResources().getColor(R.color.song_title_fg));
        } else {
            holder.titleText.setTextColor(getContext().getResources().getColor(R.color.white));
        }

        return convertView;
    }

    private void bindItem(BrowseNode node, ViewHolder holder) {
        if (node.isContainer()) {
            String title = node.getContainer().getTitle();
            holder.titleText.setText(title);
        } else {
            Item item = node.getItem();
            String title = item.getTitle();
            holder.titleText.setText(title);

            String artistName = DIDLContentScanner.getMediaInfo(node.getItem(),
                    DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ARTIST);
            String albumName = DIDLContentScanner.getMediaInfo(node.getItem(),
                    DIDLContentScanner.ENUMNASMEDIAINFOTYPE.ALBULM);
            // The album is appended after a dash only when present, e.g. "Artist" and "Live" give
            // "Artist-Live", while an empty album leaves "Artist".
            albumName = TextUtils.isEmpty(albumName) ? "" : "-" + albumName;
            String artistinfo = artistName + albumName;
            holder.artistText.setText(artistinfo);

            String albumArtUri = DIDLContentScanner.getAlbumArtUri(node.getItem());
            // Cover art is requested only when a loader has been assigned, with the device list
            // drawable as placeholder.
            if (imageLoader != null) {
                imageLoader.displayImage(albumArtUri, holder.icon, R.drawable.devicemanage_devicelist_003, null);
            }

        }
    }

    private boolean isCurrentTrack(BrowseNode node) {
        boolean inMusic = false;
        DeviceItem dev = WAApplication.instance.currentDevice;
        if (dev != null) {
            // Without a current device the method returns false.
            String dlna_track_uri = dev.devInfoExt.getDlnaTrackURI();

            Item item = node.getItem();
            if (item != null) {
                List<Res> reses = item.getResources();
                String playUri = null;
                // Only the first resource with a non-blank value is compared; later resources are
                // ignored even if one of them matches the track.
                for (Res res : reses) {
                    String uri = res.getValue();
                    if (uri != null && uri.trim().length() != 0) {
                        playUri = uri;
                        break;
                    }
                }

                if (playUri != null && dlna_track_uri != null) {
                    if (playUri.length() > 0) {
                        // Exact string equality with no trimming or normalisation, so two
                        // spellings of the same URI do not match.
                        if (playUri.equals(dlna_track_uri)) {
                            inMusic = true;
                        }
                    }
                }
            }
        }
        return inMusic;
    }

    private class ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView artistText;
    }

    ImageLoader imageLoader;

    protected DeviceServerDetailsAdapter() {
        // Uses the application as context; ArrayAdapter never inflates the resource id 0 because
        // getView is overridden here.
        super(WAApplication.instance, 0);
    }
}
