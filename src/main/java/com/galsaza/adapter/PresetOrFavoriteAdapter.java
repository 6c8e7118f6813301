/*
 * Shows a mixed list of PresetOrFavoriteItem rows: items flagged is_item_body are drawn as body
 * rows with an image, title and subtitle, and the rest as header rows with a title only.
 * getItemViewType picks the layout. getView then inflates or reuses a row of that type, keeps its
 * holder in the view tag, and binds it according to the same type. Body taps go to the optional
 * PresetOrFavoriteClickListener with the position and the list; headers get no click handler.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.preset_favorite.PresetOrFavoriteItem;
import com.galsaza.view.dialog.PresetKeyPopup;

import java.util.ArrayList;
import java.util.List;

public class PresetOrFavoriteAdapter extends BaseAdapter {
	private Context context = null;
	private List<PresetOrFavoriteItem> items = new ArrayList<PresetOrFavoriteItem>();
	PresetOrFavoriteClickListener clickListener = null;
	public PresetOrFavoriteAdapter(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for visible rows to
	 * update.
	 */
	public void setItems(List<PresetOrFavoriteItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two types keep header and body rows in separate recycling pools, so a convertView handed
		// back always has the layout, and the holder fields, of its own type.
		return 2;
	}
	
	private static final int VIEW_ITEM_HEADER = 0;
	private static final int VIEW_ITEM_BODY = 1;
	
	@Override
	public int getItemViewType(int position) {
		// With an empty or null list there is nothing to index, so body is returned without
		// touching items.
		if(items != null && items.size() > 0){
			return items.get(position).is_item_body ? VIEW_ITEM_BODY : VIEW_ITEM_HEADER;		
		}else{
			return VIEW_ITEM_BODY;
		}
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PresetOrFavoriteViewHolder holder = null;
		final int type = getItemViewType(position);
		
		if (null == convertView) {
			switch (type) {
			case VIEW_ITEM_HEADER:
				holder = new PresetOrFavoriteViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_custom_pre_or_fav_header, null);
				
				holder.title = (TextView) convertView.findViewById(R.id.vtxt1);
				
		        holder.root = convertView;
				
				convertView.setTag(holder);
				break;
			case VIEW_ITEM_BODY:
				holder = new PresetOrFavoriteViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_custom_pre_or_fav_body, null);
				
				holder.image = (ImageView) convertView.findViewById(R.id.vimg1);
		        holder.title = (TextView) convertView.findViewById(R.id.vtxt1);
		        holder.subtitle = (TextView) convertView.findViewById(R.id.vtxt2);
				
		        holder.root = convertView;
				
				convertView.setTag(holder);
				break;
			}
		} else {
			switch (type) {
			case VIEW_ITEM_HEADER:
				// The cast holds because every view in either pool was tagged with a holder when
				// it was inflated.
				holder = (PresetOrFavoriteViewHolder) convertView.getTag();
				break;
			case VIEW_ITEM_BODY:
				holder = (PresetOrFavoriteViewHolder) convertView.getTag();
				break;
			}
		}

		switch(type) {
		case VIEW_ITEM_HEADER:
			PresetOrFavoriteItem itemTitle = items.get(position);
			holder.title.setText(itemTitle.mStrName);
			break;
		case VIEW_ITEM_BODY:
			PresetOrFavoriteItem item = items.get(position);
			
	        // For preset-type children, presetIndex 1 to 4 picks the slot image: selected when
	        // isPreset is true, default otherwise. Any other index sets no background, so a
	        // recycled row keeps its previous one. Other children use their own mNormal_ID
	        // drawable.
	        if (item.childItemTypePreset) {
				if(item.isPreset){
					if(item.presetIndex == 1){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_001_selected);
					} else if(item.presetIndex == 2){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_002_selected);
					} else if(item.presetIndex == 3){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_003_selected);
					} else if(item.presetIndex == 4){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_004_selected);
					}
				}else{
					if(item.presetIndex == 1){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_001_default);
					} else if(item.presetIndex == 2){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_002_default);
					} else if(item.presetIndex == 3){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_003_default);
					} else if(item.presetIndex == 4){
						holder.image.setBackgroundResource(R.drawable.audioplay_collect_004_default);
					}
				}
				
			} else {
				holder.image.setBackgroundResource(item.mNormal_ID);
			}
	        
	        holder.title.setText(PresetKeyPopup.getSourceDisplayName(item.mStrName));
	        // The subtitle is hidden only for a non-preset item whose trimmed name equals the
	        // Content_is_empty string. In every other case it is shown with the upper-cased source
	        // title.
	        if(item.mStrName.trim().equals(context.getResources().getString(R.string.Content_is_empty)) && !item.isPreset){
	        	holder.subtitle.setVisibility(View.GONE);
	        }else{
	        	holder.subtitle.setVisibility(View.VISIBLE);
	        	holder.subtitle.setText(PresetKeyPopup.getSourceTitle(item.mStrSource).toUpperCase());
	        }
	        
	        
	        // Re-set on each bind so the captured position follows recycled rows; the items field
	        // is read when the click happens.
	        holder.root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(clickListener != null) {
						clickListener.onItemClick(position, items);
					}
				}
			});
			break;
		}
		
		return convertView;
	}

	public void setOnItemClickListener(PresetOrFavoriteClickListener clickListener) {
		this.clickListener = clickListener;
	}
	
	/**
	 * Header rows fill only root and title; image and subtitle stay null, so only body rows may
	 * use them.
	 */
	static class PresetOrFavoriteViewHolder {
		public View root = null;
		public ImageView image = null;
		public TextView title = null;
		public TextView subtitle = null;
	}
	
	public interface PresetOrFavoriteClickListener {
		void onItemClick(int position, List<PresetOrFavoriteItem> items);
	}
}
