/*
 * Shows XmlyItemInfo entries as simple folder rows with a title and a cover. The constructor
 * creates the adapter's own ImageLoader, sized to a square of bottom_image_size pixels, and
 * getImageLoader returns it. No click handling is attached, and every bind requests the cover
 * image, even while scrolling.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.ximalaya.XmlyItemInfo;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.jam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 喜马拉雅条目</br>
 * Adapter 类
 *
 */
public class XmlyItemAdapter extends BaseListAdapter {

	List<XmlyItemInfo> items = new ArrayList<XmlyItemInfo>();
	ImageLoader imageLoader;
	Context context;
	
	/**
	 * Overridden so callers get the loader built in the constructor.
	 */
	@Override
	public ImageLoader getImageLoader(){
		return imageLoader;
	}
	
	public XmlyItemAdapter(Context context)
	{
		this.context = context;
		imageLoader = new ImageLoader(context);
		// Width and height both use this one dimension, e.g. 96 px gives a 96 by 96 target.
		int imge_dim = context.getResources().getDimensionPixelSize(R.dimen.bottom_image_size);
		imageLoader.setImageSize(imge_dim, imge_dim);
	}
	public void setItems(List<XmlyItemInfo> items)
	{
		this.items = items;
	}
	
	public List<XmlyItemInfo> getItems()
	{
		return items;
	}
    
	@Override
	public int getCount() {
		return items==null ? 0 : items.size();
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
		XmlyItemViewHolder holder = null;
		if(v==null)
		{
			holder = new XmlyItemViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_folder, null);
			holder.iconView = (ImageView)v.findViewById(R.id.vicon);
			holder.titleView = (TextView)v.findViewById(R.id.vtitle);
			v.setTag(holder);
		}else{
			holder = (XmlyItemViewHolder)v.getTag();
		}
		XmlyItemInfo item = items.get(position);
		holder.titleView.setText(item.title);
		
		// The loader is never null here because the constructor creates it; the fixed drawable is
		// the placeholder.
		imageLoader.displayImage(item.cover_url, holder.iconView, R.drawable.devicemanage_devicelist_003, null);
		return v;
	}

	static class XmlyItemViewHolder{
		ImageView iconView = null;
		TextView  titleView = null;
	}
}
