/*
 * Four base colours are parsed when the class loads, and each role field after them either copies
 * a base value or holds its own literal. Copies are taken once at initialisation. Assigning a base
 * field later therefore does not change roles that were already copied, so retheming means
 * assigning the role fields themselves.
 */
package config;

import android.graphics.Color;

/**
 * Colours of the app's theme, by the role they play on screen.
 */
public class ThemeColors {
    /**
     * parseColor reads these literals as #AARRGGBB; the leading FF is alpha, meaning fully opaque.
     */
    public static int themeColor = Color.parseColor("#FF33FFFE");
    public static int textColor = Color.WHITE;
    public static int secondaryTextColor = Color.parseColor("#FFCCCCCC");
    public static int backgroundColor = Color.parseColor("#FF1E1E1E");

    /**
     * These initialisers read the base fields above them. Moving a role line above its base would
     * be an illegal forward reference and would not compile.
     */
    public static int primaryTextColor = textColor;
    public static int normalTextColor = textColor;
    public static int contentTextColor = textColor;
    public static int titleTextColor = textColor;
    public static int messageTextColor = textColor;
    public static int labelTextColor = secondaryTextColor;
    public static int labelColor = textColor;
    public static int dialogTextColor = textColor;
    public static int optionTextColor = themeColor;
    public static int cancelTextColor = secondaryTextColor;
    public static int buttonTextColor = textColor;
    public static int linkColor = themeColor;
    public static int linkTextColor = themeColor;
    public static int highlightColor = themeColor;
    public static int accentColor = themeColor;
    public static int resultColor = themeColor;
    /**
     * Alpha 0x66 is 102 of 255, so this colour is 40% opaque and lets the background show through.
     */
    public static int selectedItemColor = Color.parseColor("#6633FFFE");
    public static int pressedColor = Color.parseColor("#FF0FB4B3");
    public static int normalColor = themeColor;
    public static int iconColor = textColor;
    public static int iconTint = textColor;
    public static int iconTintColor = textColor;
    public static int buttonTint = themeColor;
    public static int loadingTintColor = themeColor;
    public static int pageBackgroundColor = backgroundColor;
    public static int contentBackground = backgroundColor;
    /**
     * This is its own literal, not a copy of backgroundColor, so changing backgroundColor does not
     * affect it.
     */
    public static int bottomBackgroundColor = Color.parseColor("#FF141414");
}
