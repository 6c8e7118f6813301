/*
 * Feeds a swipe list of preset and favorite entries. Each row shows an icon, a display name and an
 * upper-cased source title, plus a more icon for two specific sources. Preset rows pick a numbered
 * icon for slots 1 to 4 in a selected or default style, and other rows use the item's own
 * drawable. Only rows flagged isPreset can be swiped.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.preset_favorite.PresetOrFavoriteItem;
import com.galsaza.view.dialog.PresetKeyPopup;

import java.util.List;

public class PresetAdapter extends com.galsaza.view.pagesdevcenter.swipemenulistview.BaseSwipeAdapter {
    /**
     * Starts null, so getCount reports zero until setItems is called.
     */
    private List<PresetOrFavoriteItem> items;
    private Context context = null;

    public PresetAdapter(Context ctx) {
        context = ctx;
    }

    public void setItems(List<PresetOrFavoriteItem> list) {
        // Clears the old list in place before taking the new one, so any caller still holding the
        // old list sees it emptied.
        if (items != null && items.size() > 0) {
            items.clear();
        }
        items = list;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the item itself; a position outside the list throws, as List.get does.
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public PresetOrFavoriteItem getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_content, null);
            holder.presetIcon = (ImageView) convertView.findViewById(R.id.vimg1);
            holder.nameText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.sourceText = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.id_more);

            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        PresetOrFavoriteItem item = items.get(position);

        // childItemTypePreset selects the numbered slot icons, and isPreset then selects the
        // style, so slot 2 with isPreset true uses audioplay_collect_002_selected. Indices outside
        // 1 to 4 set no background here.
        if (item.childItemTypePreset) {
            if (item.isPreset) {
                if (item.presetIndex == 1) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_001_selected);
                } else if (item.presetIndex == 2) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_002_selected);
                } else if (item.presetIndex == 3) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_003_selected);
                } else if (item.presetIndex == 4) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_004_selected);
                }

            } else {
                if (item.presetIndex == 1) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_001_default);
                } else if (item.presetIndex == 2) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_002_default);
                } else if (item.presetIndex == 3) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_003_default);
                } else if (item.presetIndex == 4) {
                    holder.presetIcon.setBackgroundResource(R.drawable.audioplay_collect_004_default);
                }
            }
        } else {
            holder.presetIcon.setBackgroundResource(item.mNormal_ID);
        }

        if (item.mStrSource != null) {
            // The more icon is visible only for these two source strings; every other source, and
            // a null source, hides it.
            if (item.mStrSource.equals("IxbenixCustomList") || item.mStrSource.equals("MyFavouriteQueue")) {
                holder.moreIcon.setVisibility(View.VISIBLE);
            } else {
                holder.moreIcon.setVisibility(View.GONE);

            }
        } else {
            holder.moreIcon.setVisibility(View.GONE);
        }


        holder.nameText.setText(PresetKeyPopup.getSourceDisplayName(item.mStrName));


        // The source line is hidden only for a non-preset item whose trimmed name equals the
        // localized Content_is_empty text; mStrName must be non-null here.
        if (item.mStrName.trim().equals(context.getResources().getString(R.string.Content_is_empty)) && !item.isPreset) {
            holder.sourceText.setVisibility(View.GONE);
        } else {
            holder.sourceText.setVisibility(View.VISIBLE);
            // The looked-up source title is shown upper-cased.
            holder.sourceText.setText(PresetKeyPopup.getSourceTitle(item.mStrSource).toUpperCase());
        }

        return convertView;
    }

    public class ItemViewHolder {
        public ImageView presetIcon;
        public ImageView moreIcon;
        public TextView nameText;
        public TextView sourceText;
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        // Swiping is allowed only when the item's isPreset flag is set.
        if (items.get(position).isPreset)
            return true;
        return false;
    }

}
