/*
 * Shows recommendations in the grid layout, taking label, subLabel and imagePath as title,
 * subtitle and picture. Only the more-button listener is exposed here, so unless a play listener
 * is set on the base class, row taps go to the list's own item click listener.
 */
package com.galsaza.adapter.iheartradio;

import androidx.fragment.app.Fragment;

import com.galsaza.adapter.iheart.IHeartListAdapter;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.ForYouContent;

import java.util.List;

/**
 * The "For You" grid: label, sub-label and picture of each recommendation.
 */
public class ForYouAdapter extends IHeartListAdapter<ForYouContent> {
    public ForYouAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    /**
     * Same as setItemClickListener; it fires from the vmore button.
     */
    public void setOnItemClickListener(AdapterItemClickListener<ForYouContent> listener) {
        setItemClickListener(listener);
    }

    public void setItems(List<ForYouContent> list) {
        setRows(list);
    }

    @Override
    protected int layoutId() {
        return R.layout.item_iheart_grid;
    }

    @Override
    protected String titleOf(ForYouContent item) {
        return item.label;
    }

    @Override
    protected String subtitleOf(ForYouContent item) {
        return item.subLabel;
    }

    @Override
    protected String imageOf(ForYouContent item) {
        return item.imagePath;
    }
}
