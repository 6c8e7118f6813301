package com.galsaza.adapter;

import android.widget.BaseAdapter;

import java.util.List;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.app.WAApplication;

/**
 * Base of the list adapters that load row images. The loader is shared through
 * get/setImageLoader; without one set, a loader on the application context is made on first use.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    private ImageLoader imageLoader = null;

    public ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(WAApplication.instance);
        }
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    /** Set while the list scrolls: rows then skip their image loads until it settles. */
    private boolean scrolling = false;

    public boolean isScrolling() {
        return scrolling;
    }

    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    /** Picture shown until (or instead of) a row's own image. */
    public int getPlaceholderResId() {
        return com.galsaza.jam.R.drawable.devicemanage_devicelist_003;
    }

    /** Row taps, reported with the whole list the adapter shows. */
    public interface ItemClickListener<T> {
        void onItemClick(int position, List<T> items);
    }

    public interface ItemLongClickListener<T> {
        void onItemLongClick(int position, List<T> items);
    }

    protected ItemClickListener itemClickListener = null;
    protected ItemLongClickListener itemLongClickListener = null;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setItemLongClickListener(ItemLongClickListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
