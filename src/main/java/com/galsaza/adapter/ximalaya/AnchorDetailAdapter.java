/*
 * Shows an anchor's album entries as rows from the anchor-detail layout, with the "more" button
 * hidden and no current-item highlighting. Each bind fills title, play count and timer text,
 * starts a cover load unless scrolling, and attaches a row click handler. The handler passes the
 * position and the current item list to an optional OnAnchorClickListener. Rows are recycled
 * through a view holder stored as the tag.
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
 * 主播详情专辑列表</br>
 * Adapter 类
 *
 */
public class AnchorDetailAdapter extends BaseListAdapter {

	private Context context = null;
	/**
	 * Replaced, not copied, by setItems; a null list gives a count of zero.
	 */
	private List<XmlyAlbumItemInfo> items = new ArrayList<XmlyAlbumItemInfo>();
	OnAnchorClickListener listener;
	public AnchorDetailAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<XmlyAlbumItemInfo> items) {
		this.items = items;
	}
	
	public List<XmlyAlbumItemInfo> getItems(){
		return items;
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
		AnchorViewHolder holder = null;
		if (convertView == null) {
			holder = new AnchorViewHolder();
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
			holder = (AnchorViewHolder) convertView.getTag();
		}
		XmlyAlbumItemInfo item = items.get(position);
		// Hidden on each bind because the shared layout contains the button.
		holder.moreButton.setVisibility(View.GONE);
		holder.titleView.setTag(position);
		holder.titleView.setText(item.title);
		// Prefix and value are joined with one space, e.g. prefix P and play_count 3 give "P 3".
		holder.playCountView.setText(context.getString(R.string.Play_count)+" "+item.play_count);
		holder.updateTimeView.setText(context.getString(R.string.Last_update_xmly)+" "+item.timer);
		if(isScrolling())
		{}
		else
		{
			if(getImageLoader() != null)
				getImageLoader().displayImage(item.cover_url, holder.iconView, getPlaceholderResId(),null);
		}
		// The whole inflated row is the click target; listener is read when the tap happens.
		holder.root.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(listener!=null)
				listener.onAnchorClick(position, getItems());
			}
		});
		return v;
	}

	static class AnchorViewHolder {
		public View root = null;
		public Button moreButton = null;
		public ImageView iconView = null;
		public TextView titleView = null;
		public TextView playCountView = null;
		public TextView updateTimeView = null;
	}

	
	public void setOnItemClickListener(OnAnchorClickListener listen)
	{
		listener = listen;
	}
	public interface OnAnchorClickListener
	{
		public void onAnchorClick(int position, List<XmlyAlbumItemInfo> items);
	}
}
