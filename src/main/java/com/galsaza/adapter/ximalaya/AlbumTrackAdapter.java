/*
 * Shows album tracks as list rows with the album-track layout. It reuses TrackAdapter's text,
 * click and highlight handling, but leaves out the duration field. A row's view holder is built
 * once when the row is inflated and kept as the view's tag. Later binds of a recycled view read
 * the holder back. The title is drawn in the highlight colour only when the current device's album
 * info matches the item on title, album and artist; otherwise it is white.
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

public class AlbumTrackAdapter extends TrackAdapter {

    public AlbumTrackAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAlbumAdapter.DetailAlbumViewHolder holder = null;
        // A null convertView means a fresh row, so the layout is inflated and its child views are
        // cached in a holder. A recycled row takes the holder from its tag instead.
        if (convertView == null) {
            holder = new BaseAlbumAdapter.DetailAlbumViewHolder();
            convertView = LayoutInflater.from(context).inflate(getLayoutResId(), null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.subtitleView = (TextView) convertView.findViewById(R.id.vdetails);
            // Despite the field name, this view shows the item's nickname, not a time.
            holder.updateTimeView = (TextView) convertView.findViewById(R.id.vxmly_nickname);
            // This view acts as the row's "more" button, not as a count.
            holder.trackCountView = (TextView) convertView.findViewById(R.id.vxmly_more);
            holder.root = convertView.findViewById(R.id.vpos_tag);
            convertView.setTag(holder);
        } else {
            holder = (BaseAlbumAdapter.DetailAlbumViewHolder) convertView.getTag();
        }
        final XmlySearchTrackItem item = this.model.resultList.get(position);
        // The position tag is reset on every bind because a recycled row may still carry the
        // position of an earlier item.
        holder.root.setTag(Integer.valueOf(position));
        holder.titleView.setText(item.title);
        holder.updateTimeView.setText("by " + item.nickname);
        // createdAtFormat is the string loaded in TrackAdapter's constructor, and it is filled
        // with the truncated created_at label.
        holder.subtitleView.setText(String.format(this.createdAtFormat, new Object[]{XmlyTrackUtils.truncateLabel(item.created_at)}));

        final View moreView = holder.trackCountView;
        // The button is hidden, but a fresh listener is still attached. Binding again replaces the
        // listener, so it always holds this bind's position and item.
        moreView.setVisibility(View.GONE);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after the row was
                // bound still receives the click.
                if (listener != null) {
                    listener.onTrackClick(moreView, position, item);
                }
            }
        });
        // While scrolling, or with no image loader, the icon is left as it is, so a recycled row
        // keeps its earlier image.
        if (!(isScrolling() || this.imageLoader == null)) {
            this.imageLoader.displayImage(item.cover_url_large, holder.iconView, getDefaultImageResId(), null);
        }
        // Highlight the track that is currently playing on the device
        if (WAApplication.instance.currentDevice != null) {
            final DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
            // The three fields must match exactly and case-sensitively. The device's albumInfo and
            // its title, album and artist are dereferenced here, so they must be non-null.
            if (devInfoExt.albumInfo.title.equals(item.title)
                    && devInfoExt.albumInfo.album.equals(item.category_title)
                    && devInfoExt.albumInfo.artist.equals(item.nickname)) {
                holder.titleView.setTextColor(
                        WAApplication.instance.getResources().getColor(R.color.song_title_fg));
            } else {
                // The colour is set in every branch because a recycled row would otherwise keep
                // the highlight from its last item.
                holder.titleView.setTextColor(
                        WAApplication.instance.getResources().getColor(R.color.white));
            }
        } else {
            holder.titleView.setTextColor(
                    WAApplication.instance.getResources().getColor(R.color.white));
        }
        return convertView;
    }

    @Override
    public void setListener(OnTrackClickListener listener) {
        // Delegates to TrackAdapter, which stores the listener in the field the click handler
        // reads.
        super.setListener(listener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.item_xmly_searchpage_album_track;
    }
}
