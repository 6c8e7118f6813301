/*
 * Walks the tree depth first, recursing into every nested group, and colours leaf views by type.
 * Button and EditText are tested before TextView because both extend it, so the order of the
 * checks decides which colours apply.
 */
package com.galsaza.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import config.ThemeColors;

/**
 * Applies the theme's text colours to every text view of a view tree.
 */
public class ViewUtils {
	public static void applyTheme(ViewGroup root) {
		// A null root is ignored.
		if (root == null)
			return;
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (child instanceof ViewGroup) {
				applyTheme((ViewGroup) child);
			} else if (child instanceof Button) {
				((Button) child).setTextColor(ThemeColors.buttonTextColor);
			} else if (child instanceof EditText) {
				((EditText) child).setTextColor(ThemeColors.textColor);
				((EditText) child).setHintTextColor(ThemeColors.secondaryTextColor);
			} else if (child instanceof TextView) {
				((TextView) child).setTextColor(ThemeColors.textColor);
			}
		}
	}
}
