/*
 * Base adapter that shows no rows itself and gives subclasses image loading through the Universal
 * Image Loader singleton. loadImage builds per-call options around a single placeholder and sends
 * every request to one shared listener. That listener fades an image in only the first time its
 * URI finishes loading in this adapter.
 */
package com.galsaza.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.galsaza.jam.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadingAdapter extends BaseAdapter {
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    protected DisplayImageOptions displayOptions;

    protected ImageLoadingListener displayListener = new ImageLoadingAdapter.FadeInDisplayListener();

    /**
     * Called from the constructor, so subclass overrides of the three image hooks run before the
     * subclass's own fields are initialized and must not rely on them.
     */
    protected DisplayImageOptions createDisplayOptions() {
        // RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT decodes at a
        // whole-number downscale; both lower the memory each thumbnail takes.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(this.getLoadingImageRes())
                .showImageOnFail(this.getFailImageRes())
                .showImageForEmptyUri(this.getEmptyImageRes()).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565).build();
    }


    public ImageLoadingAdapter() {
        displayOptions = createDisplayOptions();
    }

    /**
     * Builds its own options instead of using displayOptions. The given resource serves as the
     * loading, failure and empty-URI placeholder, and the scale type and bitmap config from
     * createDisplayOptions are not set.
     */
    protected void loadImage(String url, ImageView imageView, int defaultImageResId) {
        // 配置此次Imageview显示所需要的参数
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultImageResId)
                .showImageOnFail(defaultImageResId)
                .showImageForEmptyUri(defaultImageResId)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        imageLoader.displayImage(url, imageView, options, displayListener);
    }


    protected int getLoadingImageRes() {
        return R.drawable.global_images;
    }

    protected int getFailImageRes() {
        return R.drawable.global_images;
    }

    protected int getEmptyImageRes() {
        return R.drawable.global_images;
    }

    @Override
    public int getCount() {
        // Subclasses override these four methods; as written, the adapter reports zero rows.
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    private static class FadeInDisplayListener extends SimpleImageLoadingListener {
        /**
         * Remembers each URI that has already animated, growing by one entry per distinct URI
         * loaded through this listener.
         */
        final List<String> displayedUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View imageView, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView displayedImageView = (ImageView) imageView;
                // A second load of the same URI, for example after scrolling back, shows without
                // the 500 ms fade.
                boolean firstDisplay = !displayedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(displayedImageView, 500);
                    displayedUrls.add(imageUri);
                }
            }
        }
    }
}
