/*
 * Builds query URLs for category, tag, zhubo, album and track listings, sends each one through
 * HttpClient2.getAsync, and turns the JSON reply into lists of XmlyItemInfo or XmlyAlbumItemInfo.
 * Every public method follows the same path: format the URL, then, in an anonymous EmptyCallback,
 * check the response, parse the body as a JSON object, pick out the expected array and hand it to
 * a private parse method, whose list goes to the caller's ItemCallback or AlbumCallback. A missing
 * key, a JSON error or any exception caught while parsing is routed through the anonymous
 * onFailure, which runs EmptyCallback's own onFailure and then the caller's. The class holds no
 * state, and the parse methods are shared between the request methods.
 */
package com.galsaza.action.ximalaya;

import com.galsaza.http.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class XimalayaApi {
	/**
	 * Requests the category list and delivers the parsed items or an error to callback; with a
	 * null callback the request is still sent but its result is dropped.
	 */
	public static void getCategories(final ItemCallback callback)
	{
		// HOST_URL is joined into the format string first, and the %s slots are then filled in
		// order.
		String url = String.format(XimalayaApi2.HOST_URL + "/categories?i_am=%s&uni=%s", 
				"YOUR_XMLY_I_AM", "xxx");
		
		// The overrides below are the only route by which the response reaches callback.
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				// EmptyCallback's own onSuccess runs before any checks here.
				super.onSuccess(data);
				
				// A null result is reported as Exception("err") through this object's onFailure,
				// which also forwards it to callback.
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				// The cast sits outside the try, so data of another type throws from this method
				// rather than reaching onFailure.
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					// A body that is not a JSON object throws JSONException, which the catch below
					// turns into onFailure.
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					// With a null callback the body is parsed, but nothing is reported, not even a
					// missing key.
					if(callback != null)
					{
						if(rootObj.has("categories")) {
							// If "categories" is not an array, the cast throws ClassCastException
							// and that is caught below. An exception thrown by callback.onSuccess
							// itself is caught too and sent to onFailure.
							callback.onSuccess(parseCategoryList((JSONArray) rootObj.get("categories")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			// Every failure path in onSuccess ends here, so callback hears of each failure through
			// this one method.
			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Uses the same flow as getCategories but reads the "tags" array for one category. For
	 * example, categoryId 3 gives ".../categories/3/tags?...".
	 */
	public static void getCategoryTags(long categoryId, final ItemCallback callback)
	{
		String url = String.format(XimalayaApi2.HOST_URL + "/categories/%s/tags?i_am=%s&uni=%s",
				""+categoryId, "YOUR_XMLY_I_AM", "xxx");

		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					if(callback != null)
					{
						if(rootObj.has("tags")) {
							// Tags come back as XmlyItemInfo items that have no id assigned.
							callback.onSuccess(parseTagList((JSONArray) rootObj.get("tags")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Paged request for one category's zhubos. page and perPage are written into the query as
	 * given, with no range check; page 2 and perPage 20 give "page=2&per_page=20".
	 */
	public static void getHotZhubos(long categoryId, int page, int perPage, final ItemCallback callback)
	{
		String url = String.format(XimalayaApi2.HOST_URL + "/zhubo_categories/%s/hot_zhubos?i_am=%s&page=%s&per_page=%s&uni=%s",
				""+categoryId, "YOUR_XMLY_I_AM", ""+page, ""+perPage, "xxx");
		
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					if(callback != null)
					{
						if(rootObj.has("zhubos")) {
							// Each zhubo maps uid, nickname and avatar_url_large onto id, title
							// and cover_url.
							callback.onSuccess(parseZhuboList((JSONArray) rootObj.get("zhubos")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Paged request for the albums of one zhubo id, delivered through AlbumCallback.
	 */
	public static void getZhuboAlbums(long zhuboId, int page, int perPage, final AlbumCallback callback)
	{
		String url = String.format(XimalayaApi2.HOST_URL + "/zhubo/%s/albums?i_am=%s&page=%s&per_page=%s&uni=%s",
				""+zhuboId, "YOUR_XMLY_I_AM", ""+page, ""+perPage, "xxx");
		
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					if(callback != null)
					{
						if(rootObj.has("albums")) {
							callback.onSuccess(parseAlbumList((JSONArray) rootObj.get("albums")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Paged request for one album's tracks. The order is fixed by is_asc=true, and the results
	 * reuse AlbumCallback.
	 */
	public static void getAlbumTracks(long albumId, int page, int perPage, final AlbumCallback callback)
	{
		String url = String.format(XimalayaApi2.HOST_URL + "/albums/%s/tracks?i_am=%s&page=%s&is_asc=true&per_page=%s&uni=%s",
				""+albumId, "YOUR_XMLY_I_AM", ""+page, ""+perPage, "xxx");
		
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					if(callback != null)
					{
						// The tracks are nested inside the "album" object, and a missing key at
						// either level gives the same failure.
						if(rootObj.has("album")) {
							if(rootObj.getJSONObject("album").has("tracks")) {
								callback.onSuccess(parseTrackList(rootObj.getJSONObject("album").getJSONArray("tracks")));
							}else{
								onFailure(new Exception("ivalidate result"));
							}
						}else{
							onFailure(new Exception("ivalidate result"));
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Same request as getHotAlbumsByTag without the tag parameter. getJSONArray throws
	 * JSONException when "albums" is not an array, and the catch reports it.
	 */
	public static void getHotAlbums(long categoryId, int page, int perPage, final AlbumCallback callback)
	{
		String url = String.format(XimalayaApi2.HOST_URL + "/categories/%s/hot_albums?i_am=%s&page=%s&per_page=%s&uni=%s",
				""+categoryId, "YOUR_XMLY_I_AM", ""+page, ""+perPage, "xxx");
		
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					if(callback != null)
					{
						if(rootObj.has("albums")) {
							callback.onSuccess(parseAlbumList(rootObj.getJSONArray("albums")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Adds a tag filter to the hot-album query for a category.
	 */
	public static void getHotAlbumsByTag(long categoryId, String tag, int page, int perPage, final AlbumCallback callback)
	{
		String url = "";
		try
		{
			// URLEncoder percent-encodes tag so its characters stay within the tag parameter of
			// the query. UTF-8 is always supported, so the catch does not run in practice;
			// if it did, url would stay empty and the empty URL would be requested.
			url = String.format(XimalayaApi2.HOST_URL + "/categories/%s/hot_albums?i_am=%s&tag=%s&page=%s&per_page=%s&uni=%s",
					""+categoryId, "YOUR_XMLY_I_AM", URLEncoder.encode(tag, "UTF-8"), ""+page, ""+perPage, "xxx");
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		
		HttpClient2.getAsync(url, new EmptyCallback() {
			
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				
				if(data == null)
				{
					onFailure(new Exception("err"));
					
					return;
				}
				
				OkHttpResponseItem responseItem = (OkHttpResponseItem)data;
				if(responseItem == null)
				{
					onFailure(new Exception("err"));
					return;
				}
				
				try
				{
					JSONObject rootObj = new JSONObject(responseItem.body);
					
					if(callback != null)
					{
						if(rootObj.has("albums")) {
							callback.onSuccess(parseAlbumList(rootObj.getJSONArray("albums")));
						}else{
							onFailure(new Exception("ivalidate result"));
						}

					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					onFailure(e);
				}
			}

			@Override
			public void onFailure(Exception e) {
				
				super.onFailure(e);
				
				if(callback != null)
				{
					callback.onFailure(e);
				}
			}
		});
	}
	
	/**
	 * Maps each array element to an XmlyItemInfo. An empty array yields null rather than an empty
	 * list, so callers' onSuccess can receive null.
	 */
	private static List<XmlyItemInfo> parseZhuboList(JSONArray array)
	{
		int count = array.length();
		
		List<XmlyItemInfo> zhuboList = null;
		// The list is created only when count is above zero, which keeps the add below from
		// running on null in the empty case.
		if(count > 0)
		{
			zhuboList = new ArrayList<XmlyItemInfo>();
		}
		
		for(int i = 0; i < count; i++)
		{
			try
			{
				JSONObject obj = array.getJSONObject(i);
				
				XmlyItemInfo item = new XmlyItemInfo();
				
				if(obj.has("uid"))
				{
					// getLong throws on a non-numeric value, and the whole element is then skipped
					// by the catch below.
					item.id = obj.getLong("uid");
				}
				else
				{
					item.id = 0;
				}
				
				if(obj.has("nickname"))
				{
					item.title = obj.getString("nickname");
				}
				else
				{
					item.title = "";
				}
				
				if(obj.has("avatar_url_large"))
				{
					item.cover_url = obj.getString("avatar_url_large");
				}
				else
				{
					item.cover_url = "";
				}
				
				zhuboList.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return zhuboList;
	}
	
	/**
	 * Reads id, title, cover_url_large, last_uptrack_at and plays_count. Absent fields become 0 or
	 * "", except timer.
	 */
	private static List<XmlyAlbumItemInfo> parseAlbumList(JSONArray array)
	{
		int count = array.length();
		
		List<XmlyAlbumItemInfo> zhuboList = null;
		if(count > 0)
		{
			zhuboList = new ArrayList<XmlyAlbumItemInfo>();
		}
		
		for(int i = 0; i < count; i++)
		{
			try
			{
				JSONObject obj = array.getJSONObject(i);
				
				XmlyAlbumItemInfo item = new XmlyAlbumItemInfo();
				
				if(obj.has("id"))
				{
					item.id = obj.getLong("id");
				}
				else
				{
					item.id = 0;
				}
				
				if(obj.has("title"))
				{
					item.title = obj.getString("title");
				}
				else
				{
					item.title = "";
				}
				
				if(obj.has("cover_url_large"))
				{
					item.cover_url = obj.getString("cover_url_large");
				}
				else
				{
					item.cover_url = "";
				}
				
				// timer is assigned only when the key exists; otherwise it keeps whatever a new
				// XmlyAlbumItemInfo holds. For example, "2016-03-05 10:20:30" becomes
				// "2016-03-05".
				if(obj.has("last_uptrack_at"))
				{
					item.timer = parseDate(obj.getString("last_uptrack_at"));
				}
				
				if(obj.has("plays_count"))
				{
					item.play_count = obj.getLong("plays_count");
				}
				else
				{
					item.play_count = 0;
				}
				
				zhuboList.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return zhuboList;
	}
	
	/**
	 * Shaped like parseAlbumList, but also reads play_url_64 and nickname (as creator), and takes
	 * timer from created_at.
	 */
	private static List<XmlyAlbumItemInfo> parseTrackList(JSONArray array)
	{
		int count = array.length();
		
		List<XmlyAlbumItemInfo> zhuboList = null;
		if(count > 0)
		{
			zhuboList = new ArrayList<XmlyAlbumItemInfo>();
		}
		
		for(int i = 0; i < count; i++)
		{
			try
			{
				JSONObject obj = array.getJSONObject(i);
				
				XmlyAlbumItemInfo item = new XmlyAlbumItemInfo();
				
				if(obj.has("id"))
				{
					item.id = obj.getLong("id");
				}
				else
				{
					item.id = 0;
				}
				
				if(obj.has("title"))
				{
					item.title = obj.getString("title");
				}
				else
				{
					item.title = "";
				}
				
				if(obj.has("cover_url_large"))
				{
					item.cover_url = obj.getString("cover_url_large");
				}
				else
				{
					item.cover_url = "";
				}
				
				if(obj.has("play_url_64"))
				{
					item.play_url = obj.getString("play_url_64");
				}
				else
				{
					item.play_url = "";
				}
				
				if(obj.has("nickname"))
				{
					item.creator = obj.getString("nickname");
				}
				else
				{
					item.creator = "";
				}
				
				if(obj.has("created_at"))
				{
					item.timer = parseDate(obj.getString("created_at"));
				}
				
				if(obj.has("plays_count"))
				{
					item.play_count = obj.getLong("plays_count");
				}
				else
				{
					item.play_count = 0;
				}
				
				zhuboList.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return zhuboList;
	}
	
	// Returns the first yyyy-M-d part of the text, or the text itself if there is none.
	private static String parseDate(String date)
	{
		// Requires exactly four year digits and one or two digits each for month and day. The
		// pattern is not anchored, so "updated 2016-3-5" gives "2016-3-5", while text with no such
		// date is returned unchanged.
		String regex = "[0-9]{4,4}-[0-9]{1,2}-[0-9]{1,2}";
		Pattern r = Pattern.compile(regex);
		Matcher m = r.matcher(date);
		if(m.find())
		{
			return m.group(0);
		}
		else
		{
			return date;
		}
	}
	
	/**
	 * Unlike the other parsers, this one accepts a null array and returns null for it. Each tag
	 * gets its name as title, cover_url_large as cover_url, and bAll false.
	 */
	private static List<XmlyItemInfo> parseTagList(JSONArray array)
	{
		if(array == null)
		{
			return null;
		}
		
		int dataCount = array.length();
		List<XmlyItemInfo> dataList = null;
		if(dataCount > 0)
		{
			dataList = new ArrayList<XmlyItemInfo>();
		}
		
		for(int i = 0; i < dataCount; i++)
		{
			try
			{
				JSONObject dataObj = array.getJSONObject(i);
				
				XmlyItemInfo item = new XmlyItemInfo();
				
				if(dataObj.has("name"))
				{
					item.title = dataObj.getString("name");
				}
				else
				{
					item.title = "";
				}
				
				if(dataObj.has("cover_url_large"))
				{
					item.cover_url = dataObj.getString("cover_url_large");
				}
				else
				{
					item.cover_url = "";
				}
				
				item.bAll = false;
				
				dataList.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return dataList;
	}
	
	/**
	 * Reads id, title and cover_url; categories use cover_url, not cover_url_large.
	 */
	private static List<XmlyItemInfo> parseCategoryList(JSONArray array)
	{
		int dataCount = array.length();
		List<XmlyItemInfo> dataList = null;
		if(dataCount > 0)
		{
			dataList = new ArrayList<XmlyItemInfo>();
		}
		
		for(int i = 0; i < dataCount; i++)
		{
			try
			{
				JSONObject dataObj = array.getJSONObject(i);
				
				XmlyItemInfo item = new XmlyItemInfo();
				if(dataObj.has("id"))
				{
					item.id = dataObj.getLong("id");
				}
				else
				{
					item.id = 0;
				}
				
				if(dataObj.has("title"))
				{
					item.title = dataObj.getString("title");
				}
				else
				{
					item.title = "";
				}
				
				if(dataObj.has("cover_url")) {
					item.cover_url = dataObj.getString("cover_url");
				}else{
					item.cover_url = "";
				}
				
				dataList.add(item);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return dataList;
	}
	
	/**
	 * Receives the lists from parseCategoryList, parseTagList and parseZhuboList; the list is null
	 * when the reply's array was empty.
	 */
	public interface ItemCallback
	{
		void onSuccess(List<XmlyItemInfo> list);
		void onFailure(Throwable t);
	}
	
	/**
	 * Receives album lists and track lists, both built as XmlyAlbumItemInfo; the list is null when
	 * the array was empty.
	 */
	public interface AlbumCallback
	{
		void onSuccess(List<XmlyAlbumItemInfo> list);
		void onFailure(Throwable t);
	}
}
