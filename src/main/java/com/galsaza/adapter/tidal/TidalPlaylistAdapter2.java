/*
 * Shows a list of playlist entries. Each row has a title, a fixed "created by me" description, a
 * track count and cover art loaded through the inherited image loader. setItems supplies the data
 * by reference, and getView rebinds every field of the recycled row on each call.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalPlaylistAdapter2 extends ImageLoadingAdapter
{
    private Context context = null;
    private Resources resources = null;
    /**
     * Starts as an empty list, so getCount returns 0 before setItems is called; setItems(null)
     * also gives 0.
     */
    private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
    
    public TidalPlaylistAdapter2(Context context)
    {
        this.context = context;
        this.resources = WAApplication.instance.getResources();
    }
    
    public void setItems(List<TiDalTracksBaseItem> items)
    {
        this.items = items;
    }
    
    public List<TiDalTracksBaseItem> getItems()
    {
        return this.items;
    }
    
    @Override
    public int getCount()
    {
        return this.items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int pos = position;
        final View cView;
        
        ViewHolder holder;
        // The holder is created empty and tagged; its views are looked up again on every bind
        // below, not at inflate time.
        if (convertView == null)
        {
            holder = new ViewHolder();
            cView = LayoutInflater.from(this.context).inflate(R.layout.item_tidal_playlist, null);
            cView.setTag(holder);
        }
        else
        {
            cView = convertView;
            holder = (ViewHolder) cView.getTag();
        }
        
        final TiDalTracksBaseItem item = items.get(pos);
        
        RelativeLayout box1 = (RelativeLayout) cView.findViewById(R.id.vbox1);
        
        holder.icon = (ImageView) cView.findViewById(R.id.vicon1);
        holder.title = (TextView) cView.findViewById(R.id.vtitle1);
        holder.description = (TextView) cView.findViewById(R.id.vdescription1);
        holder.tracksText = (TextView) cView.findViewById(R.id.vtxt_tracks1);
        {
            box1.setVisibility(View.VISIBLE);
            
            holder.title.setTextColor(Color.WHITE);
            holder.title.setText(item.title);
            
            // Joins the numeric track field with the lower-cased Tracks string, so a track value
            // of 12 yields "12 " followed by that string in lower case.
            holder.tracksText.setText(item.track + " " + resources.getString(R.string.Tracks).toLowerCase());
            holder.description.setText(resources.getString(R.string.Created_by_me));
            
            // The placeholder is set first so a recycled row does not show the previous playlist's
            // art while the new image loads; it stays in place when imageLoader is null.
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_012);
            
            // imageLoader, displayOptions and displayListener are fields inherited from
            // ImageLoadingAdapter.
            if (null != imageLoader)
            {
                imageLoader.displayImage(item.albumArtURI, holder.icon, displayOptions, displayListener);
            }
        }
        
        return cView;
    }
    
    /**
     * Static, so holders keep no reference to the adapter instance.
     */
    static class ViewHolder
    {
        public TextView title = null;
        public ImageView icon = null;
        public TextView tracksText = null;
        public TextView description = null;
    }
}
