/*
 * Builds the TIDAL main menu list. A plain item shows a bundled icon and a trailing more drawable.
 * An item flagged as the log item instead shows an image loaded from its URL and a logout button,
 * which reports the row position to the listener set through setListener.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalMainAdapter extends com.galsaza.adapter.BaseListAdapter {
    private Context context = null;
    private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();

    public TidalMainAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Only replaces the list reference; no refresh is triggered here.
     */
    public void setItems(List<TiDalMainBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the item, so the position is what callers receive.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TidalMainHolder holder = null;
        if (view == null) {
            holder = new TidalMainHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_main, null);
            holder.icon = (ImageView) view.findViewById(R.id.vimg_icon);
            holder.title = (TextView) view.findViewById(R.id.vtxt_title);
            holder.logoutButton = (TextView) view.findViewById(R.id.vlogout);
            view.setTag(holder);
        } else {
            holder = (TidalMainHolder) view.getTag();
        }
        TiDalMainBaseItem item = items.get(position);

        // Icon visibility is reset on each bind because rows are reused between both kinds of
        // item.
        holder.icon.setVisibility(View.VISIBLE);
        holder.title.setText(item.name);
        if (!item.bLogitem) {
            holder.icon.setImageResource(item.img_id);
            holder.logoutButton.setVisibility(View.GONE);
            Drawable drawable = context.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
            // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum
            // size first; a drawable with empty bounds would draw nothing.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.title.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.logoutButton.setVisibility(View.VISIBLE);
            // Clears the more drawable that a reused plain-entry row may still hold.
            holder.title.setCompoundDrawables(null, null, null, null);
            // The bundled drawable is passed as the placeholder while the image from imgUrl loads.
            getImageLoader().displayImage(item.imgUrl, holder.icon, R.drawable.sourcemanage_tidalhome_001, null);
            holder.logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLogoutClick(position);
                    }
                }
            });
        }
        return view;
    }

    OnLogoutClickListener listener;

    public interface OnLogoutClickListener {
        public void onLogoutClick(int position);
    }

    public void setListener(OnLogoutClickListener listener) {
        this.listener = listener;
    }

    static class TidalMainHolder {
        public TextView title = null;
        public ImageView icon = null;
        public TextView logoutButton = null;
    }

}
