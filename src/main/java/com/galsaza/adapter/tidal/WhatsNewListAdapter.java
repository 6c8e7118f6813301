/*
 * Lists new tracks as rows with a title, grey artist, duration and album art, capped by the limit
 * given at construction. getView inflates a row once, caches its views in a WhatsNewListViewHolder
 * tag, and binds text and image on every call. When a current device exists, it also colours the
 * title of the track that matches the device's album info and wires the more button to
 * OnItemClickListener with the position and current list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.teleal.cling.model.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class WhatsNewListAdapter extends ImageLoadingAdapter{
	
	private Context context = null;
	private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
	/**
	 * The constructor always overwrites this. -1 shows every item, and any other value caps the
	 * count, e.g. limit 5 gives 5 rows for 8 items, while 0 gives none.
	 */
	private int limit =0;
	public WhatsNewListAdapter(Context mcontext, int mlimit){
		this.context = mcontext;
		this.limit = mlimit;
		
	}
	
	public void setItems(List<TiDalTracksBaseItem> items) {
		this.items = items;
		
	}

	@Override
	public int getCount() {
		
		if(limit==-1){
			return items==null? 0 : items.size() ;
		}else{
			int count = 0;
			// A null list counts as zero rows here too.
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
		// Returns the position boxed as an Integer, not the track.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WhatsNewListViewHolder holder = null;
		if (convertView == null) {
			holder = new WhatsNewListViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_whatsnew_list, null);
			
			holder.moreButton = (Button) convertView
					.findViewById(R.id.vmore);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon);
			holder.artist = (TextView) convertView
					.findViewById(R.id.vsong_singername);
			holder.title = (TextView) convertView
					.findViewById(R.id.vsong_name);
			holder.duration = (TextView) convertView
					.findViewById(R.id.vsong_duration);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (WhatsNewListViewHolder) convertView.getTag();
		}
		TiDalTracksBaseItem item = items.get(position);
		// Hidden on every bind while keeping its space, since it is INVISIBLE rather than GONE.
		holder.moreButton.setVisibility(View.INVISIBLE);
		// The artist colour is set on each bind so recycled rows stay grey.
		holder.artist.setTextColor(Color.GRAY);
		holder.title.setText(item.title);
		holder.artist.setText(item.artist);
		holder.duration.setText(ModelUtil.toTimeString(item.duration));
		if(imageLoader!=null){
			imageLoader.displayImage(item.albumArtURI, holder.icon,displayOptions,displayListener);
		}
		
		
		// Without a current device the title takes the normal colour and the row returns here,
		// before the more-button listener is set.
		if(WAApplication.instance.currentDevice==null){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			return convertView;
		}
		DeviceInfoExt persistExt = WAApplication.instance.currentDevice.devInfoExt;
		// The title turns the selected colour only when title, album and artist all equal the
		// device's album info; equals is called on the device's values.
		if(persistExt.albumInfo.title.equals(item.title) &&persistExt.albumInfo.album.equals(item.album) &&persistExt.albumInfo.artist.equals(item.artist)){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
		}
		
		// Rebuilt on each bind so a recycled row reports its new position. items is read when the
		// click happens.
		holder.moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null){
					itemClickListener.onItemClick(position, items);
				}
			}
		});
		
		
		return convertView;
	}
	
	/**
	 * Cached as the row's tag so a recycled row skips the findViewById lookups.
	 */
	static class WhatsNewListViewHolder {
		View rootView;
		Button moreButton;
		ImageView icon;
		TextView artist;
		TextView title;
		TextView duration;
	}
	
	/**
	 * click listener
	 * 
	 */
	private OnItemClickListener itemClickListener;

	/**
	 * Receives the position of the row whose more button was tapped, and the whole list.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(int position, List<TiDalTracksBaseItem> items);
	}

	/**
	 * Replaces any earlier listener. Passing null makes the button do nothing.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

}
