/*
 * Shows a list of FileEntry rows, each with a title and a tappable icon, and reuses recycled row
 * views through a HistoryViewHolder kept in the view tag. getView binds the entry's name and the
 * current textColor, and picks the icon from the deleteMode flag fixed at construction. Icon taps
 * go to the optional HistoryClickListener with the row position and the adapter's live items list.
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
import com.galsaza.model.FileEntry;

import java.util.List;

public class HistoryAdapter extends BaseAdapter
{
	Context	context;
	
	List<FileEntry> items;
	
	private boolean deleteMode;
	
	private int textColor = 0;
	
	public HistoryAdapter(Context ctx, List<FileEntry> items, boolean deleteMode)
	{
		this.context = ctx;
		this.items = items;
		
		this.deleteMode = deleteMode;
		
		// Default title color. setTextColor replaces it, and a row picks up the new value only
		// when it is next bound.
		this.textColor = ctx.getResources().getColor(R.color.blue_txt_normal);
	}
	
	public boolean isDeleteMode()
	{
		return deleteMode;
	}
	
	
	public void setTextColor(int textColor)
	{
		this.textColor = textColor;
	}
	
	public List<FileEntry> getItems()
	{
		return items;
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(final int position)
	{
		// Returns the position boxed as an Integer, not the FileEntry; callers that need the entry
		// read it from getItems().
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		HistoryViewHolder holder = null;
		View view = null;
		if (convertView == null)
		{
			holder = new HistoryViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_menu_history, null);
			
        	holder.icon = (ImageView) view.findViewById(R.id.vicon);
            holder.title = (TextView) view.findViewById(R.id.vtitle);

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (HistoryViewHolder)view.getTag();
		}
		
		
		FileEntry nv = items.get(position);

		// With deleteMode false the row shows the delete-history icon; with it true the icon is
		// cleared, but the tap listener below is still attached.
		if(!deleteMode)
		{
			holder.icon.setImageResource(R.drawable.select_icon_search_del_history);
		}
		else
		{
			holder.icon.setImageDrawable(null);
		}
		holder.title.setText(nv.name);
		holder.title.setTextColor(textColor);

		// A new listener is set on every bind, so a recycled icon reports its current position
		// rather than the one it was inflated for.
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemDelete(position, items);
				}
			}
		});

		return view;
	}
	
	HistoryClickListener clickListener;
	
	public void setClickListener(HistoryClickListener listener){
		clickListener = listener;
	}
	
	/**
	 * Receives the tapped position together with the adapter's own list, so an implementation can
	 * remove the entry from it and then call notifyDataSetChanged.
	 */
	public interface HistoryClickListener{
		void onItemDelete(int position, List<FileEntry> items);
	}
	
	class HistoryViewHolder
	{
		public ImageView icon;
		public TextView title;
	}
}
