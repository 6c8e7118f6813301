/*
 * Renders TIDAL lists in one of four row styles chosen by mode, all from a single layout that
 * holds four boxes. setModeAndTracks sets the style and data together. getView shows the box for
 * the mode, hides the others, and fills that box's views. Mode 0 rows show title, track count and
 * who created the item; mode 1 shows the artist over an image; mode 2 shows title and artist. Mode
 * 3 shows a track row with duration, highlights the track the current device reports, and wires
 * the more button to the listener.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.adapter.ImageLoadingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.tidal.TiDalPlaylistsTracksItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;

import java.util.ArrayList;
import java.util.List;

public class TidalTracksListAdapter extends ImageLoadingAdapter {
    private Context context = null;
    private Resources resources = null;
    /**
     * Selects the row style; starts at 0.
     */
    private int mode = 0;
    private List<TiDalTracksBaseItem> tracks = new ArrayList<TiDalTracksBaseItem>();

    public TidalTracksListAdapter(Context context) {
        super();
        this.context = context;
        resources = WAApplication.instance.getResources();
    }

    /**
     * Sets data and style together; no refresh is sent here.
     */
    public void setModeAndTracks(int _mode, List<TiDalTracksBaseItem> tracks) {
        this.tracks = tracks;
        this.mode = _mode;
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        TidalTrackHolder holder = null;
        // The holder is created empty and kept as the tag. Its fields are looked up again on every
        // bind because which views they point to depends on the mode.
        if (view == null) {
            holder = new TidalTrackHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_tidal_mymusic_tracks, null);
            view.setTag(holder);
        } else {
            holder = (TidalTrackHolder) view.getTag();
        }
        // The item is read before the mode branch, so every mode expects the position to lie
        // within the list.
        TiDalTracksBaseItem item = tracks.get(position);
        // A mode other than 0 to 3 leaves every box as it was and fills nothing.
        if (mode == 0) {
            // All four boxes get a visibility on each bind since a reused row may have shown
            // another mode.
            RelativeLayout vbox1 = (RelativeLayout) view.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.VISIBLE);
            RelativeLayout vbox2 = (RelativeLayout) view.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.GONE);
            RelativeLayout vbox3 = (RelativeLayout) view.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.GONE);

            RelativeLayout vbox4 = (RelativeLayout) view.findViewById(R.id.vbox4);
            vbox4.setVisibility(View.GONE);

            holder.icon = (ImageView) view.findViewById(R.id.vicon1);
            holder.title = (TextView) view.findViewById(R.id.vtitle1);
            holder.description = (TextView) view.findViewById(R.id.vdescription1);
            holder.tracksCount = (TextView) view.findViewById(R.id.vtxt_tracks1);

            holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
            holder.title.setText(item.title);
            // The count text is the item's track value, a space, and the lowercased Tracks string.
            holder.tracksCount.setText(item.track + " " + resources.getString(R.string.Tracks).toLowerCase());

            // Only TiDalPlaylistsTracksItem entries can read as created by the user; any other
            // type reads as created by TIDAL.
            if (item instanceof TiDalPlaylistsTracksItem) {
                TiDalPlaylistsTracksItem tmpItem = (TiDalPlaylistsTracksItem) item;
                // Both sides are upper-cased, so an mtype of "user" or "User" also matches.
                if (tmpItem.mtype.toUpperCase().equals("USER".toUpperCase())) {
                    holder.description.setText(resources.getString(R.string.Created_by_me));
                } else {
                    holder.description.setText(resources.getString(R.string.Created_by_TIDAL));
                }
            } else {
                holder.description.setText(resources.getString(R.string.Created_by_TIDAL));
            }

            // A bundled image is set before loading so a reused row does not show an earlier
            // item's art.
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_012);

            // The loader check decides whether loading is attempted; otherwise the placeholder set
            // just above remains, and it is also passed along to loadImage.
            if (imageLoader != null) {
                this.loadImage(item.albumArtURI, holder.icon, R.drawable.sourcemanage_tidalhome_012);
            }
        } else if (mode == 1) {
            RelativeLayout vbox1 = (RelativeLayout) view.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);
            RelativeLayout vbox2 = (RelativeLayout) view.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.VISIBLE);
            RelativeLayout vbox3 = (RelativeLayout) view.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.GONE);
            RelativeLayout vbox4 = (RelativeLayout) view.findViewById(R.id.vbox4);
            vbox4.setVisibility(View.GONE);

            holder.icon = (ImageView) view.findViewById(R.id.vicon2);
            holder.title = (TextView) view.findViewById(R.id.vtitle2);

            // Mode 1 titles are white and show the artist, not the title.
            holder.title.setTextColor((context.getResources().getColor((R.color.white))));
            holder.title.setText(item.artist);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_014);
            if (imageLoader != null) {
                this.loadImage(item.albumArtURI, holder.icon, R.drawable.sourcemanage_tidalhome_014);
            }
        } else if (mode == 2) {
            RelativeLayout vbox1 = (RelativeLayout) view.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);
            RelativeLayout vbox2 = (RelativeLayout) view.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.GONE);
            RelativeLayout vbox3 = (RelativeLayout) view.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.VISIBLE);
            RelativeLayout vbox4 = (RelativeLayout) view.findViewById(R.id.vbox4);
            vbox4.setVisibility(View.GONE);

            holder.icon = (ImageView) view.findViewById(R.id.vicon3);
            holder.title = (TextView) view.findViewById(R.id.vtitle3);
            holder.description = (TextView) view.findViewById(R.id.vdescription3);

            // Mode 2 sets no title color, so it keeps whatever the layout or an earlier bind left.
            holder.title.setText(item.title);
            holder.description.setText(item.artist);
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);

            if (imageLoader != null) {
                this.loadImage(item.albumArtURI, holder.icon, R.drawable.sourcemanage_tidalhome_013);
            }
        } else if (mode == 3) {

            RelativeLayout vbox1 = (RelativeLayout) view.findViewById(R.id.vbox1);
            vbox1.setVisibility(View.GONE);
            RelativeLayout vbox2 = (RelativeLayout) view.findViewById(R.id.vbox2);
            vbox2.setVisibility(View.GONE);
            RelativeLayout vbox3 = (RelativeLayout) view.findViewById(R.id.vbox3);
            vbox3.setVisibility(View.GONE);
            RelativeLayout vbox4 = (RelativeLayout) view.findViewById(R.id.vbox4);
            vbox4.setVisibility(View.VISIBLE);

            holder.moreButton = (Button) view.findViewById(R.id.vmore4);
            holder.number = (TextView) view.findViewById(R.id.vnum4);
            holder.icon = (ImageView) view.findViewById(R.id.vicon4);
            holder.artist = (TextView) view.findViewById(R.id.vartist4);
            holder.title = (TextView) view.findViewById(R.id.vtitle4);
            holder.duration = (TextView) view.findViewById(R.id.vduration4);

            {
                // The number is hidden and the more button made invisible, which keeps its space
                // in the row; the number text is still filled with the one-based position.
                holder.icon.setVisibility(View.VISIBLE);
                holder.number.setVisibility(View.GONE);
                holder.moreButton.setVisibility(View.INVISIBLE);
                holder.number.setText("" + (position + 1));

            }

            holder.title.setText(item.title);
            holder.artist.setText(item.artist);
            // Duration goes through Cling's ModelUtil.toTimeString to become a time string.
            holder.duration.setText(org.teleal.cling.model.ModelUtil.toTimeString((item.duration)));
            holder.icon.setImageResource(R.drawable.sourcemanage_tidalhome_013);

            if (imageLoader != null) {
                this.loadImage(item.albumArtURI, holder.icon, R.drawable.sourcemanage_tidalhome_013);
            }

            // Without a current device the title takes the normal color and the row returns early,
            // skipping the more-button listener.
            if (WAApplication.instance.currentDevice == null) {
                holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
                return view;
            }
            DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;
            // A row is highlighted only when title, album and artist all equal the device's
            // current album info, so any track sharing all three with the playing one is
            // highlighted too.
            if (devInfoExt.albumInfo.title.equals(item.title) && devInfoExt.albumInfo.album.equals(item.album) && devInfoExt.albumInfo.artist.equals(item.artist)) {
                holder.title.setTextColor(context.getResources().getColor((R.color.song_title_fg)));

            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
            }
            // The listener gets the position and the whole list, so it can look up the track
            // itself.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMoreClick(position, tracks);
                    }
                }
            });
        }

        // Modes 0 to 2, and mode 3 with a current device, end here.
        return view;
    }

    /**
     * Receiver for mode 3 more-button clicks; while it is null, clicks do nothing.
     */
    private OnTracksMoreClickListener listener;

    public interface OnTracksMoreClickListener {
        public void onMoreClick(int position, List<TiDalTracksBaseItem> list);
    }

    public void setListener(OnTracksMoreClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fields point into whichever box the last bind used; the private ones are filled only in mode
     * 3.
     */
    static class TidalTrackHolder {
        public TextView title = null;
        public ImageView icon = null;
        public TextView tracksCount = null;
        public TextView description = null;

        private Button moreButton = null;
        private TextView number = null;
        private TextView duration = null;
        private TextView artist = null;

    }
}
