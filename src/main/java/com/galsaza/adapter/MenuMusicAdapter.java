/*
 * Binds NamedValue rows to a menu layout with an icon, a title and a song-count line, and reuses
 * recycled rows through MenuMusicViewHolder in the view tag. Each NamedValue supplies the drawable
 * resource in value, the label in name and the count in index.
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
import com.galsaza.model.NamedValue;

import java.util.List;

public class MenuMusicAdapter extends BaseAdapter
{
	Context	context;
	
	List<NamedValue> items;
	
	public MenuMusicAdapter(Context ctx, List<NamedValue> items)
	{
		this.context = ctx;
		this.items = items;
	}
	
	
	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(final int position)
	{
		// Returns the position itself; the NamedValue is reachable through getItems().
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
		MenuMusicViewHolder holder = null;
		View view = null;
		if (convertView == null)
		{
			holder = new MenuMusicViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_menu_music, null);
			
        	holder.icon = (ImageView) view.findViewById(R.id.vicon);
            holder.title = (TextView) view.findViewById(R.id.vtitle);
             holder.songs = (TextView) view.findViewById(R.id.vsongs);

			view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (MenuMusicViewHolder)view.getTag();
		}
		
		
		// getCount reports items.size(), so the list view only asks for positions that exist in
		// items.
		NamedValue nv = items.get(position);


		holder.icon.setImageResource(nv.value);
		holder.title.setText(nv.name);
		
		// Counts of 1 or less take the singular Song string. For example, index 0 gives "0 " plus
		// Song, index 1 gives "1 " plus Song, and index 3 gives "3 " plus Songs.
		if(nv.index<=1)
			holder.songs.setText( String.format("%s ", nv.index)+context.getString(R.string.Song));
		else
			holder.songs.setText( String.format("%s ", nv.index)+context.getString(R.string.Songs));
		
		return view;
	}
	
	class MenuMusicViewHolder
	{
		public ImageView icon;
		public TextView title;
		public TextView songs;
	}

	public List<NamedValue> getItems()
	{
		return items;
	}
}
