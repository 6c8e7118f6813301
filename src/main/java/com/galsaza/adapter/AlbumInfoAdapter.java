/*
 * Binds AlbumInfo entries to list rows whose layout depends on displayType: the local phone layout
 * carries a cover image, the TTPOD layout a duration and quality mark, the third layout neither.
 * Each bind fills title and artist, may swap the artist for a TuneIn label, colours the title when
 * it matches the current device's album info, and wires row and "more" clicks to the registered
 * listeners with the row position and the adapter's own list. bindAlbumArtUris fills albumArtURI
 * from the album cache by file name, so rows bound after it show those URIs.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.AlbumImageLoader;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumCache;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.model.ModelUtil;

public class AlbumInfoAdapter extends IconBaseAdapter {

    public enum ViewDisplayType {
        TYPE_LOCAL_PHONE,
        TYPE_TTPOD,
        TYPE_THIRD
    }

    public enum ViewMoreType {
        TYPE_VISIBLE,
        TYPE_INVISIBLE
    }

    public enum DisPlayLocalType {
        TYPE_MUSIC,
        TYPE_SINGER,
        TYPE_SPECIAL,
        TYPE_UNKNOWN
    }

    Context context;
    List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
    /**
     * Map from cache key to cover URI, filled by bindAlbumArtUris; its keys are copied into
     * albumArtKeys for matching.
     */
    Map<String, String> albumArtUrls;
    String[] albumArtKeys;
    ViewDisplayType displayType = ViewDisplayType.TYPE_LOCAL_PHONE;
    ViewMoreType moreType = ViewMoreType.TYPE_VISIBLE;
    /**
     * Stays null unless assigned, in which case rows bind as ordinary songs through the last
     * branch below.
     */
    DisPlayLocalType displayLocalType;
    Handler mainHandler = new Handler();
    Handler uiHandler = new Handler();
    ImageLoader imageLoader;

    public AlbumInfoAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list, which setAlbums can store, counts as empty.
        return albums == null ? 0 : albums.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The layout is chosen once at inflation; holder fields that a layout lacks stay null,
            // so later steps test icon and durationText for null before use.
            if (displayType == ViewDisplayType.TYPE_LOCAL_PHONE) {
                v = inflater.inflate(R.layout.item_msc_search, null);
                holder.icon = (ImageView) v.findViewById(R.id.vsong_img);
            } else if (displayType == ViewDisplayType.TYPE_TTPOD) {
                v = inflater.inflate(R.layout.item_msc_search_ttpod, null);
                holder.durationText = (TextView) v.findViewById(R.id.vsong_duration);
            } else {
                v = inflater.inflate(R.layout.item_msc_search_third, null);
            }

            holder.moreButton = (Button) v.findViewById(R.id.vmore);
            holder.artistText = (TextView) v.findViewById(R.id.vsong_singername);
            holder.titleText = (TextView) v.findViewById(R.id.vsong_name);
            holder.rootView = v;
            v.setTag(holder);
            // The theme is applied once per inflated view; recycled views keep it.
            ViewUtils.applyTheme((ViewGroup) v);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        AlbumInfo info = albums.get(position);
        holder.titleText.setText(info.title);
        String artist = info.artist;
        // The check depends only on the current device's DLNA track source, not on the row; when
        // it holds and a network is connected, the artist text becomes the TuneIn string.
        boolean tune = WAApplication.instance.currentDevice != null
                && org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTuneIn(WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackSource());
        if (tune) {
            if (NetworkUtils.isConnected()) {
                artist = context.getResources().getString(R.string.TuneIn);
            }
        }

        holder.artistText.setText(artist);
        if (moreType == ViewMoreType.TYPE_VISIBLE) {
            holder.moreButton.setVisibility(View.VISIBLE);
        } else {
            holder.moreButton.setVisibility(View.INVISIBLE);
        }

        if (displayType == ViewDisplayType.TYPE_TTPOD) {
            // At 128 or more the HQ mark is drawn right of the title, e.g. bitrate 320 shows it
            // and 96 clears it; clearing matters because a recycled row may still carry the mark,
            // and setCompoundDrawables needs explicit bounds, hence setBounds to the drawable's
            // minimum size.
            if (holder.titleText != null && info.bitrate >= 128) {
                Drawable rigthDrawable = context.getResources().getDrawable(R.drawable.icon_music_hq);
                rigthDrawable.setBounds(0, 0, rigthDrawable.getMinimumWidth(), rigthDrawable.getMinimumHeight());
                holder.titleText.setCompoundDrawables(null, null, rigthDrawable, null);
            } else {
                holder.titleText.setCompoundDrawables(null, null, null, null);
            }
        }

        // 显示封面
        if (holder.icon != null) {
            String sourceUtl = info.sourceType;
            Object tag = holder.icon.getTag();
            // TianTian sources go through the shared AlbumImageLoader with the source string as
            // tag; others load albumArtURI through imageLoader with a placeholder, or show the
            // placeholder alone when no loader is set.
            if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTianTian(sourceUtl)) {
                holder.icon.setTag(sourceUtl);
                AlbumImageLoader.getInstance().displayAlbumImage(info, holder.icon, null);
            } else {
                if (imageLoader != null) {
                    imageLoader.displayImage(info.albumArtURI, holder.icon, R.drawable.devicemanage_devicelist_003, null);
                } else {
                    holder.icon.setImageResource(R.drawable.devicemanage_devicelist_003);
                }
            }
        }

        if (holder.durationText != null) {
            // The duration is divided by 1000 before formatting, e.g. 215000 becomes 215.
            holder.durationText.setText(ModelUtil.toTimeString(info.duration / 1000));
        }
        // Singer and album groupings reuse the two text fields: singer rows show artist and song
        // count, album rows show album and artist, and both disable the more button; MUSIC,
        // UNKNOWN and null take the last branch.
        if (displayLocalType == DisPlayLocalType.TYPE_SINGER) {
            holder.titleText.setText(albums.get(position).artist);
            holder.artistText.setText(albums.get(position).songCount + "");
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else if (displayLocalType == DisPlayLocalType.TYPE_SPECIAL) {
            holder.titleText.setText(albums.get(position).album);
            holder.artistText.setText(albums.get(position).artist);
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            holder.moreButton.setEnabled(false);
        } else {
            holder.moreButton.setEnabled(true);
            holder.moreButton.setBackgroundResource(R.drawable.select_icon_search_more);
            // The listener is replaced on every bind so it captures this row's position rather
            // than one from an earlier use of the recycled view.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (moreClickListener != null) {
                        moreClickListener.onMoreClick(position, getAlbums());
                    }
                }
            });
        }

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt advancedSettings = WAApplication.instance.currentDevice.devInfoExt;
            // The title is highlighted only when title, album and artist all equal the device's
            // current album info; otherwise it goes back to white so recycled rows lose an earlier
            // highlight.
            if (advancedSettings.albumInfo.title.equals(info.title)
                    && advancedSettings.albumInfo.album.equals(info.album)
                    && advancedSettings.albumInfo.artist.equals(info.artist)) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.song_title_fg));
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
            }
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.white));
        }
        // Row clicks pass the position together with the list reference from getAlbums, not a
        // copy.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, getAlbums());

                }
            }
        });


        return v;
    }

    class ViewHolder {
        View rootView;
        ImageView icon;
        TextView artistText;
        TextView titleText;
        Button moreButton;
        TextView durationText;
    }

    public List<AlbumInfo> getAlbums() {
        return albums;
    }

    public void setAlbums(List<AlbumInfo> audiosList) {
        // Stores the reference without notifying observers.
        this.albums = audiosList;
    }

    // Looks up cached album art by the file name at the end of each play URI.
    public void bindAlbumArtUris() {
        // fillTemplates receives this device's host and port from DeviceIdUtils; the result maps
        // cache keys to cover URIs.
        albumArtUrls = AlbumCache.getInstance().fillTemplates(DeviceIdUtils.getHostPort(context));

        albumArtKeys = albumArtUrls.keySet().toArray(new String[0]);

        int count = getCount();
        for (int i = 0; i < count; i++) {
            AlbumInfo albumInfo = albums.get(i);
            String playUri = albumInfo.playUri;

            int last = playUri.lastIndexOf("/");
            String fileName = playUri.substring(last + 1);

            boolean isKeyExsit = false;
            String exsitKey = "";
            // The first key in array order that contains the name wins; that order follows the
            // map's key set.
            for (int index = 0; index < albumArtKeys.length; index++) {
                String key = albumArtKeys[index];
                if (key.contains(fileName)) {
                    exsitKey = key;
                    isKeyExsit = true;
                    break;
                }
            }

            // Entries without a match keep whatever albumArtURI they already had.
            if (isKeyExsit) {
                String uri = albumArtUrls.get(exsitKey);
                albumInfo.albumArtURI = uri;
            }
        }
    }

    MoreClickListener moreClickListener;

    /**
     * Called with the tapped position and the adapter's current list.
     */
    public interface MoreClickListener {
        void onMoreClick(int index, List<AlbumInfo> list);
    }

    public void setMoreClickListener(MoreClickListener listener) {
        moreClickListener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int index, List<AlbumInfo> list);
    }

    ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes effect only for views inflated afterwards, since recycled views keep the layout they
     * were built with.
     */
    public void setDisplayType(ViewDisplayType displayType) {
        this.displayType = displayType;
    }

}
