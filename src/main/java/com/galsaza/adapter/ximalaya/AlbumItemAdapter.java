/*
 * Binds XmlyAlbumItemInfo entries into rows built from the anchor-detail layout, with the "more"
 * button hidden. The play-count and update prefixes are read from string resources once, in the
 * constructor, and joined directly to each value. Only the row's vbox child gets a click handler,
 * which passes the position and the current list to an optional listener.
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

import com.galsaza.action.ximalaya.XmlyAlbumItemInfo;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.jam.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 专辑条目列表</br>
 * Adapter 类
 *
 */
public class AlbumItemAdapter extends BaseListAdapter {

	private Context context = null;
	private List<XmlyAlbumItemInfo> items = new ArrayList<XmlyAlbumItemInfo>();
	OnAlbumItemClickListener itemClickListener;
	int position = 0;
	/**
	 * Filled in the constructor; getView joins them to the value with no separator, e.g. prefix P
	 * and play_count 42 give "P42".
	 */
	private String playCountPrefix = "";
	private String updatePrefix = "";//最近更新:
	public AlbumItemAdapter(Context context) {
		this.context = context;
		playCountPrefix = context.getString(R.string.Play_count);
		updatePrefix = context.getString(R.string.Last_update_xmly);
	}

	public void setItems(List<XmlyAlbumItemInfo> items) {
		this.items = items;
	}
	
	public List<XmlyAlbumItemInfo> getItems(){
		return items;
	}

	public void setPosition(int pos)
	{
		position = pos;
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
		AlbumItemViewHolder holder = null;
		if (v == null) {
			holder = new AlbumItemViewHolder();
			v = LayoutInflater.from(context).inflate(
					R.layout.item_xmly_anchor_detail, null);
			holder.moreButton = (Button) v.findViewById(R.id.vmore);
			holder.iconView = (ImageView) v.findViewById(R.id.vicon);
			holder.titleView = (TextView) v.findViewById(R.id.vtitle);
			holder.playCountView = (TextView) v.findViewById(R.id.vnum);
			holder.updateTimeView = (TextView) v.findViewById(R.id.vupdtime);
			// The click target is the vbox child found inside the row, not the inflated row
			// itself.
			holder.root = v.findViewById(R.id.vbox);
			v.setTag(holder);

		}else{
			holder = (AlbumItemViewHolder) v.getTag();
		}
		XmlyAlbumItemInfo item = items.get(position);
		// The null check lets a row without a vmore view bind; when the button exists it is hidden
		// on every bind.
		if(holder.moreButton!=null)
		holder.moreButton.setVisibility(View.GONE);
		holder.titleView.setTag(position);
		holder.titleView.setText(item.title);
		holder.playCountView.setText(this.playCountPrefix+item.play_count);
		holder.updateTimeView.setText(this.updatePrefix +item.timer);
		// While scrolling, or with no image loader, no cover load starts and the icon keeps its
		// current drawable.
		if(isScrolling())
		{}
		else
		{
			if(getImageLoader() != null)
				getImageLoader().displayImage(item.cover_url, holder.iconView, getPlaceholderResId(),null);
		}
		// The handler captures this row's position and reads itemClickListener at click time,
		// passing getItems() as it is at that moment.
		holder.root.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener!=null)
				itemClickListener.onItemClick(position, getItems());
			}
		});
		return v;
	}

	static class AlbumItemViewHolder {
		public View root = null;
		public Button moreButton = null;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView playCountView = null;
		public TextView updateTimeView = null;
	}
	
	public void setOnItemClickListener(OnAlbumItemClickListener listen)
	{
		itemClickListener = listen;
	}
	public interface OnAlbumItemClickListener
	{
		public void onItemClick(int position, List<XmlyAlbumItemInfo> items);
	}
}
