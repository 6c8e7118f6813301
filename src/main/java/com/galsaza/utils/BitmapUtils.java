package com.galsaza.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galsaza.action.image.ImageLoader;

/**
 * Decodes picture files scaled down for covers.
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
}
