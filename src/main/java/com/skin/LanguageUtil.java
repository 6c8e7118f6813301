package com.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.galsaza.app.WAApplication;

import config.ThemeColors;

/**
 * Texts and pictures looked up by resource name (the setup screens name them by key), and
 * tinting of pictures with theme colours.
 */
public class LanguageUtil {

	private static int id(String name, String type) {
		if (name == null || name.length() == 0)
			return 0;
		Context ctx = WAApplication.instance;
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}

	/** The string resource named key; the key itself when there is none. */
	public static String getString(String key) {
		int id = id(key, "string");
		return id == 0 ? key : WAApplication.instance.getString(id);
	}

	/** Whether a string or drawable resource of that name exists. */
	public static boolean resourceExists(String name) {
		return id(name, "drawable") != 0 || id(name, "string") != 0;
	}

	/** The drawable resource named name (resId is used when it is not 0); null when missing. */
	public static Drawable getDrawable(Context context, int resId, String name) {
		int id = resId != 0 ? resId : id(name, "drawable");
		return id == 0 ? null : ContextCompat.getDrawable(context, id);
	}

	/** Entries of the string array (or ';'-separated string) named name; empty when missing. */
	public static String[] splitEntries(String name) {
		int id = id(name, "array");
		if (id != 0)
			return WAApplication.instance.getResources().getStringArray(id);
		id = id(name, "string");
		return id == 0 ? new String[0] : WAApplication.instance.getString(id).split(";");
	}

	public static Drawable wrapDrawable(Drawable drawable) {
		return drawable == null ? null : DrawableCompat.wrap(drawable).mutate();
	}

	public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
		Drawable d = wrapDrawable(drawable);
		if (d != null)
			DrawableCompat.setTintList(d, colors);
		return d;
	}

	public static Drawable tintDrawable(Drawable drawable, int color) {
		return tintDrawable(drawable, ColorStateList.valueOf(color));
	}

	public static Drawable tintDrawable(Context context, Drawable drawable, int color) {
		return tintDrawable(drawable, color);
	}

	/** Tinted with the theme colour. */
	public static Drawable tintDrawable(Drawable drawable) {
		return tintDrawable(drawable, ThemeColors.themeColor);
	}

	/** Pressed colour while pressed, normal colour otherwise. */
	public static ColorStateList createColorStateList(int pressed, int normal) {
		return new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} }, new int[] { pressed, normal });
	}
}
