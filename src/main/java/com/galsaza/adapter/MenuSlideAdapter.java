/*
 * Backs a slide menu with MenuSlideItem rows, where each item's slideGroup decides both its
 * recycling pool and whether it can be tapped. getView hands the item to getItemView, which
 * inflates or reuses a row and keeps the MenuSlideViewHolder in its tag. bindViewHolder then sets
 * the icon from iconID and blanks the title. Items in the separator group are reported as
 * disabled, so the list does not treat them as clickable.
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
import com.galsaza.model.MenuSlideItem;

import java.util.List;

public class MenuSlideAdapter extends BaseAdapter
{
	Context	context;
	
	List<MenuSlideItem> items;
	
	public MenuSlideAdapter(Context ctx, List<MenuSlideItem> items)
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
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
	    // One view type per enum constant, so the ordinals returned by getItemViewType always fall
	    // in 0 to count minus 1, as the list view requires.
	    return MenuSlideItem.EnumSlideGroup.values().length;
	}
	
	@Override
	public int getItemViewType(int position) {
		MenuSlideItem item = items.get(position);
	    return item.slideGroup.ordinal();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Separator-group items return false, which stops the list from selecting them or
		// delivering item clicks for them; every other item defers to the superclass.
		if(items != null && items.get(position).slideGroup == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
			return false;
		}
		return super.isEnabled(position);
	}

	private void bindViewHolder(MenuSlideViewHolder holder, MenuSlideItem item) 
	{
		// The null checks let a layout that lacks either view still bind without a
		// NullPointerException.
		if(holder.icon!=null)
			holder.icon.setImageResource(item.iconID);
		
		if(holder.title == null)
			return;

		// The title is cleared on every bind, so a recycled row never shows text left from an
		// earlier item.
		holder.title.setText("");
	}
	
	private View getItemView(MenuSlideItem item, final int position, View convertView, ViewGroup parent) 
	{
		View view = null;
		MenuSlideViewHolder holder = null;
		
		if (convertView == null)
		{
			holder = new MenuSlideViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_menu_slide, null);
			
        	holder.icon = (ImageView) view.findViewById(R.id.vicon);
            holder.title = (TextView) view.findViewById(R.id.vtitle);

            view.setTag(holder);
		}
		else
		{
			view = convertView;
			holder = (MenuSlideViewHolder)view.getTag();
		}
		
		bindViewHolder(holder, item);
        return view;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		MenuSlideItem item = items.get(position);
		return getItemView(item, position, convertView, parent);
	}
	
	class MenuSlideViewHolder
	{
		public ImageView icon;
		public TextView title;
	}
	
	/**
	 * Holds -1 until setSelectedPosition stores an index.
	 */
	int selectedPosition = -1;

	public void setSelectedPosition(int index)
	{
		selectedPosition = index;
	}
}
