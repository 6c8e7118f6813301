/*
 * Lists the local artists page by page and lets the user narrow them with a search box or open one
 * artist. Pages come from LocalMusicLoader.loadArtists into onAlbumsLoaded, which appends them to
 * ArtistAdapter and advances pageNum; the first request waits until the fragment is visible to the
 * user. Typing filters only the artists already loaded, ignoring case, into FilterAdapter, whose
 * list is shown in a separate overlay layout. Tapping an artist in either list opens a
 * LocalArtistDetailFragment for it. Scrolling either list, or the fragment being hidden, hides the
 * soft keyboard.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import de.hdodenhof.circleimageview.CircleImageView;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.localmusic.AlbumsCallback;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalArtistsFragment extends ContentFragment implements AlbumsCallback
{

    /**
     * Inflated once and reused, so a second onCreateView returns the same views and requests no
     * page.
     */
    private View rootView = null;
    private EditText searchEdit = null;
    private RecyclerView musicList;
    /**
     * Count of non-empty pages received; it is the page index given to the loader, starting at 0.
     */
    private int pageNum = 0;
    private LinearLayoutManager layoutManager;
    private ArtistAdapter artistAdapter;
    /**
     * Container of the filtered list; it is shown only while the search text is not empty.
     */
    private RelativeLayout filterLayout;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;

    public LocalArtistsFragment()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("FragLocalArtists", "onCreateView " + getUserVisibleHint());
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_local_artists, null);
            this.initView();
            this.bindListeners();
            this.onViewsReady();
            // The first page loads here only if the fragment is already visible; otherwise
            // setUserVisibleHint starts the load when the fragment becomes visible.
            if (getUserVisibleHint())
            {
                loadNextPage();
            }
        }
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.i("FragLocalArtists", "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("FragLocalArtists", "setUserVisibleHint " + isVisibleToUser);
        // Loads only when all three hold: the fragment becomes visible, its views exist
        // (artistAdapter is set in initView), and no artist has been loaded yet. Every other call
        // only hides the keyboard, including becoming visible with data already present and
        // becoming visible before onCreateView.
        if (isVisibleToUser && artistAdapter != null && artistAdapter.getDataCount() <= 0)
        {
            loadNextPage();
        }
        else
        {
            hideSoftInput();
        }
    }

    private void loadNextPage()
    {
        // Requests page pageNum, which is the page after the last non-empty one received; the
        // result arrives in onAlbumsLoaded.
        LocalMusicLoader.loadArtists(getActivity(), pageNum, this);
    }

    @Override
    public void initView()
    {
        setEmptyTextRes(rootView, R.string.No_Result);
        searchEdit = (EditText)rootView.findViewById(R.id.vedit1);
        musicList = (RecyclerView)rootView.findViewById(R.id.list_music);
        musicList.setFocusableInTouchMode(false);

        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        musicList.addItemDecoration(decoration);

        layoutManager = new LinearLayoutManager(getActivity());
        musicList.setLayoutManager(layoutManager);
        artistAdapter = new ArtistAdapter();
        musicList.setAdapter(artistAdapter);

        // The filter list gets its own LinearLayoutManager, because a LayoutManager can be
        // attached to only one RecyclerView at a time.
        filterLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter);
        filterList = (RecyclerView)rootView.findViewById(R.id.list_filter_music);
        filterList.setFocusableInTouchMode(false);

        filterList.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        LinearLayoutManager layoutFilterManager = new LinearLayoutManager(getActivity());
        filterList.setLayoutManager(layoutFilterManager);
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
    }

    /**
     * Returns early without an activity, since both the input service and the window token come
     * from it. The decor view's token is used, so the keyboard is closed for the whole window
     * whichever view has focus.
     */
    protected void hideSoftInput()
    {
        if (getActivity() == null)
        {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏软键盘
        if (inputMethodManager != null && inputMethodManager.isActive())
        {
            inputMethodManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        }
        if (searchEdit != null)
        {
            searchEdit.clearFocus();
        }
    }

    @Override
    public void bindListeners()
    {
        searchEdit.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (artistAdapter == null || filterAdapter == null) return;

                // No filtering happens until at least one page of artists has loaded; text typed
                // before that takes effect only when the text changes again.
                if(artistAdapter.getDataCount() <= 0) return;
                
                String match = s.toString();
                // Empty text closes the overlay, empties the filter list (setAlbums(null) gives it
                // zero rows) and hides the keyboard.
                if (TextUtils.isEmpty(match))
                {
                    filterLayout.setVisibility(View.GONE);
                    filterAdapter.setAlbums(null);
                    hideSoftInput();
                    return;
                }

                filterLayout.setVisibility(View.VISIBLE);

                List<AlbumInfo> artists = artistAdapter.getArtists();
                final List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                // Case-insensitive substring match on the artist name over every loaded artist.
                // For example, "bel" matches "Abel" and "Mabel" but not "Bill". Artists from pages
                // loaded after this edit are not included.
                for (int i = 0; i < artists.size(); i++)
                {
                    AlbumInfo artist = artists.get(i);
                    if (artist.artist.toUpperCase().contains(match.toUpperCase()))
                    {
                        list.add(artist);
                    }
                }

                // The new list is applied on a later pass of the main thread's message queue,
                // after this text callback has returned.
                filterList.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        filterAdapter.setAlbums(list);
                    }
                });
                return;
            }
        });

        // The filter-list listener and the main-list listener below do the same work. Each skips a
        // null list or entry, then creates a detail fragment for the tapped artist and hands it to
        // FragmentHelper.addFragment for the R.id.vfrag container. This listener receives the
        // filtered list, so the position indexes that list and not the full one.
        filterAdapter.setListener(new ArtistClickListener()
        {
            @Override
            public void onArtistClick(List<AlbumInfo> artists, int position)
            {
                if (artists == null || artists.get(position) == null)
                {
                    return;
                }
                AlbumInfo artistInfo = artists.get(position);
                LocalArtistDetailFragment frag = new LocalArtistDetailFragment();
                frag.setAlbumInfo(artistInfo);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);

            }
        });

        artistAdapter.setListener(new ArtistClickListener()
        {
            @Override
            public void onArtistClick(List<AlbumInfo> artists, int position)
            {
                if (artists == null || artists.get(position) == null)
                {
                    return;
                }
                AlbumInfo artistInfo = artists.get(position);
                LocalArtistDetailFragment frag = new LocalArtistDetailFragment();
                frag.setAlbumInfo(artistInfo);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, frag, true);

            }
        });

        // The filter list never loads more; its scroll events only hide the keyboard.
        filterList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    hideSoftInput();
                }
            }
        });

        // Pages the main list. onScrolled records the last visible row, and onScrollStateChanged
        // loads the next page when scrolling stops with the footer in view. A drag or fling also
        // hides the keyboard.
        musicList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            private boolean canShowFooter = true;
            private int lastVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("FragLocalArtists", "pageNum:" + pageNum + " lastVisibleItem:" + lastVisibleItem + "  size:" + artistAdapter.getDataCount());
                // 首次滚动时若第1页已显示到底部View，则隐藏底部View
                if (pageNum <= 1 && lastVisibleItem == artistAdapter.getDataCount() && artistAdapter != null
                    && canShowFooter)
                {
                    // Only the first onScrolled call can reach here, since both branches clear the
                    // flag. For example, 20 artists on the first page give 21 rows with the footer
                    // at 20; if row 20 is visible on that first call, the footer is hidden through
                    // the unnamed state 3.
                    canShowFooter = false;
                    Log.i("FragLocalArtists", "no footer");
                    // Posted because RecyclerView rejects adapter notifications made while it is
                    // scrolling or computing a layout.
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            artistAdapter.showLoadError();
                        }
                    });
                }
                else
                {
                    canShowFooter = false;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
                // Requires the footer to be in view (the last visible position equals the data
                // count) and the state to be LOAD_IDLE. showLoading switches to LOAD_MORE first,
                // so repeated idle events cannot send a second request before onAlbumsLoaded calls
                // showIdle. Once state 3 is set, this condition stays false.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                    && lastVisibleItem == artistAdapter.getDataCount()
                    && artistAdapter.getLoadState() == ArtistAdapter.LOAD_IDLE)
                {
                    Log.i("FragLocalArtists", "load more musics, page:" + pageNum);
                    // 加载更多
                    artistAdapter.showLoading();
                    loadNextPage();
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING)
                {
                    hideSoftInput();
                }
            }
        });
    }

    /**
     * An empty result with state 0 shows the empty layout; an empty result with any other state
     * sets the footer to "No more" and leaves pageNum unchanged. A non-empty page is appended,
     * advances pageNum and puts the footer back in LOAD_IDLE for the next scroll.
     */
    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albumInfos, int state)
    {
        setEmptyVisible(false);
        if (state == 0)
        {
            if (albumInfos == null || albumInfos.size() == 0)
            {
                setEmptyLayoutVisible(rootView, true);
                return;
            }
        }
        else
        {
            if (albumInfos == null || albumInfos.size() == 0)
            {
                artistAdapter.showNoMore();
                return;
            }
        }

        Log.i("FragLocalArtists", "queryArtist albumInfos.size:" + albumInfos.size());
        for (int i = 0; i < albumInfos.size(); i++)
        {
            AlbumInfo albumInfo = albumInfos.get(i);
            Log.i("FragLocalArtists", albumInfo.Singer_ID + "  " + albumInfo.artist);
        }

        pageNum++;
        artistAdapter.addArtists(albumInfos);
        artistAdapter.showIdle();

        // fillArtistArt receives the same AlbumInfo objects that the adapter now holds.
        LocalMusicLoader.fillArtistArt(albumInfos);
    }

    /**
     * Rows below getDataCount() are artists (view type 0), and one extra row at the end is the
     * footer (type 1), whose text follows loadState. getArtists returns the live list that the
     * search filter reads.
     */
    private class ArtistAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<AlbumInfo> artists = new ArrayList<AlbumInfo>();
        private ArtistClickListener listener;

        /** 加载时显示的底部View */
        public static final int LOAD_MORE = 1;
        /** 加载完成且没有更多数据，显示没有更多数据的底部View */
        public static final int LOAD_NO_MORE = 0;
        /** 停止在上拉加载更多,显示上拉加载更多的底部View */
        public static final int LOAD_IDLE = 2;
        /** 上拉加载更多状态 */
        private int loadState = 2;

        public int getLoadState()
        {
            return loadState;
        }

        public void setListener(ArtistClickListener listener)
        {
            this.listener = listener;
        }

        public List<AlbumInfo> getArtists()
        {
            return artists;
        }

        /**
         * Appends each page; addAll copies the references into the adapter's own ArrayList.
         */
        public void addArtists(List<AlbumInfo> albumInfos)
        {
            artists.addAll(albumInfos);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 0)
            {
                return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
            }
            else
            {
                return new FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {

            // 判断item类型为正常的item
            if (position < getDataCount())
            {

                // 初始化对应的viewHolder
                final AlbumInfo albumInfo = artists.get(position);
                final ArtistViewHolder musicHolder = (ArtistViewHolder)holder;

                musicHolder.roundIcon.setVisibility(View.VISIBLE);
                musicHolder.iconView.setVisibility(View.GONE);
                musicHolder.titleView.setText(albumInfo.artist);
                int paddingRight = 0;
                musicHolder.titleView.setPadding(0, 0, paddingRight, 0);
                // Uses the singular string for counts of 0 or 1 and the plural for larger counts,
                // with the number placed directly before it. For example, 1 gives the count
                // followed by R.string.Song, and 3 gives it followed by R.string.Songs.
                if (albumInfo.songCount > 1) musicHolder.songsView.setText(albumInfo.songCount + context.getResources().getString(R.string.Songs));
                else
                    musicHolder.songsView.setText(albumInfo.songCount + context.getResources().getString(R.string.Song));

                musicHolder.titleView.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
                // The more button is shown with its menu icon but disabled, so it takes no taps.
                musicHolder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
                musicHolder.moreButton.setEnabled(false);
                musicHolder.moreButton.setVisibility(View.VISIBLE);
                // Glide loads the artwork into the round icon, showing icon_no_album while loading
                // and when loading fails, with disk caching set to DiskCacheStrategy.ALL.
                Glide.with(getActivity())
                    .load(albumInfo.getLocalAlbumArtUrl())
                    .placeholder(R.drawable.icon_no_album)
                    .error(R.drawable.icon_no_album)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(musicHolder.roundIcon);

                if (musicHolder.itemView != null)
                {
                    musicHolder.itemView.setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            // Passes the adapter's live artists list and the position captured at
                            // bind time.
                            if (listener != null) listener.onArtistClick(artists, position);
                        }
                    });
                }

            }
            else
            {

                // 初始化footView并根据状态信息来改变对应的提示信息
                final FooterViewHolder footerHolder = (FooterViewHolder)holder;
                footerHolder.itemView.setVisibility(View.VISIBLE);
                if (loadState == LOAD_IDLE)
                {
                    footerHolder.titleView.setText("pull up to load more");
                }
                else if (loadState == LOAD_NO_MORE)
                {
                    footerHolder.titleView.setText("No more");
                }
                else if (loadState == LOAD_MORE)
                {
                    footerHolder.titleView.setText("loading...");
                }
                else
                {
                    // Reached only for state 3, which showLoadError sets; the footer row remains
                    // in the list but is hidden.
                    footerHolder.itemView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 获取实际内容数量
         */
        private int getDataCount()
        {
            return artists == null ? 0 : artists.size();
        }

        /**
         * No rows at all until the first page arrives; after that one footer row is added, so 20
         * artists give 21 rows.
         */
        @Override
        public int getItemCount()
        {
            if (getDataCount() <= 0)
            {
                return 0;
            }
            else
            {
                return getDataCount() + 1;
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            if (position < getDataCount())
            {
                return 0;
            }
            else
            {
                return 1;
            }
        }

        /**
         * State 3 matches no named constant, so the footer is hidden. Because it is not LOAD_IDLE,
         * it also ends scroll-triggered loading.
         */
        public void showLoadError()
        {
            loadState = 3;
            notifyDataSetChanged();
        }

        public void showLoading()
        {
            loadState = 1;
            notifyDataSetChanged();
        }

        public void showIdle()
        {
            loadState = 2;
            notifyDataSetChanged();
        }

        public void showNoMore()
        {
            loadState = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Shows search results only, with no footer and no paging. setAlbums replaces the list
     * reference, so the adapter shows exactly the list built in afterTextChanged, and null gives
     * zero rows.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        private ArtistClickListener listener;

        public void setListener(ArtistClickListener listener)
        {
            this.listener = listener;
        }

        public void setAlbums(List<AlbumInfo> albums)
        {
            this.albums = albums;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ArtistViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
        {

            // 初始化对应的viewHolder
            final AlbumInfo albumInfo = albums.get(position);
            final ArtistViewHolder musicHolder = (ArtistViewHolder)holder;

            musicHolder.roundIcon.setVisibility(View.VISIBLE);
            musicHolder.iconView.setVisibility(View.GONE);
            musicHolder.titleView.setText(albumInfo.artist);
            int paddingRight = 0;
            musicHolder.titleView.setPadding(0, 0, paddingRight, 0);
            if (albumInfo.songCount > 1) musicHolder.songsView.setText(albumInfo.songCount + context.getResources().getString(R.string.Songs));
            else
                musicHolder.songsView.setText(albumInfo.songCount + context.getResources().getString(R.string.Song));

            musicHolder.titleView.setTextColor(context.getResources().getColor(R.color.blue_txt_normal));
            musicHolder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            musicHolder.moreButton.setEnabled(false);
            musicHolder.moreButton.setVisibility(View.VISIBLE);
            Glide.with(getActivity())
                .load(albumInfo.getLocalAlbumArtUrl())
                .placeholder(R.drawable.icon_no_album)
                .error(R.drawable.icon_no_album)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(musicHolder.roundIcon);

            if (musicHolder.itemView != null)
            {
                musicHolder.itemView.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        if (listener != null) listener.onArtistClick(albums, position);
                    }
                });
            }
        }

        /**
         * 获取实际内容数量
         */
        private int getDataCount()
        {
            return albums == null ? 0 : albums.size();
        }

        @Override
        public int getItemCount()
        {
            return getDataCount();
        }

    }

    /**
     * Shared by both adapters for artist rows; its own itemView field refers to the same view as
     * the inherited one.
     */
    private class ArtistViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView songsView = null;
        public CircleImageView roundIcon;
        public Button moreButton;

        public ArtistViewHolder(View v)
        {
            super(v);

            roundIcon = (CircleImageView)v.findViewById(R.id.id_roundicon);
            iconView = (ImageView)v.findViewById(R.id.vicon);
            titleView = (TextView)v.findViewById(R.id.vtitle);
            songsView = (TextView)v.findViewById(R.id.vsongs);
            moreButton = (Button)v.findViewById(R.id.vmore);
            itemView = v;
        }

    }

    private class FooterViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public TextView titleView;

        public FooterViewHolder(View v)
        {
            super(v);
            itemView = v;
            titleView = (TextView)v.findViewById(R.id.vtitle);
        }

    }

    /**
     * Carries the list a row came from and the row's position, so both adapters can report taps
     * through the same kind of handler.
     */
    private interface ArtistClickListener
    {
        public void onArtistClick(List<AlbumInfo> artists, int position);
    }

    @Override
    public void onViewsReady()
    {

    }

}
