/*
 * Shows album search results from the model's resultList, each row with a title, a subtitle built
 * from a format string, and a large cover image loaded through the base class's image loader.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.model.ximalaya.XmlyTrackUtils;

/**
 * 
 * 搜寻专辑结果</br>
 * Adapter 类
 *
 */
public class SearchAlbumAdapter extends BaseAlbumAdapter <XmlySearchAlbumItem> {

	/**
	 * Read once from resources; it receives the track count and then the date as its two
	 * arguments.
	 */
	final String playCountFormat;
	
	public SearchAlbumAdapter(Context context) {
		super(context);
		playCountFormat = context.getString(R.string.Play_counts_updated_at);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		BaseAlbumViewHolder holder = null;
		if (convertView == null) {
			holder = new BaseAlbumViewHolder();
			v = LayoutInflater.from(context).inflate(
					getLayoutResId(), null);
			holder.iconView = (ImageView) v.findViewById(R.id.vicon);
			holder.titleView = (TextView) v.findViewById(R.id.vtitle);
			holder.subtitleView = (TextView) v.findViewById(R.id.vdetails);
			// root is the vpos_tag view, which is tagged with the position on every bind.
			holder.root = v.findViewById(R.id.vpos_tag);
			v.setTag(holder);

		}else{
			holder = (BaseAlbumViewHolder) convertView.getTag();
		}
		XmlySearchAlbumItem item = model.resultList.get(position);
		
		holder.root.setTag(position);
		holder.titleView.setText(item.title);
		// If updated_at truncates to blank text, last_uptrack_at is used instead; truncateString
		// must return non-null, since trim() is called on its result.
		String date = XmlyTrackUtils.truncateString(item.updated_at);
		if(date.trim().length() == 0){
			date = XmlyTrackUtils.truncateString(item.last_uptrack_at);
		}
		holder.subtitleView.setText(String.format(playCountFormat, item.tracks_count, date));
		if(isScrolling())
		{}
		else
		{
			// Uses the field set through setImageLoader, with getDefaultImageResId() as
			// placeholder; skipped while scrolling.
			if(imageLoader != null)
				imageLoader.displayImage(item.cover_url_large, holder.iconView, getDefaultImageResId(), null);
		}
		return v;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.item_xmly_searchpage_album;
	}
}
