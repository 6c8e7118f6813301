/*
 * Lists tracks as rows with a title, artist and duration, plus album art when showIcons is set.
 * getView inflates a row once, caches its views in a TracksViewHolder tag, and resets visibility
 * and text on every call. What happens next depends on the current device. With no device the row
 * loses its click listeners. With a device, the track whose title, album and artist match the
 * device's album info is highlighted, and row taps and more-button taps go to their listeners with
 * the position and current list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.teleal.cling.model.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class TidalTracksAdapter extends ImageLoadingAdapter{
	private Context context = null;
	/**
	 * -1 lets getCount report every item. Any other value takes the capped branch.
	 */
	private int limit =-1;
	private boolean showIcons = false;
	public TidalTracksAdapter(Context mcontext, int mlimit){
		this.context = mcontext;
		this.limit = mlimit;
	}
	
	/**
	 * getView reads this value, so it applies to rows bound after the call.
	 */
	public void setShowIcons(boolean showIcons) {
		this.showIcons = showIcons;
	}

	/**
	 * Starts empty. setItems may set null, which getCount treats as no rows.
	 */
	private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();

	public void setItems(List<TiDalTracksBaseItem> items) {
		this.items = items;
	}
	
	public List<TiDalTracksBaseItem> getItems() {
		return items;
	}
	@Override
	public int getCount() {
		if(limit==-1){
			return items==null? 0 : items.size() ;
		}else{
			int count = 0;
			if(items!=null){
				if(items.size()>=10){
					count = 10;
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

	public void setImageLoader(ImageLoader loader){
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		TracksViewHolder holder = null;
		if (convertView == null) {
			holder = new TracksViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tidal_tracks_detail, null);
			
			holder.moreButton = (Button) convertView
					.findViewById(R.id.vmore);
			holder.number = (TextView) convertView
					.findViewById(R.id.vnum);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon);
			holder.artist = (TextView) convertView
					.findViewById(R.id.vartist);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle);
			holder.duration = (TextView) convertView
					.findViewById(R.id.vduration);
			holder.rootView =convertView;
			convertView.setTag(holder);
		} else {
			holder = (TracksViewHolder) convertView.getTag();
		}
		// The number view is hidden on every row, though its text is still set below.
		holder.number.setVisibility(View.GONE);
		// Visibility is set on each call so a recycled row follows the current showIcons value.
		if(showIcons){
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.GONE);
		}
		TiDalTracksBaseItem item = items.get(position);
		// Hidden on every bind while keeping its space in the row, since it is INVISIBLE rather
		// than GONE.
		holder.moreButton.setVisibility(View.INVISIBLE);
		holder.number.setText((position+1)+"");
		holder.title.setText(item.title);
		holder.artist.setTextColor(context.getResources().getColor(R.color.prog_bg));
		holder.artist.setText(item.artist);
		holder.duration.setText(ModelUtil.toTimeString(item.duration));
		holder.duration.setTextColor(context.getResources().getColor(R.color.prog_bg));
		// Art is requested only when icons are shown. Otherwise no image is loaded.
		if(showIcons&&imageLoader!=null){
			imageLoader.displayImage(item.albumArtURI, holder.icon,displayOptions,displayListener);
		}
		
		// Without a current device the row takes the normal title colour, drops both click
		// listeners and returns here.
		if(WAApplication.instance.currentDevice==null){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			holder.moreButton.setOnClickListener(null);
			holder.rootView.setOnClickListener(null);
			return convertView;
		}
		DeviceInfoExt tempExt = WAApplication.instance.currentDevice.devInfoExt;
		// The title turns the selected colour only when title, album and artist all equal the
		// device's album info; equals is called on the device's values.
		if(tempExt.albumInfo.title.equals(item.title) &&tempExt.albumInfo.album.equals(item.album) &&tempExt.albumInfo.artist.equals(item.artist)){
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
		}else{
			holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
		}
		
		// Both listeners are rebuilt on each bind so a recycled row reports its new position.
		// items is read when the click happens.
		holder.moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(moreClickListener!=null){
					moreClickListener.onMoreClick(position, items);
				}
			}
		});
		
		holder.rootView.setOnClickListener(new OnClickListener() {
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
	static class TracksViewHolder {
		View rootView;
		Button moreButton;
		TextView number;
		ImageView icon;
		TextView artist;
		TextView title;
		TextView duration;
	}
	
	
	/**
	 * click listener
	 * 
	 */
	OnItemClickListener itemClickListener = null;

	/**
	 * Receives the tapped row's position and the whole list.
	 */
	public static interface OnItemClickListener {
		public void onItemClick(int position, List<TiDalTracksBaseItem> items);
	}

	/**
	 * Replaces any earlier listener. Passing null makes row taps do nothing.
	 */
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
	
	private OnMoreClickListener moreClickListener;
	
	/**
	 * Receives the same arguments as a row tap, but from the more button.
	 */
	public static interface OnMoreClickListener {
		public void onMoreClick(int position, List<TiDalTracksBaseItem> items);
	}
	
	public void setOnMoreClickListener(OnMoreClickListener listener) {
		this.moreClickListener = listener;
	}

}
