/*
 * Lists RecentlyMgtInfo entries as rows with a check image, a song title and an artist taken from
 * each entry's album info, reusing rows through a holder in the view tag. The check image shows
 * the checked or unchecked drawable according to the entry's checked state. Taps on it go to the
 * optional CheckedClickListener. setItems must be called before the list asks for a count, since
 * items starts null.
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
import com.galsaza.model.RecentlyMgtInfo;

import java.util.List;

public class RecentlyMgtAdapter extends BaseAdapter
{

	private Context context = null;

	List<RecentlyMgtInfo> items = null;

	@Override
	public int getCount()
	{
		// Throws NullPointerException if setItems has not been called yet, because items starts
		// null.
		return items.size();
	}

	@Override
	public Object getItem(final int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public RecentlyMgtAdapter(Context context)
	{
		super();
		this.context = context;
	}

	public void setItems(List<RecentlyMgtInfo> items)
	{
		// Does not notify the list; call notifyDataSetChanged after replacing the data.
		this.items = items;
	}

	@Override
	public View getView(final int position, View convertView,
				ViewGroup parent)
	{
		
		RecentlyMgtViewHolder holder = null;
		View view = null;
		if (convertView == null)
		{
			holder = new RecentlyMgtViewHolder();
			view = LayoutInflater.from(context).inflate(
							R.layout.item_recently_mgt, null);

			holder.checked = (ImageView)view.findViewById(
							R.id.item_checkedImg);

			holder.songName = (TextView) view.findViewById(R.id.vsongname);
			
			holder.singer = (TextView) view.findViewById(R.id.vsinger);

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (RecentlyMgtViewHolder) view.getTag();
		}

		RecentlyMgtInfo memo = items.get(position);

		// The image reflects the stored state only when the row is bound, so a change to the
		// entry's checked flag shows only after a rebind or a direct image change.
		if(memo.getChecked())
		{
		    	holder.checked.setImageResource(R.drawable.icon_music_checked_pressed);
		} else
		{
		    	holder.checked.setImageResource(R.drawable.icon_music_checked);
		}

		// The final copy lets the anonymous listener pass this row's image, so the listener can
		// update it at once without a rebind.
		final ImageView checkedImag = holder.checked;
		holder.checked.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onCheckedClick(position,checkedImag);
				}
			}
		});
		// getAlbumInfo() must return a non-null value for every entry, since title and artist are
		// read from it.
		holder.songName.setText(memo.getAlbumInfo().title);
		holder.singer.setText(memo.getAlbumInfo().artist);
		return view;
	}

	class RecentlyMgtViewHolder
	{
		public ImageView checked;
		public TextView songName;
		public TextView singer;
	}

	private CheckedClickListener clickListener;

	public void setCheckedClickListener(CheckedClickListener listener){
		clickListener = listener;
	}

	public interface CheckedClickListener{
		void onCheckedClick(int position,ImageView checkedImg);
	}

}
