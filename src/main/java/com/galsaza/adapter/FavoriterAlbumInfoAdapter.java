/*
 * Binds favourite AlbumInfo entries to one row layout with title, artist and a delete-history
 * button. Each bind colours the title by comparing it with the current device's album info and
 * rebuilds the row and button click listeners so they receive the row position and the adapter's
 * own list. indexOfPlayUri maps a play URI back to a row position.
 */
package com.galsaza.adapter;

import android.content.Context;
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
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.model.ModelUtil;

public class FavoriterAlbumInfoAdapter extends IconBaseAdapter {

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
        TYPE_PLAYLIST,
        TYPE_UNKNOWN
    }

    /**
     * Compares trimmed URIs and returns the first matching index; no match also returns 0, so a
     * result of 0 does not by itself show that the first entry matched.
     */
    public int indexOfPlayUri(String playUri) {
        for (int i = 0; i < albums.size(); i++) {
            if (albums.get(i).playUri.trim().equals(playUri.trim()))
                return i;
        }
        return 0;
    }

    Context context;
    /**
     * getCount still guards against null because setAlbums can store one.
     */
    List<AlbumInfo> albums = new ArrayList<>();
    ViewDisplayType displayType = ViewDisplayType.TYPE_LOCAL_PHONE;
    ViewMoreType moreType = ViewMoreType.TYPE_VISIBLE;
    Handler mainHandler = new Handler();
    Handler uiHandler = new Handler();
    ImageLoader imageLoader;

    public FavoriterAlbumInfoAdapter(Context context) {
        super();
        this.context = context;
    }


    @Override
    public int getCount() {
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

    /**
     * The annotation covers v.VISIBLE and v.INVISIBLE, which read static View constants through an
     * instance.
     */
    @SuppressWarnings("static-access")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Every row uses this same layout, so displayType has no effect on inflation here.
            v = inflater.inflate(R.layout.item_msc_search_third, null);

            holder.moreButton = (Button) v.findViewById(R.id.vmore);
            holder.artistText = (TextView) v.findViewById(R.id.vsong_singername);
            holder.titleText = (TextView) v.findViewById(R.id.vsong_name);
            holder.rootView = v;
            v.setTag(holder);
            // The theme is applied at inflation only; recycled views keep it.
            ViewUtils.applyTheme((ViewGroup) v);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        AlbumInfo info = albums.get(position);
        holder.titleText.setText(info.title);
        String artist = info.artist;
        holder.artistText.setText(artist);
        if (moreType == ViewMoreType.TYPE_VISIBLE) {
            holder.moreButton.setVisibility(v.VISIBLE);
        } else {
            holder.moreButton.setVisibility(v.INVISIBLE);
        }


        // 显示封面
        if (holder.icon != null) {
            String sourceUtl = info.sourceType;
            Object tag = holder.icon.getTag();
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
            holder.durationText.setText(ModelUtil.toTimeString(info.duration / 1000));
        }

        // The button is re-enabled and given the delete-history background on each bind, and its
        // listener is rebuilt so it captures this row's position.
        holder.moreButton.setEnabled(true);
        holder.moreButton.setBackgroundResource(R.drawable.select_icon_search_del_history);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, getAlbums());
                }
            }
        });

        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt advancedSettings = WAApplication.instance.currentDevice.devInfoExt;
            // The highlight needs title, album and artist all equal to the device's current album
            // info; the normal colour is set otherwise so recycled rows drop an old highlight.
            if (advancedSettings.albumInfo.title.equals(info.title)
                    && advancedSettings.albumInfo.album.equals(info.album)
                    && advancedSettings.albumInfo.artist.equals(info.artist)) {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
            } else {
                holder.titleText.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
            }
        } else {
            holder.titleText.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
        }

        // Row clicks go to itemClickListener with the position and the list reference returned by
        // getAlbums.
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
        // Stores the reference without notifying observers; a null list counts as empty.
        this.albums = audiosList;
    }

    /**
     * Receives the tapped row position and the adapter's current list.
     */
    public interface MoreClickListener {
        void onMoreClick(int index, List<AlbumInfo> list);
    }

    MoreClickListener moreClickListener;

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
}
