/*
 * Adapts a list of albums into anchor-detail rows showing title, play count, creation time, cover
 * art and a visible "more" button. Recycled rows reuse a view holder kept as the row tag; each
 * bind refills the texts, starts a cover load and rebinds both click handlers. Row taps go to
 * onAlbumClick and "more" taps to onMoreClick, each with the position and the album list. A title
 * is highlighted when its title, album and artist all equal the current device's album info.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya.XmlyAlbumInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 喜马拉雅专辑</br>
 * Adapter 类
 *
 */
public class AlbumListAdapter extends BaseListAdapter {

	private Context context = null;
	/**
	 * getView casts each element to XmlyAlbumInfo, so an entry of another AlbumInfo type throws
	 * ClassCastException; a null list counts as empty.
	 */
	private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	OnAlbumClickListener itemClickListener;
	OnAlbumMoreClickListener moreClickListener;

	public AlbumListAdapter(Context context) {
		this.context = context;
	}

	public void setAlbums(List<AlbumInfo> albums) {
		this.albums = albums;
	}

	public List<AlbumInfo> getAlbums() {
		return albums;
	}

	@Override
	public int getCount() {
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index, not the album.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AlbumListViewHolder holder = null;
		if (convertView == null) {
			holder = new AlbumListViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_xmly_anchor_detail, null);
			holder.moreButton = (Button) v.findViewById(R.id.vmore);
			holder.iconView = (ImageView) v.findViewById(R.id.vicon);
			holder.titleView = (TextView) v.findViewById(R.id.vtitle);
			holder.playCountView = (TextView) v.findViewById(R.id.vnum);
			holder.updateTimeView = (TextView) v.findViewById(R.id.vupdtime);
			holder.root = v;
			v.setTag(holder);

		}else{
			holder = (AlbumListViewHolder) convertView.getTag();
		}
		XmlyAlbumInfo album = (XmlyAlbumInfo) albums.get(position);
		// Forced visible on every bind so a recycled row never keeps a hidden button.
		holder.moreButton.setVisibility(View.VISIBLE);
		holder.titleView.setTag(position);
		holder.titleView.setText(album.title);
		// Prefix and value are separated by one space, e.g. prefix P and plays_count 7 give "P 7".
		holder.playCountView.setText(context.getString(R.string.Play_count)+" "+album.plays_count);
		holder.updateTimeView.setText(context.getString(R.string.Last_update_xmly)+" "+album.create_at);
		if(isScrolling())
		{}
		else
		{
			// The placeholder is a fixed drawable rather than getPlaceholderResId(); nothing loads
			// while scrolling or without an image loader.
			if(getImageLoader() != null)
				getImageLoader().displayImage(album.albumArtURI, holder.iconView, R.drawable.devicemanage_devicelist_003, null);
		}
		//更多
		holder.moreButton.setOnClickListener(new OnClickListener() {

			// moreClickListener is looked up at click time, so setting it after binding still
			// takes effect.
			@Override
			public void onClick(View v) {
				if(moreClickListener!=null)
				moreClickListener.onMoreClick(position, albums);
				
			}
		});
		//列表点击
		holder.root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null)
				itemClickListener.onAlbumClick(position, getAlbums());
				
			}
		});
		
		//判断是否当前播放item
		if(WAApplication.instance.currentDevice!=null)
		{
			// devInfoExt, albumInfo and its title, album and artist are dereferenced below, so
			// they must be non-null whenever a current device is set.
			DeviceInfoExt dExt = WAApplication.instance.currentDevice.devInfoExt;
			if(dExt.albumInfo.title.equals(album.title)
					&&dExt.albumInfo.album.equals(album.album)
					&&dExt.albumInfo.artist.equals(album.artist))
			{
				// Both branches set a color because a recycled row may still carry the highlight
				// of another album. With no current device the color is reset to white.
				holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
			}else{
				holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
			}
		}else{
			holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
		}
		
		// Returns the inflated or recycled row in every case.
		return v;
	}

	static class AlbumListViewHolder {
		public View root = null;
		public Button moreButton = null;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView playCountView = null;
		public TextView updateTimeView = null;
	}
	public void setOnItemClickListener(OnAlbumClickListener listen)
	{
		itemClickListener = listen;
	}
	public interface OnAlbumClickListener
	{
		public void onAlbumClick(int position, List<AlbumInfo> items);
	}
	
	public void setOnMoreClickListener(OnAlbumMoreClickListener listen)
	{
		moreClickListener = listen;
	}
	public interface OnAlbumMoreClickListener
	{
		public void onMoreClick(int position, List<AlbumInfo> items);
	}
}
