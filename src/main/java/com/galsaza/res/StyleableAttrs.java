package com.galsaza.res;

import com.galsaza.jam.R;

/**
 * Attribute sets of the app's own views, read by position: TitleIndicator uses 1 footerColor,
 * 2 footerLineHeight, 4 textSizeNormal and 5 textSizeSelected.
 */
public class StyleableAttrs {
    public static final int[] TitleIndicator = R.styleable.TitleIndicator;
}
