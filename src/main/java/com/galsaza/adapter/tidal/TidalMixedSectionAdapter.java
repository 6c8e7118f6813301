/*
 * Renders a list of sections from TidalWhatsNewMainItem entries. Each section has a titled header
 * with a "more" view, above either an ExpendGridView backed by WhatsNewAdapter or an
 * ExpendListView backed by WhatsNewListAdapter, both showing the section's mCurrList.
 * getItemViewType sends "tracks" and "Tracks" to the list layout and every other type to the grid
 * layout, and getView inflates, decorates and wires each row to match. The two row kinds report to
 * different listeners: grid rows call SectionClickListener and list rows call
 * SectionEventListener, so a host that shows both kinds must set both.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.ExpendGridView;
import com.galsaza.view.ExpendListView;

import java.util.List;

public class TidalMixedSectionAdapter extends BaseListAdapter
{
    private Context context = null;
    /**
     * Taken from the application instance rather than the passed context; used to load the header
     * icons.
     */
    private Resources resources = null;
    
    /**
     * Must equal the number of values getItemViewType returns. The list's recycler then keeps grid
     * rows and list rows in separate pools, and each convertView's tag matches the holder class
     * cast below.
     */
    private final int viewTypeCount = 2;
    private final int viewTypeGrid = 0;
    private final int viewTypeList = 1;
    
    private List<TidalWhatsNewMainItem> items = null;
    
    /**
     * eventListener serves only list rows and clickListener serves only grid rows; either may be
     * null, and then taps on those rows are ignored.
     */
    private SectionEventListener eventListener = null;
    private SectionClickListener clickListener = null;
    
    public TidalMixedSectionAdapter(Context context)
    {
        this.context = context;
        this.resources = WAApplication.instance.getResources();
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
     * Matching is case-sensitive except for the two spellings of tracks: "tracks" and "Tracks"
     * give 1, while "TRACKS", "albums" or "playlists" give 0. Assumes items and each mTrackType
     * are non-null.
     */
    @Override
    public int getItemViewType(int position)
    {
        TidalWhatsNewMainItem item = items.get(position);
        String type = item.mTrackType;
        if (type.equals("tracks") || type.equals("Tracks"))
        {
            return viewTypeList;
        }
        
        return viewTypeGrid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final int pos = position;
        final int type = this.getItemViewType(position);
        
        // convertView comes from the recycle pool for this same view type, so the cast in each
        // case meets the holder class that case created.
        View cView = convertView;

        switch (type)
        {
            case viewTypeGrid:
            {
                final GridSectionViewHolder holder;
                if (cView == null)
                {
                    holder = new GridSectionViewHolder();
                    cView = LayoutInflater.from(this.context).inflate(R.layout.item_gridview, null);
                    holder.grid = (ExpendGridView) cView.findViewById(R.id.vgrid);
                    holder.title = (TextView) cView.findViewById(R.id.vtxt_groupname);
                    holder.more = (TextView) cView.findViewById(R.id.vmore);
                    cView.setTag(holder);
                }
                else
                {
                    holder = (GridSectionViewHolder) cView.getTag();
                }
                
                final TidalWhatsNewMainItem item = this.items.get(pos);
                // Clears the icon first so that a recycled header does not keep the previous
                // section's icon when the new type matches none of the branches below.
                holder.title.setCompoundDrawables(null, null, null, null);
                if (item.mTrackType.equals("playlists"))
                {
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
                    // setCompoundDrawables uses the drawable's own bounds, so without setBounds
                    // the icon would draw at zero size; here it is fixed at 60 by 60 pixels.
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                else if (item.mTrackType.equals("albums"))
                {
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                else if (item.mTrackType.equals("Tracks"))
                {
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                else if (item.mTrackType.equals("ALBUMS") || item.mTrackType.equals("EPSANDSINGLES")
                        || item.mTrackType.equals("COMPILATIONS"))
                {
                    // The upper-case groupings ALBUMS, EPSANDSINGLES and COMPILATIONS share the
                    // icon used for lower-case albums.
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                
                // Two types get fixed labels; every other type shows its own name upper-cased, for
                // example "albums" becomes "ALBUMS".
                if (item.mTrackType.equals("EPSANDSINGLES"))
                {
                    holder.title.setText("EP & SINGLES".toUpperCase());
                }
                else if (item.mTrackType.equals("COMPILATIONS"))
                {
                    holder.title.setText("APPEARS ON".toUpperCase());
                }
                else
                {
                    holder.title.setText(item.mTrackType.toUpperCase());
                }
                
                // Replaced on every bind so the captured pos and item always belong to the section
                // now shown in this recycled row.
                holder.more.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if (null != clickListener)
                        {
                            clickListener.onSectionClick(pos, item);
                        }
                    }
                });
                
                // A new adapter is built on every bind from mCurrList.
                WhatsNewAdapter wa = new WhatsNewAdapter(this.context, item.mTrackType, item.mShowNum);
                wa.setItems(item.mCurrList);
                holder.grid.setAdapter(wa);
                // position is the tapped cell's index within the grid built by WhatsNewAdapter; it
                // is reported together with the section's type, not the section's position.
                holder.grid.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (null != clickListener)
                        {
                            clickListener.onTypeClick(position, item.mTrackType);
                        }
                    }
                    
                });
                
            }
                break;

            case viewTypeList:
            {
                final ListSectionViewHolder holder;
                if (cView == null)
                {
                    holder = new ListSectionViewHolder();
                    cView = LayoutInflater.from(this.context).inflate(R.layout.item_listview, null);
                    holder.list = (ExpendListView) cView.findViewById(R.id.vlist);
                    holder.title = (TextView) cView.findViewById(R.id.vtxt_groupname);
                    holder.more = (TextView) cView.findViewById(R.id.vmore);
                    cView.setTag(holder);
                }
                else
                {
                    holder = (ListSectionViewHolder) cView.getTag();
                }
                
                final TidalWhatsNewMainItem item = this.items.get(pos);
                // Both spellings that getItemViewType routes to the list get the same track icon.
                if (item.mTrackType.equals("tracks"))
                {
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                else if (item.mTrackType.equals("Tracks"))
                {
                    Drawable icon = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
                    icon.setBounds(0, 0, 60, 60);
                    holder.title.setCompoundDrawables(icon, null, null, null);
                }
                // Unlike grid rows, list titles have no special-case labels: "Tracks" shows as
                // "TRACKS".
                holder.title.setText(item.mTrackType.toUpperCase());
                
                // In list rows, a tap on the header's "more" view goes to
                // eventListener.onSectionMore, not to clickListener.
                holder.more.setOnClickListener(new View.OnClickListener()
                {
                    
                    @Override
                    public void onClick(View v)
                    {
                        if (null != eventListener)
                        {
                            eventListener.onSectionMore(pos, item);
                        }
                    }
                });
                
                WhatsNewListAdapter listAdapter = new WhatsNewListAdapter(this.context, item.mShowNum);
                listAdapter.setItems(item.mCurrList);
                holder.list.setAdapter(listAdapter);
                // Row taps on the nested list arrive as onTypeClick, while events raised through
                // WhatsNewListAdapter's own listener arrive as onTrackClick with the list it
                // passes, so the host can tell the two apart.
                holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if (null != eventListener)
                        {
                            eventListener.onTypeClick(position, item.mTrackType);
                        }
                    }
                    
                });
                listAdapter.setOnItemClickListener(new WhatsNewListAdapter.OnItemClickListener()
                {
                    
                    @Override
                    public void onItemClick(int pos, List<TiDalTracksBaseItem> currList)
                    {
                        if (null != eventListener)
                        {
                            eventListener.onTrackClick(pos, currList);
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
    
    public void setEventListener(SectionEventListener listener)
    {
        this.eventListener = listener;
    }
    
    public void setClickListener(SectionClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Callbacks for list rows: a tap on the header's "more" view, a row tap in the nested list,
     * and a track event from WhatsNewListAdapter.
     */
    public interface SectionEventListener
    {
        void onSectionMore(int pos, TidalWhatsNewMainItem item);
        void onTypeClick(int pos, String trackType);
        void onTrackClick(int pos, List<TiDalTracksBaseItem> currList);
    }

    /**
     * Callbacks for grid rows; onTypeClick has the same signature as in SectionEventListener, so
     * one object can implement both interfaces.
     */
    public interface SectionClickListener
    {
        void onSectionClick(int pos, TidalWhatsNewMainItem item);
        void onTypeClick(int pos, String trackType);
    }
    
    /**
     * Tagged onto inflated grid rows and cast back when such a row is recycled.
     */
    class GridSectionViewHolder
    {
        ExpendGridView grid = null;
        TextView title = null;
        TextView more = null;
    }
    
    class ListSectionViewHolder
    {
        ExpendListView list = null;
        TextView title = null;
        TextView more = null;
    }
}
