package com.galsaza.view.pagesmsccontent.mymusic.sortcharacters;

import java.io.Serializable;

/**
 * Base of list entries that can be sorted by name (AlbumInfo).
 */
public class SortModel implements Serializable {
}
