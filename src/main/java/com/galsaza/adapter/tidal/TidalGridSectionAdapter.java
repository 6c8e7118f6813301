/*
 * Binds a list of sections, each a TidalWhatsNewMainItem, to rows that each hold one
 * ExpendGridView showing that section's mFeatureList. getItemViewType picks the nested adapter
 * from mTrackType. Rows of type "genres" get a TidalRectangleGridAdapter, and every other type
 * gets a TidalSquareAdapter. getView builds that adapter again on every bind. Taps inside a nested
 * grid go through the single GridItemClickListener with the tapped index and the section's track
 * type, so setItems must be called before the list is shown, while the listener may be set at any
 * time.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.ExpendGridView;

import java.util.List;

public class TidalGridSectionAdapter extends BaseListAdapter
{
    private Context context = null;
    
    /**
     * The value 2 must match the number of distinct values getItemViewType can return (0 and 1),
     * because the list view keeps one recycle pool per view type.
     */
    private final int viewTypeCount = 2;
    private final int viewTypeGenres = 0;
    private final int viewTypePlaylists = 1;
    
    /**
     * Held by reference, not copied; null is allowed and reads as an empty list in getCount.
     */
    private List<TidalWhatsNewMainItem> items = null;
    
    private GridItemClickListener itemClickListener = null;
    
    public TidalGridSectionAdapter(Context context)
    {
        this.context = context;
    }
    
    public void setItems(List<TidalWhatsNewMainItem> items)
    {
        this.items = items;
    }

    public List<TidalWhatsNewMainItem> getItems()
    {
        return this.items;
    }
    
    @Override
    public int getCount()
    {
        return this.items == null ? 0 : items.size();
    }

    /**
     * Returns the position itself rather than the section; callers that want the data use
     * getItems().get(position).
     */
    @Override
    public Object getItem(int position)
    {
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
    
    @Override
    public int getViewTypeCount()
    {
        return viewTypeCount;
    }
    
    /**
     * Precondition: items is non-null, position is in range and mTrackType is non-null. Only
     * "genres" maps to 0; "playlists" and any other value, for example "albums", give 1.
     */
    @Override
    public int getItemViewType(int position)
    {
        TidalWhatsNewMainItem item = items.get(position);
        String type = item.mTrackType;
        if (type.equals("playlists"))
        {
            return viewTypePlaylists;
        }
        else if (type.equals("genres"))
        {
            return viewTypeGenres;
        }
        
        return viewTypePlaylists;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int pos = position;
        final int type = this.getItemViewType(position);

        View cView = convertView;
        final GridViewHolder holder;
        // Both view types inflate the same layout, so a recycled row of either type carries a
        // usable holder; spacing is set to zero once, at inflate time.
        if (cView == null)
        {
            holder = new GridViewHolder();
            cView = LayoutInflater.from(this.context).inflate(R.layout.item_gridview_square, null);
            holder.grid = (ExpendGridView) cView.findViewById(R.id.vgrid);
            holder.grid.setVerticalSpacing(0);
            holder.grid.setHorizontalSpacing(0);
            cView.setTag(holder);
        }
        else
        {
            holder = (GridViewHolder) cView.getTag();
        }
        
        switch (type)
        {
            case viewTypeGenres:
            {
                // Captured as final so the listener, which is replaced on every bind, reports the
                // track type of the section now shown in this row.
                final TidalWhatsNewMainItem item = items.get(pos);
                TidalRectangleGridAdapter adapter = new TidalRectangleGridAdapter(context,
                                                                                  item.mTrackType,
                                                                                  item.mShowNum);
                adapter.setItems(item.mFeatureList);
                holder.grid.setAdapter(adapter);
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    // itemClickListener is read when the tap happens, not when the row is bound,
                    // so a listener set after binding still receives clicks; position is the index
                    // inside the nested grid, not the section position.
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (null != itemClickListener)
                        {
                            itemClickListener.onGridItemClick(position, item.mTrackType);
                        }
                    }
                });
            }
                break;

            case viewTypePlaylists:
            {
                final TidalWhatsNewMainItem item = items.get(pos);
                // Same wiring as the genres case, but with the square-cell adapter.
                TidalSquareAdapter adapter = new TidalSquareAdapter(context, item.mTrackType, item.mShowNum);
                adapter.setItems(item.mFeatureList);
                holder.grid.setAdapter(adapter);
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (null != itemClickListener)
                        {
                            itemClickListener.onGridItemClick(position, item.mTrackType);
                        }
                    }
                });
            }
                break;

            default:
                break;
        }
        
        return cView;
    }
    
    public void setItemClickListener(GridItemClickListener listener)
    {
        this.itemClickListener = listener;
    }
    
    /**
     * Implemented by the host to react to a tapped cell; pos is the cell index within its
     * section's feature list.
     */
    public interface GridItemClickListener
    {
        void onGridItemClick(int pos, String trackType);
    }

    class GridViewHolder
    {
        ExpendGridView grid = null;
        TextView title = null;
        TextView more = null;
    }
}
