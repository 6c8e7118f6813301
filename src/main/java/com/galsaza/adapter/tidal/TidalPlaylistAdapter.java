/*
 * Feeds a list view with playlist rows taken from the TiDalTracksBaseItem list given to setTracks.
 * getView inflates a row once and keeps its child views in a PlaylistViewHolder stored as the
 * view's tag. On every call it rewrites the title, track count, fixed description and cover, so a
 * recycled row carries nothing over from the row it showed before. A tap on a row goes to the
 * registered OnItemClickListener with the row position and the current list.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalPlaylistAdapter extends ImageLoadingAdapter{
	private Context context = null;
	private Resources resources = null;
	/**
	 * Starts as an empty list. setTracks may replace it with null, which getCount reports as zero
	 * rows.
	 */
	private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();
	public TidalPlaylistAdapter(Context cnt){
		this.context = cnt;
		resources = WAApplication.instance.getResources();
	}
	
	public void setTracks(List<TiDalTracksBaseItem> items) {
		// Keeps the caller's list reference, so the adapter sees later changes to that list.
		tracks = items;
		
	}
	public List<TiDalTracksBaseItem> getTracks() {
		return tracks;
		
	}

	@Override
	public int getCount() {
		return tracks==null? 0 : tracks.size() ;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer, not the track, so callers that need the track
		// must index the list with it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PlaylistViewHolder holder = null;
		// Inflated with no parent, the row and its holder are built once and kept together through
		// the tag; later calls reuse both.
		if (convertView == null) {
			holder = new PlaylistViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tidal_playlists_listview, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle);
			holder.description =(TextView) convertView
					.findViewById(R.id.vdescription);
			holder.tracksText = (TextView) convertView.findViewById(R.id.vtxt_tracks);
			
			holder.rootView = convertView;
			convertView.setTag(holder);
		} else {
			holder = (PlaylistViewHolder) convertView.getTag();
		}
		
		TiDalTracksBaseItem track = tracks.get(position);
		holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
		holder.title.setText(track.title);
		// Joins the item's track value and the lower-cased Tracks string with a space, e.g. 12
		// gives "12 " followed by the lower-cased string.
		holder.tracksText.setText(track.track+" "+resources.getString(R.string.Tracks).toLowerCase());
		holder.description.setText(resources.getString(R.string.Created_by_TIDAL));
		// The placeholder is set first so the row shows it when no loader is set, and a recycled
		// row does not start from the previous cover.
		holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
		if(imageLoader!=null){
			this.imageLoader.displayImage( track.albumArtURI, holder.icon,displayOptions,displayListener);
		}
		
		holder.rootView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null){
					// tracks is read when the click happens, so a listener gets whatever list
					// setTracks holds at that moment.
					itemClickListener.onItemClick(position, tracks);
				}
			}
		});
		
		return convertView;
	}
	
	static class PlaylistViewHolder {
		public View rootView = null;
		public TextView title = null;
		public ImageView icon = null;
		public TextView tracksText = null;
		public TextView description = null;
	}
	
	
	/**
	 * click listener
	 * 
	 */
	OnItemClickListener itemClickListener = null;

	public static interface OnItemClickListener {
		public void onItemClick(int position, List<TiDalTracksBaseItem> tracks);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}
	
}
