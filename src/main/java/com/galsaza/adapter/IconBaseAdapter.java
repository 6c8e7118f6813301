/*
 * Abstract list adapter giving subclasses one overridable default icon drawable.
 */
package com.galsaza.adapter;

import android.widget.BaseAdapter;

import com.galsaza.jam.R;

public abstract class IconBaseAdapter extends BaseAdapter {
    protected int getIconResource() {
        return R.drawable.devicemanage_devicelist_003;
    }
}
