/*
 * Fills a grid with square tiles, each showing a TiDalMainBaseItem's name over its image,
 * optionally capped to the first limit items. getView inflates a tile once, caches its views in a
 * SquareViewHolder tag, and rebinds the name, colour and image on every call. No click handling is
 * attached here.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalMainBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalSquareAdapter extends ImageLoadingAdapter{
	private Context context = null;
	private Resources resources = null;
	private List<TiDalMainBaseItem> items = new ArrayList<TiDalMainBaseItem>();
	private String category = "";
	/**
	 * -1 shows every item. Any other value caps the count, e.g. limit 6 gives 6 tiles for 10 items
	 * and 4 for 4 items, and limit 0 gives none.
	 */
	private int limit = -1;
	public TidalSquareAdapter(Context cnt, String cat, int limitnum){
		this.context = cnt;
		this.category = cat;
		this.limit = limitnum;
		resources = WAApplication.instance.getResources();
	}
	
	public void setItems(List<TiDalMainBaseItem> items) {
		this.items = items;
		
	}

	@Override
	public int getCount() {
		if(limit==-1){
			return items==null? 0 : items.size() ;
		}else{
			// A null list counts as zero tiles in this branch too.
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SquareViewHolder holder = null;
		if (convertView == null) {
			holder = new SquareViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_tidal_gridview_square, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.vicon);
			holder.title = (TextView) convertView
					.findViewById(R.id.vtitle);
			holder.description =(TextView) convertView
					.findViewById(R.id.vdescription);
			convertView.setTag(holder);
		} else {
			holder = (SquareViewHolder) convertView.getTag();
		}
		
		// The list view only asks for positions below getCount, so the cap keeps items past limit
		// from being drawn.
		TiDalMainBaseItem item = items.get(position);
		holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
		holder.title.setText(item.name);
		// The placeholder shows when no loader is set and replaces the image a recycled tile held.
		holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);
		if(imageLoader!=null){
			this.imageLoader.displayImage( item.imgUrl, holder.icon,displayOptions,displayListener);
		}
		return convertView;
	}
	
	static class SquareViewHolder {
		public TextView title = null;
		public ImageView icon = null;
		public TextView description = null;
	}

}
