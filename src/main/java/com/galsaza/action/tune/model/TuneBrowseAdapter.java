/*
 * Binds a list of TuneRadioItem entries to list rows, reusing each inflated row through a
 * ViewHolder stored in its tag. Items arrive through setItems, which refreshes the list; getView
 * then fills the title, artist, cover and preset button of each row, depending on whether the
 * item's type is "audio" and on the mode chosen with setAdapterType. Taps on the preset button go
 * to the listener set by setOnMoreClickListener, along with the row position and the current list.
 * Covers come from a fixed icon table in TYPE_MAIN mode and otherwise from the item's image URL
 * through the base class's image loader.
 */
package com.galsaza.action.tune.model;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.DeviceProjectChecker;

import java.util.List;

public class TuneBrowseAdapter extends BaseListAdapter {
    Context context;
    List<TuneRadioItem> items;
    OnMoreClickListener moreClickListener;
    /**
     * Filled only by setAdapterType(TYPE_MAIN) and null until then; getView falls back to the
     * default cover when it is null.
     */
    int[] mainIcons = null;
    /**
     * Defaults to TYPE_LINKS, so rows load remote covers until setAdapterType picks TYPE_MAIN.
     */
    TuneBroweAdapterType adapterType = TuneBroweAdapterType.TYPE_LINKS;

    public enum TuneBroweAdapterType {
        TYPE_MAIN,
        TYPE_LINKS,
        TYPE_TUNE_SEARCH
    }


    public void setItems(List<TuneRadioItem> items1) {
        items = items1;
        notifyDataSetChanged();
    }

    public List<TuneRadioItem> getItems() {
        return items;
    }


    public interface OnMoreClickListener {
        void onMoreClick(int pos, List<TuneRadioItem> list);
    }


    public TuneBrowseAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the adapter can be attached before setItems is called.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the TuneRadioItem; code that needs the
        // entry reads getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        ImageView cover;
        TextView title;
        TextView artist;
        ImageView moreButton;
        /**
         * The title's original colors, saved at inflation so that a recycled row can be reset
         * before any highlight is applied.
         */
        ColorStateList titleColors;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_tune_browse, null);
            holder.cover = (ImageView) view.findViewById(R.id.bar_cover);
            holder.title = (TextView) view.findViewById(R.id.bar_title);
            holder.titleColors = holder.title.getTextColors();
            holder.artist = (TextView) view.findViewById(R.id.bar_artist);
            holder.moreButton = (ImageView) view.findViewById(R.id.vmore);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        TuneRadioItem item = items.get(position);
        holder.title.setText(item.text);
        // Reset first, because a recycled row may still carry the highlight color of a previous
        // audio item.
        holder.title.setTextColor(holder.titleColors);
        // Only items whose type is exactly "audio" show an artist line and may show the preset
        // button; a null type counts as non-audio.
        if (item.type == null || item.type.equals("audio") == false) {
            holder.artist.setVisibility(View.GONE);
            // INVISIBLE keeps the button's space, so non-audio rows stay aligned with audio rows.
            holder.moreButton.setVisibility(View.INVISIBLE);
        } else {
            holder.artist.setVisibility(View.VISIBLE);
            holder.artist.setText(item.artist);
            // The preset icon appears only when the current device supports presets; otherwise the
            // button stays hidden, though its click listener is still set below.
            if (DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)) {
                holder.moreButton.setImageResource(R.drawable.selector_icon_list_preset);
                holder.moreButton.setVisibility(View.VISIBLE);
            } else
                holder.moreButton.setVisibility(View.INVISIBLE);

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and passed with the whole current
                    // list; a tap does nothing until a listener is set.
                    if (moreClickListener != null)
                        moreClickListener.onMoreClick(position, getItems());
                }
            });

            // When a device is selected, the title takes the selected color if it matches the
            // device's current album title (surrounding whitespace ignored) and the normal color
            // otherwise; with no device it keeps the reset colors.
            if (WAApplication.instance.currentDevice != null)
                if (WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo().getTitle().trim().equals(item.text.trim())) {
                    holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
                } else {
                    holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
                }
        }


        if (adapterType == TuneBroweAdapterType.TYPE_MAIN) {
            if (mainIcons != null) {
                // Icons map by row index: with the seven-entry table, positions 0 to 6 get their
                // own icon, and position 7 or later gets the default image.
                if (position < mainIcons.length) {
                    holder.cover.setImageResource(mainIcons[position]);
                } else {
                    holder.cover.setImageResource(R.drawable.devicemanage_devicelist_003);
                }
            } else {
                holder.cover.setImageResource(R.drawable.devicemanage_devicelist_003);
            }
        } else {
            // The placeholder is set before loading, so a recycled row does not show the previous
            // item's cover; without a loader the placeholder stays.
            holder.cover.setImageResource(R.drawable.devicemanage_devicelist_003);
            if (getImageLoader() != null) {
                getImageLoader().displayImage(item.image, holder.cover, R.drawable.devicemanage_devicelist_003, null);
            }
        }


        return view;
    }

    public void setOnMoreClickListener(OnMoreClickListener listener) {
        moreClickListener = listener;
    }

    /**
     * Only TYPE_MAIN fills the icon table; switching to another type leaves an earlier table in
     * place, but getView reads it only in TYPE_MAIN.
     */
    public void setAdapterType(TuneBroweAdapterType adapterType) {
        this.adapterType = adapterType;
        if (adapterType == TuneBroweAdapterType.TYPE_MAIN) {
            mainIcons = new int[]{
                    R.drawable.icon_tunein_02,
                    R.drawable.icon_tunein_02_02,
                    R.drawable.icon_tunein_02_03,
                    R.drawable.icon_tunein_02_04,
                    R.drawable.icon_tunein_02_05,
                    R.drawable.icon_tunein_02_06,
                    R.drawable.icon_tunein_02_07};
        }
    }


}
