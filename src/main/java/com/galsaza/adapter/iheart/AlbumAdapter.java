/*
 * Shows custom radios in the grid layout, mapping label, sublabel and imagePath onto the title,
 * subtitle and cover that IHeartListAdapter binds; the context is fragment.getActivity() read at
 * construction.
 */
package com.galsaza.adapter.iheart;

import androidx.fragment.app.Fragment;

import com.galsaza.model.newiheartradio.model.CustomRadio;

import java.util.List;

/**
 * Custom (artist) radios of a genre.
 */
public class AlbumAdapter extends IHeartListAdapter<CustomRadio> {
    public AlbumAdapter(Fragment fragment) {
        super(fragment.getActivity());
    }

    public void setData(List<CustomRadio> list) {
        setRows(list);
    }

    @Override
    protected int layoutId() {
        return com.galsaza.jam.R.layout.item_iheart_grid;
    }

    @Override
    protected String titleOf(CustomRadio item) {
        return item.label;
    }

    @Override
    protected String subtitleOf(CustomRadio item) {
        return item.sublabel;
    }

    @Override
    protected String imageOf(CustomRadio item) {
        return item.imagePath;
    }
}
