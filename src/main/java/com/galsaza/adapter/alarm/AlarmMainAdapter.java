/*
 * Lists alarm summary items, one row per AlarmMainDataItem showing its label and name. getView
 * inflates a row only when no recycled view is given. It keeps the row's two text views in an
 * AlarmViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.galsaza.adapter.alarm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.alarm.AlarmMainDataItem;

import java.util.ArrayList;
import java.util.List;

/**
*
* AlarmMainAdapter 闹钟Main页Adapter
*
*
*/
public class AlarmMainAdapter extends BaseAdapter
{
	private Context context = null;
	private List<AlarmMainDataItem> alarms = new ArrayList<AlarmMainDataItem>();

	
	public AlarmMainAdapter(Context context)
	{
		this.context = context;
	}

	/**
	 * 设置闹钟数据
	 * @param alarms
	 */
	public void setAlarms(List<AlarmMainDataItem> alarms)
	{
		// Keeps the reference as given and does not request a redraw itself; null makes the count
		// zero.
		this.alarms = alarms;
	}
	

	@Override
	public int getCount()
	{
		return alarms == null ? 0 : alarms.size();
	}

	@Override
	public Object getItem(int position)
	{
		
		// Returns the position rather than the item.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlarmViewHolder vh = null;

		if (null == convertView)
		{
			vh = new AlarmViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_added_alarmclockinfo, null);

			vh.labelView = (TextView) convertView.findViewById(R.id.vtxt1);
			vh.nameView = (TextView) convertView.findViewById(R.id.vtxt2);

			convertView.setTag(vh);

		}
		else
		{
			// Recycled rows were created in the branch above, so their tag is an AlarmViewHolder.
			vh = (AlarmViewHolder) convertView.getTag();
		}

		AlarmMainDataItem item = alarms.get(position);

		vh.labelView.setText(item.mLabel);
		vh.nameView.setText(item.mName);

		return convertView;
	}

	class AlarmViewHolder
	{
		// 标签名字
		public TextView labelView = null;
		
		// 条目名字
		public TextView nameView = null;

	}

}
