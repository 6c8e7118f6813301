/*
 * Renders a list of PlaybackSettings rows as a name, a subtitle and a trailing icon, reusing
 * recycled rows through a ViewHolder kept in each view's tag. The count field of each entry picks
 * the icon: zero hides it, two turns it into a device status badge read from the application's
 * secondary device, and any other value restores the icon the layout was inflated with. setItems
 * swaps the backing list and notifies observers, so the list redraws at once.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlaybackSettings;

import java.util.ArrayList;
import java.util.List;

public class AboutDeviceAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setItems is called.
     */
    List<PlaybackSettings> items = new ArrayList<PlaybackSettings>();

    public AboutDeviceAdapter(Context context) {
        super();
        this.context = context;
    }

    private Context context;

    public void setItems(List<PlaybackSettings> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<PlaybackSettings> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position itself, so getItem and getItemId yield the same integer; the
        // entry is read through getItems().
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = null;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_about_device, null);
            holder.nameText = (TextView) v.findViewById(R.id.vName);
            holder.contentText = (TextView) v.findViewById(R.id.vContent);
            holder.moreIcon = (ImageView) v.findViewById(R.id.vMore);
            // Keeps the layout's own drawable, because the update branch replaces the image on
            // this recycled view and rows of other kinds must put the original back.
            holder.defaultIcon = holder.moreIcon.getDrawable();
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        PlaybackSettings item = items.get(position);
        holder.nameText.setText(item.title);
        holder.contentText.setText(item.subtitle);

        if (item.count == 0) {
            holder.moreIcon.setVisibility(View.GONE);
        } else {
            holder.moreIcon.setVisibility(View.VISIBLE);

            if (item.count == 2) {
                // dev update
                DeviceItem dev = WAApplication.instance.secondaryDevice;
                // A pending build backup takes priority: the error badge shows whether or not an
                // update exists.
                if (dev.devStatus.isBuildBackup()) {
                    holder.moreIcon.setImageResource(R.drawable.icon_build_backup_error);
                    holder.moreIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.moreIcon.setImageResource(R.drawable.icon_dev_update_new);
                    // Shown when either an update is reported or the extended info flag equals 1;
                    // hasNewVersion false with flag 0 leaves the badge INVISIBLE, which unlike
                    // GONE keeps its space in the row.
                    if (dev.devStatus.hasNewVersion() || dev.devInfoExt.getVerUpdateFlag() == 1) {
                        holder.moreIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.moreIcon.setVisibility(View.INVISIBLE);
                    }
                }
            } else {
                holder.moreIcon.setImageDrawable(holder.defaultIcon);
            }
        }

        return v;
    }


    class ViewHolder {
        public TextView nameText;
        public TextView contentText;
        public ImageView moreIcon;
        public Drawable defaultIcon;
    }

}
