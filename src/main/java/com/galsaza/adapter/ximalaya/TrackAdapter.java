/*
 * Shows track search results as list rows with title, "by" nickname, created-at label, formatted
 * duration and cover image. The row for what the current device reports is highlighted. The
 * constructor loads the created-at format once, and getView fills it for each item. Clicks on a
 * row's hidden "more" view go to the OnTrackClickListener stored by setListener, and that field is
 * read when the click happens. Subclasses override getLayoutResId and reuse the format and
 * listener fields.
 */
package com.galsaza.adapter.ximalaya;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.model.ximalaya.XmlyTrackUtils;

public class TrackAdapter extends BaseAlbumAdapter<XmlySearchTrackItem> {

    public TrackAdapter(Context context) {
        super(context);
        // Loaded once per adapter. getView passes exactly one argument, the truncated created_at
        // label, into this format.
        createdAtFormat = context.getString(R.string.Created_at);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAlbumAdapter.DetailAlbumViewHolder holder = null;
        // The holder is built on first inflation and stored as the view's tag so recycled rows
        // skip the lookups.
        if (convertView == null) {
            holder = new BaseAlbumAdapter.DetailAlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.vdetails);
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.vxmly_nickname);
            // playCountView shows the track duration, not a play count.
            holder.playCountView = (TextView) convertView.findViewById(R.id.vxmly_duration);
            holder.trackCountView = (TextView) convertView.findViewById(R.id.vxmly_more);
            holder.root = convertView.findViewById(R.id.vpos_tag);
            
            convertView.setTag(holder);
        } else {
            holder = (BaseAlbumAdapter.DetailAlbumViewHolder) convertView.getTag();
        }
        final XmlySearchTrackItem item = this.model.resultList.get(position);
        holder.root.setTag(Integer.valueOf(position));
        holder.titleView.setText(item.title);
        holder.updateTimeView.setText("by " + item.nickname);
        holder.subtitleView.setText(String.format(this.createdAtFormat, new Object[]{XmlyTrackUtils.truncateLabel(item.created_at)}));
        // The raw duration is turned into display text by XmlyTrackUtils.formatDuration.
        holder.playCountView.setText(XmlyTrackUtils.formatDuration(item.duration));
        final View moreView = holder.trackCountView;
        // The view stays hidden, yet its click listener is replaced on every bind so it holds this
        // bind's position and item.
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTrackClick(moreView, position, item);
                }
            }
        });
        // The cover loads only when not scrolling and a loader is set; otherwise the icon keeps
        // any earlier image.
        if (!(isScrolling() || this.imageLoader == null)) {
            this.imageLoader.displayImage(item.cover_url_large, holder.iconView, getDefaultImageResId(), null);
        }
        // Highlight the track that is currently playing on the device
        if (WAApplication.instance.currentDevice != null) {
            final DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
            // The row is highlighted only on an exact match of title, album and artist against the
            // device's album info.
            if (devInfoExt.albumInfo.title.equals(item.title)
                    && devInfoExt.albumInfo.album.equals(item.category_title)
                    && devInfoExt.albumInfo.artist.equals(item.nickname)) {
                holder.titleView.setTextColor(
                        WAApplication.instance.getResources().getColor(R.color.song_title_fg));
            } else {
                holder.titleView.setTextColor(
                        WAApplication.instance.getResources().getColor(R.color.white));
            }
        } else {
            // With no current device, the title falls back to white so recycled rows drop an old
            // highlight.
            holder.titleView.setTextColor(
                    WAApplication.instance.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    /**
     * Final and assigned only in the constructor. It has package access, so AlbumTrackAdapter
     * reads the same format.
     */
    final String createdAtFormat;
    /**
     * Stays null until setListener is called, and the click handlers skip the call while it is
     * null.
     */
    OnTrackClickListener listener;

    public void setListener(OnTrackClickListener listener) {
        this.listener = listener;
    }

    public interface OnTrackClickListener {
        /**
         * Receives the clicked "more" view, the row position and the bound item.
         */
        void onTrackClick(View v, int pos, XmlySearchTrackItem item);
    }

    @Override
    protected int getLayoutResId() {
        // Row layout for plain track results; AlbumTrackAdapter overrides it with its own.
        return R.layout.item_xmly_searchpage_track;
    }
}
