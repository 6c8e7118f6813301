package com.galsaza.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;

import androidx.core.content.ContextCompat;

/**
 * Helpers for text shown with Html.fromHtml.
 */
public class HtmlUtils {

	/** "#RRGGBB" of a colour, for font tags. */
	public static String toHexColor(int color) {
		return String.format("#%06X", color & 0xFFFFFF);
	}

	/** Resolves img tags whose src is a drawable resource id, tinted with color. */
	public static Html.ImageGetter createImageGetter(final Context context, final int color) {
		return new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				try {
					Drawable d = ContextCompat.getDrawable(context, Integer.parseInt(source.trim())).mutate();
					d.setColorFilter(color, PorterDuff.Mode.SRC_IN);
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					return d;
				} catch (Exception e) {
					return null;
				}
			}
		};
	}
}
