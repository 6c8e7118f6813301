/*
 * Shows a list of AlbumInfo stations with cover art, a title and a trailing action image, and
 * reuses rows through StationViewHolder in the view tag. The action image appears only when the
 * current device supports presets, and its taps go to the optional OnMoreClickListener with the
 * position and the list. The title color marks the station whose play URI matches the current
 * device's DLNA track. Covers load through an ImageLoader created with the adapter. items stays
 * null until setItems, so it must be set before the list reads the count.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.DeviceProjectChecker;

import java.util.List;

public class TuneInStationAdapter extends IconBaseAdapter
{
    private Context			context			= null;
    List<AlbumInfo> items;

    ImageLoader imageLoader;


    public TuneInStationAdapter(Context context)
    {
        super();
        this.context = context;

        // One loader per adapter, reused for every row bind.
        imageLoader = new ImageLoader(context);
    }

    public void setItems(List<AlbumInfo> items)
    {
        this.items = items;
    }

    public List<AlbumInfo> getItems(){
        return items;
    }

    @Override
    public Object getItem(final int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getCount()
    {
        // Throws NullPointerException if setItems has not supplied a list yet.
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        StationViewHolder holder = null;
        View view = null;
        if (convertView == null)
        {
            holder = new StationViewHolder();
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_tunein_mystation, null);

            holder.cover = (ImageView) view.findViewById(R.id.bar_cover);
            holder.title = (TextView) view.findViewById(R.id.bar_title);
            holder.more = (ImageView) view.findViewById(R.id.vmore);

            view.setTag(holder);
        }
        else
        {
            view = convertView;
            holder = (StationViewHolder) view.getTag();
        }


        AlbumInfo item = items.get(position);


        holder.title.setText(item.title);

        // The preset check is redone on each bind, so a device change shows as rows are rebound.
        if(DeviceProjectChecker.getInstance().isPresetSupported(WAApplication.instance.currentDevice)){
            holder.more.setImageResource(R.drawable.selector_icon_list_preset);
            holder.more.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the image's space, so titles line up the same
            // whether or not presets are supported.
            holder.more.setVisibility(View.INVISIBLE);
        }

        holder.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null) {
                    clickListener.onMoreClick(position, items);
                }
            }
        });
        
        // With no current device no color is set, so a recycled row keeps its previous title
        // color.
        if(WAApplication.instance.currentDevice != null) {
			// Both URIs are trimmed before the comparison, so a track URI with a trailing space
			// still matches the same play URI without it.
			if(WAApplication.instance.currentDevice.devInfoExt.getDlnaTrackURI().trim().equals(item.playUri.trim())) {
                holder.title.setTextColor(context.getResources().getColor(R.color.song_title_fg));
            }
			else {
                holder.title.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        if (imageLoader != null)
        {
            // The cover is requested on every bind, passing the IconBaseAdapter icon resource
            // along with the URI and the target view.
            imageLoader.displayImage(item.albumArtURI, holder.cover, this.getIconResource(),
                              null);
        }

        return view;
    }

    public  void setOnMoreClickListener(OnMoreClickListener listener){
        clickListener = listener;
    }

    OnMoreClickListener clickListener;

    public interface OnMoreClickListener{
        void onMoreClick(int position, List<AlbumInfo> albums);
    }

    class StationViewHolder
    {
        ImageView cover;
        TextView title;
        ImageView more;
    }
}
