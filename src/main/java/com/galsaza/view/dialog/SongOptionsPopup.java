/*
 * Shows a bottom-style options popup for one album entry: a header with artwork, title and artist,
 * a list of options, and a Cancel footer. initViews adds the header, sets the option adapter, and
 * posts the footer creation to the handler, so the footer view exists only after that runnable has
 * run. showAlbum fills the header. setOptions keeps only the visible items and hands them to the
 * adapter. A click on a list row is shifted by one for the header and sent to the listener, while
 * a click on the footer dismisses the popup.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import java.util.ArrayList;
import java.util.List;

public class SongOptionsPopup extends PopupWindow {

    public List<AlbumInfo> albums;
    public int position;
    View headerView;
    private Context context = null;
    private View contentView = null;
    private ImageView artworkView = null;
    private TextView titleView = null;
    private TextView artistView = null;
    private ListView listView = null;
    private TextView cancelView = null;
    protected Handler handler = new Handler();
    /**
     * 0xffffff has no alpha byte, so the default window background is a fully transparent white
     * until setBackgroundColor replaces it.
     */
    private int headerColor = 0xffffff;
    /**
     * Opaque white; updateOptions also uses it as the option text colour, so setCancelTextColor
     * affects option rows refreshed afterwards.
     */
    private int cancelTextColor = 0xffffffff;
    OnOptionClickListener listener = null;
    /**
     * Passed to the adapter as its option type when the adapter is created, and cannot be changed
     * after construction.
     */
    private int viewType = 0;

    public SongOptionsPopup(Context context, int type) {
        super(context);
        this.context = context;
        this.viewType = type;
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);
        setContentView(contentView);
        initViews();
        initListeners();
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(headerColor));
        setOutsideTouchable(false);
        setFocusable(true);
        setAnimationStyle(R.style.dlg_favorite_anim_style);
    }

    public void setBackgroundColor(int colorId) {
        this.headerColor = colorId;
        // Sets both the content view and the window drawable, so the popup's edges match the
        // content.
        contentView.setBackgroundColor(headerColor);
        setBackgroundDrawable(new ColorDrawable(headerColor));
    }

    public void setCancelTextColor(int colorId) {
        this.cancelTextColor = colorId;
        // cancelView is created by the runnable that initViews posts, so this needs that runnable
        // to have run first.
        cancelView.setTextColor(cancelTextColor);
    }

    public void setHeaderColors(int bgColor, int titleColor, int artistColor) {
        titleView.setTextColor(titleColor);
        artistView.setTextColor(artistColor);
        headerView.setBackgroundColor(bgColor);
    }

    public void showAlbum(List<AlbumInfo> albums, int index) {
        this.albums = albums;
        this.position = index;
        // The list and index are stored even when the list is null; for a non-null list, index
        // must be a valid position in it.
        if (this.albums == null)
            return;
        titleView.setText(albums.get(index).title);
        artistView.setText(this.albums.get(index).artist);
        if (artworkView == null)
            return;
        int default_albumart = R.drawable.devicemanage_devicelist_003;
        // IHeartRadio entries use their own fallback artwork, and all other entries use the
        // device-list drawable; Glide shows that same image while loading and when the load fails.
        if (albums.get(index) instanceof IHeartRadioAlbumInfo) {
            default_albumart = R.drawable.iheart_artwork;
            artworkView.setImageResource(default_albumart);
        } else {
            artworkView.setImageResource(default_albumart);
        }
        if (context != null) {
            Glide
                    .with(context)
                    .load(albums.get(index).albumArtURI)
                    .placeholder(default_albumart)
                    .error(default_albumart)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(artworkView);
        }
    }

    /**
     * Only options with bVisible set reach the adapter. For example, five options with two hidden
     * give three rows, and the listener's positions refer to that filtered list of three.
     */
    public void setOptions(List<SongOptionItem> options) {
        List<SongOptionItem> subOptions = new ArrayList<SongOptionItem>();
        for (SongOptionItem option : options) {
            if (option.bVisible) {
                subOptions.add(option);
            }
        }
        updateOptions(subOptions);
    }

    private void initViews() {
        listView = (ListView) contentView.findViewById(R.id.vlist);
        headerView = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
        artworkView = (ImageView) headerView.findViewById(R.id.vicon);
        titleView = (TextView) headerView.findViewById(R.id.vtitle);
        artistView = (TextView) headerView.findViewById(R.id.vname);
        headerView.setClickable(false);
        // The header is added before setAdapter and marked not selectable. Because a header is
        // present, the list wraps the adapter in a HeaderViewListAdapter.
        listView.addHeaderView(headerView, null, false);

        if (handler != null) {
            // The footer is created in a posted runnable, so it is added after setAdapter and the
            // constructor have both returned.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    cancelView = new TextView(context);
                    cancelView.setText(R.string.Cancel);
                    cancelView.setPadding(15, 15, 15, 15);
                    cancelView.setGravity(Gravity.CENTER);
                    cancelView.setTextColor(0xffffffff);
                    cancelView.setBackgroundResource(R.drawable.select_list_item_bg);
                    // The footer height is taken from the list item height dimension so it lines
                    // up with the option rows, and its text size is set in pixels from a dimension
                    // resource.
                    cancelView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.list_item_height)));
                    cancelView.setEnabled(false);

                    cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ts_18sp));
                    listView.addFooterView(cancelView);
                }
            });
        }
        listView.setAdapter(createAdapter());
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int index, long arg3) {
                SongOptionAdapter adapter = getOptionAdapter();
                if (adapter == null)
                    return;
                // The footer is matched by view identity before the index check, so its position,
                // which comes after all option rows, is never sent to the listener.
                if (view == cancelView) {
                    dismiss();
                    return;
                }
                // position 0 is the header view
                if (listener != null && index > 0) {
                    // List positions include the header, so position 3, for example, is passed on
                    // as option index 2 within the adapter's current options.
                    listener.onOptionClick(index - 1, adapter.getOptions());
                }
            }
        });
    }

    private SongOptionAdapter createAdapter() {
        SongOptionAdapter adapter = new SongOptionAdapter(context);
        adapter.setOptionType(viewType);
        return adapter;
    }

    private SongOptionAdapter getOptionAdapter() {
        if (listView == null)
            return null;
        SongOptionAdapter adapter;
        // Once a header or footer is added, getAdapter returns the wrapper, so the real
        // SongOptionAdapter must be taken out with getWrappedAdapter.
        if (listView.getAdapter() instanceof HeaderViewListAdapter) {
            adapter = (SongOptionAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
        } else {
            adapter = (SongOptionAdapter) listView.getAdapter();
        }
        return adapter;
    }

    private void updateOptions(List<SongOptionItem> options) {
        SongOptionAdapter adapter = getOptionAdapter();
        if (adapter == null)
            return;
        // The text colour is set before the data, so the rows drawn after notifyDataSetChanged
        // already use cancelTextColor.
        adapter.setTextColor(cancelTextColor);
        adapter.setOptions(options);
        adapter.notifyDataSetChanged();
    }

    public void setListener(OnOptionClickListener listener) {
        this.listener = listener;
    }

    public interface OnOptionClickListener {
        public void onOptionClick(int position, List<SongOptionItem> options);
    }
}
