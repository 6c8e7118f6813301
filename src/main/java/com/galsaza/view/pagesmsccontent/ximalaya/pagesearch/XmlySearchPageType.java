/*
 * Kinds of list a search fragment loads, each handled by its own request path.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

public enum XmlySearchPageType {
	TYPE_ALBUM,
	TYPE_VOICE,
	TYPE_ZHUBO,
	TYPE_ALBUM_TRACKS,
	TYPE_ZHUBO_TRACKS,
	TYPE_ZHUBO_ALUBMS,
}
