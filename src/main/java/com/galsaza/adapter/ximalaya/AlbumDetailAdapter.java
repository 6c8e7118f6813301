/*
 * Builds list rows for albums, each with a title, play count, creation time, cover image and a
 * visible "more" button. getView reuses rows through a view holder kept as the row tag and refills
 * it from the album at the position. Row taps and "more" taps go to two optional listeners, each
 * receiving the position and the whole album list. A title gets the highlight color when its
 * title, album and artist equal the album info of the application's current device. setAlbums
 * replaces the backing list without copying it.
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
public class AlbumDetailAdapter extends BaseListAdapter {

	private Context context = null;
	/**
	 * getView casts every element to XmlyAlbumInfo, so each entry must be one; a null list gives a
	 * count of zero.
	 */
	private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

	OnDetailClickListener itemClickListener;
	OnDetailMoreClickListener moreClickListener;
	
	public AlbumDetailAdapter(Context context) {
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
		// Hands back the index itself, not the album; callers read the album from getAlbums().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AlbumDetailViewHolder holder = null;
		if (convertView == null) {
			holder = new AlbumDetailViewHolder();
			// Inflated without a parent; the holder filled below is stored as the view's tag so a
			// recycled row skips the findViewById lookups.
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
			holder = (AlbumDetailViewHolder) convertView.getTag();
		}
		XmlyAlbumInfo album = (XmlyAlbumInfo) albums.get(position);
		// Set on each bind, so a recycled row always shows the button whatever state it had
		// before.
		holder.moreButton.setVisibility(View.VISIBLE);
		holder.titleView.setTag(position);
		holder.titleView.setText(album.title);
		// The resource prefix and the value are joined with one space, e.g. prefix P and
		// plays_count 7 give "P 7".
		holder.playCountView.setText(context.getString(R.string.Play_count)+" "+album.plays_count);
		holder.updateTimeView.setText(context.getString(R.string.Last_update_xmly)+" "+album.create_at);
		// No image request starts while isScrolling() is true or when there is no image loader;
		// the icon keeps the drawable it already has.
		if(isScrolling())
		{}
		else
		{
			if(getImageLoader() != null)
				getImageLoader().displayImage(album.albumArtURI, holder.iconView, getPlaceholderResId(),null);
		}
		//更多
		holder.moreButton.setOnClickListener(new OnClickListener() {

			// moreClickListener is read when the click happens, so a listener set after rows were
			// bound still gets the captured position.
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
				itemClickListener.onItemClick(position, getAlbums());
				
			}
		});
		
		//判断是否当前播放item
		if(WAApplication.instance.currentDevice!=null)
		{
			// The match below dereferences devInfoExt, albumInfo and its title, album and artist,
			// so these must be non-null whenever a current device exists; all three must be equal
			// for a highlight.
			DeviceInfoExt dExt = WAApplication.instance.currentDevice.devInfoExt;
			if(dExt.albumInfo.title.equals(album.title)
					&&dExt.albumInfo.album.equals(album.album)
					&&dExt.albumInfo.artist.equals(album.artist))
			{
				// Color is set in both branches so a reused row loses an old highlight. With no
				// current device the color is reset to white.
				holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
			}else{
				holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
			}
		}else{
			holder.titleView.setTextColor(WAApplication.instance.getResources().getColor(R.color.white));
		}
		
		return v;
	}

	static class AlbumDetailViewHolder {
		public View root = null;
		public Button moreButton = null;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView playCountView = null;
		public TextView updateTimeView = null;
	}
	public void setOnItemClickListener(OnDetailClickListener listen)
	{
		itemClickListener = listen;
	}
	public interface OnDetailClickListener
	{
		public void onItemClick(int position, List<AlbumInfo> items);
	}
	
	public void setOnMoreClickListener(OnDetailMoreClickListener listen)
	{
		moreClickListener = listen;
	}
	public interface OnDetailMoreClickListener
	{
		public void onMoreClick(int position, List<AlbumInfo> items);
	}

}
