package com.galsaza.utils;

import android.content.Context;

/**
 * dp to pixels for the current screen.
 */
public class DensityUtils {
	public static int toPixels(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
