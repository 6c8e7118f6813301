package com.galsaza.adapter;

import android.widget.BaseAdapter;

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
}
