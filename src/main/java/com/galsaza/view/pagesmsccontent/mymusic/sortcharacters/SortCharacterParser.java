package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import android.icu.text.Transliterator;

/**
 * Spells names in Latin letters for alphabetical sections (Chinese characters by their pinyin).
 */
public class SortCharacterParser {

    private static SortCharacterParser instance = null;
    private Transliterator transliterator = null;

    public static synchronized SortCharacterParser getInstance() {
        if (instance == null) {
            instance = new SortCharacterParser();
        }
        return instance;
    }

    /** The text in Latin letters; "#" for an empty text. */
    public String convert(String text) {
        if (text == null || text.length() == 0) {
            return "#";
        }
        try {
            if (transliterator == null) {
                transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
            }
            return transliterator.transliterate(text);
        } catch (Exception e) {
            return text;
        }
    }
}
