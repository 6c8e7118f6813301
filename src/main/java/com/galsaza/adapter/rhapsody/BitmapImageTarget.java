/*
 * Takes a bitmap that Glide has decoded and hands it to BitmapUtils.display for the ImageView
 * given at construction, with FIT_XY so the picture fills the view whatever its aspect ratio.
 */
package com.galsaza.adapter.rhapsody;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galsaza.utils.BitmapUtils;

/**
 * Glide target that shows a loaded picture in an ImageView, stretched to it.
 */
public class BitmapImageTarget extends SimpleTarget<Bitmap> {

    private final ImageView imageView;

    public BitmapImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
        // The animation argument is ignored.
        BitmapUtils.display(imageView, resource, ImageView.ScaleType.FIT_XY);
    }
}
