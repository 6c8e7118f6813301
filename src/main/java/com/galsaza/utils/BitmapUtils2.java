package com.galsaza.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Puts loaded bitmaps into image views; a null bitmap leaves the view as it is.
 */
public class BitmapUtils2 {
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
