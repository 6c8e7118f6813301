/*
 * Flattens station groups into one list of header rows and station rows, then reuses
 * IHeartListAdapter to bind the stations. setItems builds two parallel lists; on each station bind
 * getView points the base class's items at that station's group and passes the station's index
 * within the group, so the base binding and its listeners work on one group at a time.
 */
package com.galsaza.adapter.iheart;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.IHeartRadioGroup;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;

import java.util.ArrayList;
import java.util.List;

/**
 * The station groups of an activity: each group's name as a header, then its stations. Listeners
 * get the station's place in its group and the group's stations.
 */
public class StationAdapter2 extends IHeartListAdapter<IHeartRadioStation> {
    private final List<Object> rows = new ArrayList<Object>();
    /**
     * groupOf.get(i) is the group that owns rows.get(i), and a header maps to itself. For groups
     * A[s1, s2] and B[s3]: rows is A, s1, s2, B, s3 and groupOf is A, A, A, B, B.
     */
    private final List<IHeartRadioGroup> groupOf = new ArrayList<IHeartRadioGroup>();

    public StationAdapter2(Fragment fragment) {
        super(fragment.getActivity());
    }

    public void setItems(List<IHeartRadioGroup> groups) {
        rows.clear();
        groupOf.clear();
        if (groups != null)
            for (IHeartRadioGroup g : groups) {
                rows.add(g);
                groupOf.add(g);
                if (g.stations != null)
                    for (IHeartRadioStation s : g.stations) {
                        rows.add(s);
                        groupOf.add(g);
                    }
            }
        notifyDataSetChanged();
    }

    public void setPlayItemListener(ItemPlayListener<IHeartRadioStation> listener) {
        playListener = listener;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Headers and stations use different layouts, so separate types keep a recycled header
        // from being handed to a station row.
        return rows.get(position) instanceof IHeartRadioGroup ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object row = rows.get(position);
        if (row instanceof IHeartRadioGroup) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_iheart_header, parent, false);
            ((TextView) convertView.findViewById(R.id.vtitle)).setText(((IHeartRadioGroup) row).name);
            return convertView;
        }
        // For position 4 above, items becomes B's stations and indexOf(s3) is 0, so the base binds
        // s3 and a click reports (0, B's stations). items therefore holds the last bound group,
        // which is also what getItems returns.
        items = groupOf.get(position).stations;
        return super.getView(items.indexOf(row), convertView, parent);
    }

    @Override
    protected String titleOf(IHeartRadioStation item) {
        return item.name;
    }

    @Override
    protected String subtitleOf(IHeartRadioStation item) {
        return item.description;
    }

    @Override
    protected String imageOf(IHeartRadioStation item) {
        return item.img;
    }
}
