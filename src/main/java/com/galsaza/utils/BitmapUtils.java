package com.galsaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.galsaza.action.image.ImageLoader;

/**
 * Decodes picture files scaled down for covers, and puts loaded bitmaps into image views; a null
 * bitmap leaves the view as it is.
 */
public class BitmapUtils {
	public static final int COVER_SIZE = 300;

	/** The picture at path, sampled down to about COVER_SIZE; null if it cannot be decoded. */
	public static Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0)
			return null;
		opts.inSampleSize = ImageLoader.calculateInSampleSize(opts, COVER_SIZE, COVER_SIZE);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	public static void setBitmap(ImageView view, Bitmap bitmap) {
		if (view != null && bitmap != null && !bitmap.isRecycled())
			view.setImageBitmap(bitmap);
	}

	public static void display(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType) {
		if (view != null && bitmap != null && !bitmap.isRecycled()) {
			view.setScaleType(scaleType);
			view.setImageBitmap(bitmap);
		}
	}
}
