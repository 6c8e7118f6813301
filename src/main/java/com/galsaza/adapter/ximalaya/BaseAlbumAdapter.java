/*
 * Base for search-result album adapters: it holds a context, its own image loader and a page of
 * results of type T, and counts rows from the model's resultList. getView returns null and
 * getLayoutResId returns 0 here, so a subclass must override both before rows can be shown. A
 * separate album list, not used for the count, can be grown and cleared under the adapter's lock.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.image.ImageLoader;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.ximalaya.XmlySearchPageResults;

import java.util.ArrayList;
import java.util.List;

public class BaseAlbumAdapter<T> extends BaseListAdapter 
{	
	protected Context context;
	protected ImageLoader imageLoader;
    
    XmlySearchPageResults<T> model = new XmlySearchPageResults<T>();
	/**
	 * Not read by getCount; addAlbums and clearAlbums are synchronized, while getAlbums returns
	 * the live list without locking.
	 */
	List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
	
	public List<AlbumInfo> getAlbums(){
		return albums;
	}
	
	/**
	 * Appends in order and keeps duplicates; a null argument makes addAll throw.
	 */
	public synchronized void addAlbums(List<AlbumInfo> albums){
		if(this.albums == null){
			this.albums = new ArrayList<AlbumInfo>();
		}
		
		this.albums.addAll(albums);
	}
	
	public synchronized void clearAlbums(){
		if(albums != null){
			albums.clear();
		}
	}

	public BaseAlbumAdapter(Context context)
	{
		this.context = context;
	}
    
	public void setModel(XmlySearchPageResults<T> model)
	{
		this.model = model;
	}
	
	/**
	 * Kept in this class's own field, which SearchAlbumAdapter reads directly instead of calling
	 * getImageLoader().
	 */
	@Override
	public void setImageLoader(ImageLoader imageLoader)
	{
		this.imageLoader = imageLoader;
	}

	public int getCount() {
		// A null model counts as empty; otherwise resultList is read directly and must be
		// non-null.
		if(model==null) return 0;
		return model.resultList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public int getDefaultImageResId(){
		return R.drawable.devicemanage_devicelist_003;
	}

	public View getView(int position, View convertView, ViewGroup parent) {return null;}
	
	protected int getLayoutResId(){
		return 0;
	}

	protected static class BaseAlbumViewHolder{
		public View root;
		public ImageView iconView;
		public TextView titleView;
		public TextView subtitleView;
	}

	protected static final class DetailAlbumViewHolder extends BaseAlbumViewHolder{
		public TextView trackCountView;
		public TextView playCountView;
		public TextView updateTimeView;
	}
}
