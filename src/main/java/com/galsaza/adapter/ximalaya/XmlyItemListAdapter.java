/*
 * Shows XmlyItemInfo entries as folder rows whose content depends on mode. Mode 0 shows the title
 * and, for entries flagged bAll, the placeholder image; for other entries it starts a cover load.
 * Mode 1 always loads the cover. Each row forwards taps with its position and the current list to
 * an optional listener.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.jam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 喜马拉雅条目列表</br>
 * Adapter 类
 *
 */
public class XmlyItemListAdapter extends BaseListAdapter {

	private Context context = null;
	private List<XmlyItemInfo> items = new ArrayList<XmlyItemInfo>();
	OnItemClickListener itemClickListener;
	/**
	 * Only 0 and 1 are handled in getView; with any other value neither title nor icon is set, so
	 * a recycled row keeps its previous content.
	 */
	int mode=0;
	public XmlyItemListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<XmlyItemInfo> items) {
		this.items = items;
	}
	
	public List<XmlyItemInfo> getItems(){
		return items;
	}
	/**
	 * Sets mode.
	 *
	 * @param mode the mode
	 */
	public void setMode(int mode)
	{
		// Triggers no refresh; the new mode applies at the next getView call.
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		XmlyItemListViewHolder holder = null;
		if (convertView == null) {
			holder = new XmlyItemListViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_ximalaya_folder, null);
			holder.iconView = (ImageView) v.findViewById(R.id.vicon);
			holder.titleView = (TextView) v.findViewById(R.id.vtitle);
			holder.root = v;
			v.setTag(holder);

		}else{
			holder = (XmlyItemListViewHolder) convertView.getTag();
		}
		XmlyItemInfo album = (XmlyItemInfo) items.get(position);
		
		holder.titleView.setTag(position);
		
		// Read once per bind and used both as the direct image and as the loader's placeholder.
		int defaultImageResId = getPlaceholderResId();
		if(mode == 0)
		{
			holder.titleView.setText(album.title);
			// bAll entries get the placeholder set directly and start no load, even when the list
			// is not scrolling.
			if(album.bAll)
			{
				holder.iconView.setImageResource(defaultImageResId);
			}
			else
			{
				if(isScrolling())
				{}
				else
				{
					if(getImageLoader() != null)
						getImageLoader().displayImage(album.cover_url, holder.iconView, defaultImageResId, null);
				}
			}
			
		}else if(mode == 1)
		{
			holder.titleView.setText(album.title);
			if(isScrolling())
			{}
			else
			{
				if(getImageLoader() != null)
					getImageLoader().displayImage(album.cover_url, holder.iconView, defaultImageResId, null);
			}
		}
		// The handler captures the row's position and reads itemClickListener at click time,
		// passing getItems() as it is then.
		holder.root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null)
				itemClickListener.onItemClick(position, getItems());
				
			}
		});
		return v;
	}

	static class XmlyItemListViewHolder {
		View root = null;
		ImageView iconView = null;
		TextView titleView = null;
	}
	public void setOnItemClickListener(OnItemClickListener listen)
	{
		itemClickListener = listen;
	}
	public interface OnItemClickListener
	{
		public void onItemClick(int position, List<XmlyItemInfo> items);
	}
}
