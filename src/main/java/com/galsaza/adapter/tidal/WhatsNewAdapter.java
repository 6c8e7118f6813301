/*
 * Shows new-release entries as tiles in one of two layouts chosen by category: "playlists" uses
 * the list-style item layout, and any other value uses the square grid layout. getView inflates
 * the chosen layout for each new view, caches its icon, title and description in a
 * WhatsNewViewHolder tag, and rebinds them on every call. A playlist shows its track count and
 * duration, while other categories show the artist. No click handling is attached here.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.teleal.cling.model.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewAdapter extends ImageLoadingAdapter{
	private Context context = null;
	private Resources resources = null;
	private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
	
	/**
	 * Set only in the constructor. Since it never changes afterwards, a recycled view always has
	 * the layout this category needs.
	 */
	private String category = "";
	/**
	 * -1 shows every item. Any other value caps the count, e.g. limit 4 gives 4 tiles for 9 items
	 * and 2 for 2 items.
	 */
	private int limit = -1;
	public WhatsNewAdapter(Context cnt, String cat, int limitnum){
		this.context = cnt;
		this.category = cat;
		this.limit = limitnum;
		resources = WAApplication.instance.getResources();
	}
	
	public void setItems(List<TiDalTracksBaseItem> items) {
		this.items = items;
		
	}
	public List<TiDalTracksBaseItem> getItems() {
		return items;
		
	}

	@Override
	public int getCount() {
		if(limit==-1){
			// A null list counts as zero tiles in both branches.
			return items==null? 0 : items.size() ;
		}else{
			int count = 0;
			if(items!=null){
				if(items.size()>=limit){
					count = limit;
				}
				else{
					count = items.size();
				}
			}
			
			return count;
		}
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the item.
		return position;
	}

	public void setImageLoader(ImageLoader loader){
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WhatsNewViewHolder holder = null;
		if (convertView == null) {
			holder = new WhatsNewViewHolder();
			// Both layouts must provide vicon, vtitle and vdescription, because the holder looks
			// up the same ids in either one.
			if(category.equals("playlists")){
				convertView = LayoutInflater.from(context).inflate(
					R.layout.item_whatsnew_main, null);
			}else{
				convertView = LayoutInflater.from(context).inflate(
					R.layout.item_whatsnew_main_square_gridview, null);
			}
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle);
			holder.description =(TextView) convertView
					.findViewById(R.id.vdescription);
			convertView.setTag(holder);
		} else {
			holder = (WhatsNewViewHolder) convertView.getTag();
		}
		TiDalTracksBaseItem item = items.get(position);
		
		
		
		if(category.equals("playlists")){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			holder.description.setTextColor(Color.GRAY);
			// Gives e.g. "12 " plus the lower-cased Tracks string, then the formatted duration in
			// brackets.
			holder.description.setText(item.track+" "+resources.getString(R.string.Tracks).toLowerCase()+"("+ModelUtil.toTimeString(item.duration)+")");
			holder.title.setText(item.title);
			// Playlists get this placeholder; the other categories get the square one below.
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_014);
			}
		}else if(category.equals("albums")){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			holder.description.setTextColor(Color.GRAY);
			holder.description.setText(item.artist);
			holder.title.setText(item.title);
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_013);
			}
			
		}else{
			// Colours are set on every bind so a recycled tile does not keep those of its previous
			// item.
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			holder.description.setTextColor(Color.GRAY);
			holder.description.setText(item.artist);
			holder.title.setText(item.title);
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_013);
			}
		}
		
		return convertView;
	}
	
	static class WhatsNewViewHolder {
		public TextView title = null;
		public ImageView icon = null;
		public TextView description = null;
	}

}
