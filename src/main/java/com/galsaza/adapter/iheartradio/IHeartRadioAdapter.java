/*
 * Shows live stations in the grid layout with name, description and logo, and gives the base
 * class's two listeners their own names here: setPlayListener for a row tap, setSelectListener for
 * the more button.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.iheart.IHeartListAdapter;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation2;

import java.util.List;

/**
 * The live stations of a genre (grid).
 */
public class IHeartRadioAdapter extends IHeartListAdapter<IHeartRadioStation2> {
    public IHeartRadioAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    /**
     * Passing null makes rows non-clickable, leaving the tap to the list's own item click
     * listener.
     */
    public void setPlayListener(ItemPlayListener<IHeartRadioStation2> listener) {
        setItemPlayListener(listener);
    }

    public void setSelectListener(AdapterItemClickListener<IHeartRadioStation2> listener) {
        setItemClickListener(listener);
    }

    /**
     * The list is kept as given and the view redraws; null shows an empty grid.
     */
    public void setItems(List<IHeartRadioStation2> list) {
        setRows(list);
    }

    @Override
    protected int layoutId() {
        return R.layout.item_iheart_grid;
    }

    @Override
    protected String titleOf(IHeartRadioStation2 item) {
        return item.name;
    }

    @Override
    protected String subtitleOf(IHeartRadioStation2 item) {
        return item.description;
    }

    @Override
    protected String imageOf(IHeartRadioStation2 item) {
        return item.logo;
    }
}
