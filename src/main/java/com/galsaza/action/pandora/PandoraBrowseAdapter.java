/*
 * Binds a list of Pandora source entries to rows that show a cover image, a title and a "more"
 * button, and reports taps on a row or on its button to two separately registered listeners.
 * Callers fill the list with setItems and set the listeners. getView reads the shared current
 * device from WAApplication to highlight the entry whose name matches that device's album title.
 * Both callbacks receive the clicked position together with the whole list, not the single entry.
 */
package com.galsaza.action.pandora;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class PandoraBrowseAdapter extends BaseListAdapter {

    Context context;
    /**
     * Set by reference in setItems. getView casts every entry to SourceItemPandora, so all entries
     * must be of that type. A null list gives a count of zero.
     */
    List<SourceItemBase> items;
    OnMoreClickListener moreListener;
    OnItemClickListener itemListener;

    public PandoraBrowseAdapter(Context context) {
        this.context = context;
    }

    public List<SourceItemBase> getItems() {
        return items;
    }

    public void setItems(List<SourceItemBase> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the list entry; the entry is reached through getItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        View rootView;
        ImageView cover;
        TextView title;
        ImageView moreButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated and its child views are cached in a ViewHolder tag
        // only when no convertView is given; otherwise the cached holder is reused.
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pandora_browse, null);
            vh.cover = (ImageView) convertView.findViewById(R.id.bar_cover);
            vh.title = (TextView) convertView.findViewById(R.id.bar_title);
            vh.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            vh.rootView = convertView;
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final SourceItemPandora pandora = (SourceItemPandora) items.get(position);
        vh.title.setText(pandora.name);

        // Titles are compared after trimming both sides, so a device album title " Jazz Radio "
        // marks the entry named "Jazz Radio" as selected. With no current device, every title gets
        // the normal colour.
        if (WAApplication.instance.currentDevice != null
                && WAApplication.instance.currentDevice.devInfoExt.getAlbumInfo().getTitle().trim().equals(pandora.name.trim())) {
            vh.title.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
        } else {
            vh.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
        }
        // The listeners are attached again on every bind, because a recycled row still holds the
        // closure for its previous position. A listener set later is still used, since the field
        // is read at click time.
        vh.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(position, getItems());
                }
            }
        });
        vh.moreButton.setVisibility(View.VISIBLE);
        vh.moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onMoreClick(position, getItems());
                }
            }
        });
        // With no image loader, the cover keeps whatever image the recycled row showed last.
        if (getImageLoader() != null) {
            getImageLoader().displayImage(pandora.picUrl, vh.cover, R.drawable.devicemanage_devicelist_003, null);
        }
        return convertView;
    }

    public interface OnMoreClickListener {
        void onMoreClick(int position, List<SourceItemBase> items);
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setItemListener(OnItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position, List<SourceItemBase> items);
    }

}
