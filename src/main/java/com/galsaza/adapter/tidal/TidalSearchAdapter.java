/*
 * Renders search results in one of four row styles chosen by displayMode: 0 shows the artist name
 * over a picture, 1 a track row with title, artist and duration, 2 a title with a grey artist
 * line, and 3 a title alone. Every row inflates the same layout holding four boxes. On each call
 * getView shows the box for the current mode, hides the other three, and points the shared
 * SearchViewHolder at that box's views. Row taps go to OnItemClickListener, and mode 1 also wires
 * a more button to OnMoreClickListener; both receive the position and the current list.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import org.teleal.cling.model.ModelUtil;

import java.util.ArrayList;
import java.util.List;

public class TidalSearchAdapter extends ImageLoadingAdapter{
	private Context context = null;
	private List<TiDalTracksBaseItem> items = new ArrayList<TiDalTracksBaseItem>();
	/**
	 * Chooses the row style in getView from 0 to 3. Any other value takes no branch, so box
	 * visibility stays as the layout or the last binding left it and only the row click listener
	 * is set.
	 */
	private int displayMode = 0;
	public TidalSearchAdapter(Context cnt){
		this.context = cnt;
	}
	
	public List<TiDalTracksBaseItem> getItems() {
		return items;
	}

	public void setItems(List<TiDalTracksBaseItem> items) {
		this.items = items;
	}
	/**
	 * Only rows bound after this call use the new mode. Rows already on screen keep their old
	 * style until they are bound again.
	 */
	public void setDisplayMode(int mode){
		this.displayMode = mode;
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return items==null? 0 : items.size() ;
		
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchViewHolder holder  = null;
		// On creation the holder keeps only the root view. The mode branch below fills its other
		// fields on every call, because the child views they must point at depend on the mode.
		if (convertView == null) {
			holder = new SearchViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tidal_search_main, null);
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (SearchViewHolder) convertView.getTag();
		}
		TiDalTracksBaseItem item = items.get(position);
		// Mode 0 uses box 1 and shows the item's artist as its title.
		if(displayMode==0){
			((RelativeLayout)convertView.findViewById(R.id.vbox1)).setVisibility(View.VISIBLE);
			((RelativeLayout)convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);
			
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon1);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle1);
			holder.title.setText(item.artist);
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
			if(imageLoader!=null){
				// loadImage, inherited from ImageLoadingAdapter, receives the same drawable that
				// was just set as the placeholder.
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_014);
			}
		}else if(displayMode==1){
			((RelativeLayout)convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox2)).setVisibility(View.VISIBLE);
			((RelativeLayout)convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);
			// Mode 1 uses box 2, with separate views for title, subtitle, duration and the more
			// button.
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon2);
			
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle21);
			holder.subtitle =(TextView) convertView
					.findViewById(R.id.vtitle22);
			holder.duration = (TextView) convertView
					.findViewById(R.id.vsong_duration2);
			holder.moreButton = (Button) convertView
					.findViewById(R.id.vmore2);
			holder.moreButton.setVisibility(View.GONE);
			holder.title.setTextColor(Color.WHITE);
			holder.title.setText(item.artist);
			holder.title.setText(item.title);
			holder.subtitle.setText(item.artist);
			// Cling's ModelUtil.toTimeString turns the duration value into a time string.
			holder.duration.setText(ModelUtil.toTimeString(item.duration));
			// With no current device the playing-track colour is skipped and the title stays white.
			if(WAApplication.instance.currentDevice!=null){
			DeviceInfoExt tempExt = WAApplication.instance.currentDevice.devInfoExt;
			// The title turns the selected colour only when title, album and artist all equal the
			// current device's album info. equals is called on the device's values, so a null
			// field on the item simply fails to match.
			if(tempExt.albumInfo.title.equals(item.title) &&tempExt.albumInfo.album.equals(item.album) &&tempExt.albumInfo.artist.equals(item.artist)){
				holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_select));
			}else{
				holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
			}
			}
			// This placeholder is set before the load for the same reason as in mode 0.
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_013);
			}
			
			// The listener reads position and items at click time, with the same arguments a row
			// tap passes.
			holder.moreButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(moreClickListener!=null){
						moreClickListener.onMoreClick(position, items);
					}
				}
			});
		}else if(displayMode==2){
			((RelativeLayout)convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox3)).setVisibility(View.VISIBLE);
			((RelativeLayout)convertView.findViewById(R.id.vbox4)).setVisibility(View.GONE);
			
			// Mode 2 uses box 3 and shows the title with the artist below it in grey.
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon3);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle3);
			holder.subtitle =(TextView) convertView
					.findViewById(R.id.vsong_singername3);
			holder.title.setText(item.title);
			holder.subtitle.setTextColor(context.getResources().getColor(R.color.gray));
			holder.subtitle.setText(item.artist);
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_013);
			}
			
		}else if(displayMode==3){
			((RelativeLayout)convertView.findViewById(R.id.vbox1)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox2)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox3)).setVisibility(View.GONE);
			((RelativeLayout)convertView.findViewById(R.id.vbox4)).setVisibility(View.VISIBLE);
			
			// Mode 3 uses box 4 and shows only the title and the picture.
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle4);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon4);
			holder.title.setText(item.title);
			holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
			if(imageLoader!=null){
				loadImage(item.albumArtURI, holder.icon,R.drawable.sourcemanage_tidalhome_014);
			}
			
		}
		
		 // Set in every mode, this replaces any listener a recycled row still held. items is read
		 // when the click happens.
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
	 * One holder serves every mode. Its view fields are reassigned in each branch, so they only
	 * point at the views of the mode bound last.
	 */
	static class SearchViewHolder {
		public View rootView = null;
		public TextView title = null;
		public ImageView icon = null;
		public TextView titleExtra = null;
		public TextView subtitleExtra = null;
		private Button moreButton = null;
		private TextView duration = null;
		private TextView subtitle = null;
	}
	
	/**
	 * click listener
	 * 
	 */
	OnItemClickListener itemClickListener;

	/**
	 * Receives the tapped row's position and the adapter's whole list, not a single item.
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
	
	/**
	 * more button click listener
	 * 
	 */
	private OnMoreClickListener moreClickListener;

	/**
	 * Called from the mode-1 more button with the same arguments as a row tap.
	 */
	public static interface OnMoreClickListener {
		public void onMoreClick(int position, List<TiDalTracksBaseItem> items);
	}

	/**
	 * Replaces any earlier listener. Passing null makes the more button do nothing.
	 */
	public void setOnMoreClickListener(OnMoreClickListener listener) {
		this.moreClickListener = listener;
	}
}
