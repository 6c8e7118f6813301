/*
 * Shows anchor search results as list rows with nickname, ptitle and an avatar image. A row's
 * holder is created when the row view is inflated and is reused from the view's tag when the list
 * recycles it.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;

public class AnchorAdapter extends BaseAlbumAdapter<XmlySearchZhuboItem> {

    public AnchorAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAlbumAdapter.BaseAlbumViewHolder holder = null;
        // Views are looked up only on first inflation, and recycled rows reuse the cached
        // references.
        if (convertView == null) {
            holder = new BaseAlbumAdapter.BaseAlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.vdetails);
            holder.root = convertView.findViewById(R.id.vpos_tag);
            convertView.setTag(holder);
        } else {
            holder = (BaseAlbumAdapter.BaseAlbumViewHolder) convertView.getTag();
        }
        XmlySearchZhuboItem item = this.model.resultList.get(position);
        // The tag is refreshed on each bind so a recycled row reports its current position.
        holder.root.setTag(Integer.valueOf(position));
        holder.titleView.setText(item.nickname);
        holder.subtitleView.setText(item.ptitle);
        // The avatar is fetched only when the list is not scrolling and an image loader exists.
        if (!(isScrolling() || this.imageLoader == null)) {
            //图片下载地址
            String imageUrl = item.avatar_url_large;
            // The middle-size avatar URL replaces the large one, so the middle-size image is the
            // one handed to the loader.
            imageUrl = item.avatar_url_middle;
            this.imageLoader.displayImage(imageUrl, holder.iconView, getDefaultImageResId(), null);
        }
        return convertView;
    }

    @Override
    protected int getLayoutResId() {
        // Row layout inflated for every anchor item.
        return R.layout.item_xmly_searchpage_zhubo;
    }
}
