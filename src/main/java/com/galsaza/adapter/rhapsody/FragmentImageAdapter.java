/*
 * Base for the Napster image lists, where subclasses override the count, item and view methods and
 * call loadImage with an address from the static helpers, so that Universal Image Loader fills
 * each row picture with shared placeholder and caching options.
 */
package com.galsaza.adapter.rhapsody;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galsaza.jam.R;

/**
 * Base of the Napster list adapters: loads row pictures for the page (fragment) showing them,
 * with the Napster placeholder artwork. On its own it has no rows.
 */
public class FragmentImageAdapter extends BaseAdapter {

    /**
     * The same placeholder shows while loading, after a failure and for an empty address, and
     * results are cached in memory and on disk.
     */
    private final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.defaultrahpsodyartwork_002)
            .showImageOnFail(R.drawable.defaultrahpsodyartwork_002)
            .showImageForEmptyUri(R.drawable.defaultrahpsodyartwork_002)
            .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public int getCount() {
        // Zero rows until a subclass overrides this.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Nothing is loaded for a page that is no longer shown. */
    protected void loadImage(Fragment fragment, String url, ImageView imageView) {
        // A null fragment does not stop loading; only a fragment that is set but not added does.
        if (imageView == null || (fragment != null && !fragment.isAdded())) {
            return;
        }
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    protected static String albumImage(String albumId) {
        // The id fills the %s, so album 42 gives imageBaseUrl +
        // v2/albums/42/images/500x500.png?montage=1x1; a null id becomes the text null.
        return String.format(com.galsaza.action.rhapsody.RhapsodyUrls.imageBaseUrl + "v2/albums/%s/images/500x500.png?montage=1x1", albumId);
    }

    protected static String artistImage(String artistId) {
        return String.format(com.galsaza.action.rhapsody.RhapsodyUrls.imageBaseUrl + "v2/artists/%s/images/500x500.png?montage=1x1", artistId);
    }

    protected static String playlistImage(String playlistId) {
        return String.format(com.galsaza.action.rhapsody.RhapsodyUrls.imageBaseUrl + "v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1", playlistId);
    }
}
