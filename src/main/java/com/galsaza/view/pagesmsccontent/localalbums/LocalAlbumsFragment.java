/*
 * Lists the local albums in a paged list and filters the albums loaded so far by name, in memory,
 * into a second list shown while the search field has text. Loading waits for the fragment to be
 * visible: onCreateView queries only when the user-visible hint is set, and setUserVisibleHint
 * queries when the fragment is shown with no albums yet. Each page goes from loadNextPage through
 * LocalMusicLoader.loadAlbums to onAlbumsLoaded, which appends it, advances pageNum and re-arms
 * the footer that the scroll listener checks before asking for more. Tapping an album in either
 * list opens a LocalAlbumDetailFragment for it, and scrolling either list hides the keyboard.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import android.content.Context;
import android.graphics.Bitmap;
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

import de.hdodenhof.circleimageview.CircleImageView;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.localmusic.AlbumsCallback;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Both lists use AlbumViewHolder rows and the same click handling; the filter list reads the album
 * adapter's rows and never queries the loader.
 */
public class LocalAlbumsFragment extends ContentFragment implements AlbumsCallback {
    private View rootView;
    private RecyclerView albumRecyclerView;
    private RecyclerView filterRecyclerView;
    private LinearLayoutManager albumLayoutManager;
    private AlbumAdapter albumAdapter;
    private FilterAdapter filterAdapter;
    /**
     * Index of the next page to request; starts at 0 and only onAlbumsLoaded advances it, after a
     * non-empty page.
     */
    private int pageNum = 0;
    private EditText searchEdit;
    /**
     * Holds the filter list; afterTextChanged makes it visible for non-empty text and GONE when
     * the text is cleared.
     */
    private RelativeLayout filterLayout;

    public LocalAlbumsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i("FragLocalAlbums", "onCreateView " + this.getUserVisibleHint());
        // Built once and kept, so a repeated onCreateView returns the same tree with its loaded
        // albums and does not query again.
        if(this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_local_albums, null);
            this.initView();
            this.bindListeners();
            this.onViewsReady();
            // setUserVisibleHint can run before the views exist, when albumAdapter is still null
            // and it cannot load; this check starts the first query for a fragment that is already
            // visible at creation.
            if(this.getUserVisibleHint()) {
                this.loadNextPage();
            }
        }
        return this.rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("FragLocalAlbums", "onResume");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("FragLocalAlbums", "setUserVisibleHint " + isVisibleToUser);
        // Queries only when shown and nothing has loaded yet, so becoming visible again after a
        // page arrived does not reload. Every other call, including a visible one with albums
        // already loaded, hides the keyboard and clears the search field's focus.
        if(isVisibleToUser && this.albumAdapter != null && this.albumAdapter.getAlbumCount() <= 0) {
            this.loadNextPage();
        } else {
            this.hideSoftInput();
        }
    }

    // Loads the next page of albums.
    private void loadNextPage() {
        // Results are added to the adapter built in initView, so no query is sent before the view
        // exists.
        if(this.rootView == null) {
            return;
        }
        // pageNum is the page index, so the first call asks for page 0; results come back through
        // onAlbumsLoaded.
        LocalMusicLoader.loadAlbums(this.getActivity(), this.pageNum, this);
    }

    @Override
    public void initView() {
        this.setEmptyTextRes(this.rootView, R.string.No_Result);
        searchEdit = (EditText) this.rootView.findViewById(R.id.vedit1);

        this.albumRecyclerView = (RecyclerView)this.rootView.findViewById(R.id.list_music);
        this.albumRecyclerView.setFocusableInTouchMode(false);
        this.albumRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        this.albumLayoutManager = new LinearLayoutManager(this.getActivity());
        this.albumRecyclerView.setLayoutManager(this.albumLayoutManager);
        this.albumAdapter = new AlbumAdapter();
        this.albumRecyclerView.setAdapter(this.albumAdapter);

        filterLayout = (RelativeLayout)rootView.findViewById(R.id.rl_filter);
        this.filterRecyclerView = (RecyclerView)this.rootView.findViewById(R.id.list_filter_music);
        this.filterRecyclerView.setFocusableInTouchMode(false);
        this.filterRecyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        // The filter list is not paged, so its layout manager is not kept in a field.
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(this.getActivity());
        this.filterRecyclerView.setLayoutManager(filterLayoutManager);
        this.filterAdapter = new FilterAdapter();
        this.filterRecyclerView.setAdapter(this.filterAdapter);
    }

    // Hides the soft keyboard and clears the focus of the search field.
    protected void hideSoftInput() {
        if(getActivity()==null){
            return;
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null && imm.isActive()){
            // The decor view's token belongs to the whole window, so the keyboard is hidden
            // whichever view holds focus.
            imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
        }
        if(searchEdit!=null){
            searchEdit.clearFocus();
        }
    }

    @Override
    public void bindListeners() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering waits until at least one page has loaded; text typed before that
                // changes nothing and is not applied later unless the text changes again.
                if(albumAdapter == null || filterAdapter == null || albumAdapter.getAlbumCount()<=0) {
                    return;
                }

                String name = s.toString();
                // Clearing the text hides the filter list, drops its rows and hides the keyboard;
                // the full album list stays as it was.
                if(TextUtils.isEmpty(name)){
                    filterLayout.setVisibility(View.GONE);
                    filterAdapter.setAlbums((List)null);
                    LocalAlbumsFragment.this.hideSoftInput();
                    return;
                }else{
                    filterLayout.setVisibility(View.VISIBLE);
                }

                // Case-insensitive substring match on the album name over the albums loaded so
                // far; later pages are not searched until the text changes again. Example: "rock"
                // and "Classic Rock" both become upper case, so "ROCK" is found in "CLASSIC ROCK"
                // and the album is kept.
                List<AlbumInfo> oristrings = albumAdapter.getAlbums();
                final List<AlbumInfo> filtered = new ArrayList<>();
                for(int i=0;i<oristrings.size();i++){
                    AlbumInfo info = oristrings.get(i);
                    if( info.album.toUpperCase().contains(name.toUpperCase())){
                        filtered.add(info);
                    }
                }


                // The filtered list is built fresh on each change, so the filter adapter gets its
                // own list rather than the album adapter's; the update runs as a message posted to
                // the filter list.
                filterRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        filterAdapter.setAlbums(filtered);
                    }
                });
            }
        });

        // The detail fragment needs its album before it is added, because its onCreateView reads
        // the album for the title and the first query.
        this.filterAdapter.setListener(new OnAlbumClickListener() {
            @Override
            public void onItemClick(List<AlbumInfo> albums, int position) {
                // A null list or null entry ends the tap without opening anything.
                if(albums == null || albums.get(position) == null) {
                    return;
                }


                AlbumInfo album = albums.get(position);
                LocalAlbumDetailFragment frag = new LocalAlbumDetailFragment();
                frag.setAlbum(album);
                FragmentHelper.addFragment(LocalAlbumsFragment.this.getActivity(), R.id.vfrag, frag, true);
            }
        });

        // Same handling as the filter list, but indexes the adapter's full list of loaded albums.
        this.albumAdapter.setListener(new OnAlbumClickListener() {
            @Override
            public void onItemClick(List<AlbumInfo> albums, int position) {
                if(albums == null || albums.get(position) == null) {
                    return;
                }

                AlbumInfo album = albums.get(position);
                LocalAlbumDetailFragment frag = new LocalAlbumDetailFragment();
                frag.setAlbum(album);
                FragmentHelper.addFragment(LocalAlbumsFragment.this.getActivity(), R.id.vfrag, frag, true);
            }
        });

        // The filter list does not page; its listener only hides the keyboard once the user drags
        // or a fling settles it.
        this.filterRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(newState==RecyclerView.SCROLL_STATE_DRAGGING || newState==RecyclerView.SCROLL_STATE_SETTLING){
                    LocalAlbumsFragment.this.hideSoftInput();
                }
            }
        });
        // Same paging trigger as the album detail list: the footer row sits at position
        // getAlbumCount(), so lastVisibleItem equal to that count means the footer is on screen.
        // Example: 30 albums fill rows 0 to 29 and the footer is row 30.
        this.albumRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Lets the footer check in onScrolled act at most once; the first call clears it in
            // either branch.
            private boolean checkPending = true;
            private int lastVisibleItem;

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                this.lastVisibleItem = LocalAlbumsFragment.this.albumLayoutManager.findLastVisibleItemPosition();
                Log.i("FragLocalAlbums", "pageNum:"+pageNum+" lastVisibleItem:" + this.lastVisibleItem+"  size:" + LocalAlbumsFragment.this.albumAdapter.getAlbumCount());
                // On the first onScrolled, which RecyclerView also sends after a layout changes
                // the visible range, a footer already visible with at most one page loaded is set
                // to hide, which the idle check never matches, so scrolling requests no further
                // page.
                if(pageNum<=1 && this.lastVisibleItem == LocalAlbumsFragment.this.albumAdapter.getAlbumCount()
                        && LocalAlbumsFragment.this.albumAdapter != null && this.checkPending) {
                    this.checkPending = false;
                    Log.i("FragLocalAlbums", "no footer");
                    // Posted because RecyclerView rejects adapter notifications made while it
                    // scrolls or lays out, and onScrolled can run in either.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            LocalAlbumsFragment.this.albumAdapter.hideFooter();
                        }
                    });
                } else {
                    this.checkPending = false;
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A query is sent only when the footer is visible
                // and in the pull-up state. showLoading leaves that state first, so repeated idle
                // events send no duplicate query before onAlbumsLoaded sets pull-up or no-more.
                if(newState == RecyclerView.SCROLL_STATE_IDLE && this.lastVisibleItem == LocalAlbumsFragment.this.albumAdapter.getAlbumCount() && LocalAlbumsFragment.this.albumAdapter.getFooterState()==AlbumAdapter.STATE_FOOTER_PULL_UP) {
                    Log.i("FragLocalAlbums", "load more musics, page:"+pageNum);
                    albumAdapter.showLoading();
                    LocalAlbumsFragment.this.loadNextPage();
                }

                // Dragging or a settling fling on the album list hides the keyboard as well.
                if(newState==RecyclerView.SCROLL_STATE_DRAGGING || newState==RecyclerView.SCROLL_STATE_SETTLING){
                    LocalAlbumsFragment.this.hideSoftInput();
                }
            }
        });
    }

    /**
     * A total of 0 with no rows shows the empty layout; a non-zero total with no rows sets the
     * footer to no-more and ends paging; any non-empty list is appended and pageNum advances.
     * Example: page 0 brings 20 albums, pageNum becomes 1 and the footer returns to pull-up; a
     * later empty page with a non-zero total shows "No more". Artwork is not fetched here; each
     * row loads it in onBindViewHolder.
     */
    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albums, int total) {
        this.setEmptyVisible(false);
        if(total==0){
            if(albums==null || albums.size()==0){
                setEmptyLayoutVisible(rootView,true);
                return;
            }
        }else if(albums==null || albums.size()==0){
            albumAdapter.showNoMore();
            return;
        }

        Log.i("FragLocalAlbums", "queryAlbums albumInfos.size:" + albums.size());
        for(int i = 0; i < albums.size(); ++i) {
            AlbumInfo album = albums.get(i);
            Log.i("FragLocalAlbums", album.album_id + "  " + album.album);
        }

        pageNum += 1;
        albumAdapter.addAlbums(albums);
        // Leaves the loading state set by the scroll listener, so the next idle scroll at the
        // footer can request the following page.
        albumAdapter.showPullUp();
    }

    @Override
    public void onViewsReady() {
    }

    /**
     * Holder for the album list's single footer row.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder{
        public View rootView;
        public TextView footerText;
        public FooterViewHolder(View itemView) {
            super(itemView);
            this.rootView =  itemView;
            footerText = (TextView)itemView.findViewById(R.id.vtitle);
        }
    }

    /**
     * Caches the views of one album row; used by both AlbumAdapter and FilterAdapter.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView songsView = null;
        public CircleImageView roundIcon;
        public Button moreButton;
        View rootView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.roundIcon = (CircleImageView) itemView.findViewById(R.id.id_roundicon);
            this.iconView = (ImageView) itemView.findViewById(R.id.vicon);
            this.titleView = (TextView) itemView.findViewById(R.id.vtitle);
            this.songsView = (TextView) itemView.findViewById(R.id.vsongs);
            this.moreButton = (Button) itemView.findViewById(R.id.vmore);
            this.rootView = itemView;
        }
    }

    /**
     * Adapter for search results: no footer and no paging, one row per entry of filteredAlbums.
     */
    private class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Replaced whole by setAlbums; may be null after the search text is cleared, which
         * getAlbumCount treats as 0 rows.
         */
        private List<AlbumInfo> filteredAlbums = new ArrayList();

        private OnAlbumClickListener listener;
        public void setListener(OnAlbumClickListener listener) {
            this.listener = listener;
        }

        FilterAdapter() {
        }

        /**
         * Takes the given list by reference and rebinds every row; afterTextChanged passes a
         * freshly built list each time.
         */
        public void setAlbums(List<AlbumInfo> albums){
            this.filteredAlbums = albums;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LocalAlbumsFragment.AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final AlbumInfo album = this.filteredAlbums.get(position);
            final LocalAlbumsFragment.AlbumViewHolder albumHolder = (LocalAlbumsFragment.AlbumViewHolder)holder;
            albumHolder.roundIcon.setVisibility(View.GONE);
            albumHolder.iconView.setVisibility(View.VISIBLE);
            // The placeholder is set first so a recycled holder does not keep the previous album's
            // bitmap when this album has none.
            albumHolder.iconView.setImageResource(R.drawable.devicemanage_devicelist_003);
            Bitmap bmp = AlbumArtLoader.loadLocalBitmap(album);
            if(bmp != null) {
                albumHolder.iconView.setImageBitmap(bmp);
            }
            albumHolder.titleView.setText(album.album);
            albumHolder.songsView.setText(album.artist);
            albumHolder.titleView.setPadding(0,0,0,0);
            albumHolder.titleView.setTextColor(LocalAlbumsFragment.this.context.getResources().getColor(R.color.blue_txt_normal));
            albumHolder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
            // The more button is shown but disabled, so it never fires a click of its own.
            albumHolder.moreButton.setEnabled(false);
            albumHolder.moreButton.setVisibility(View.VISIBLE);
            if(albumHolder.rootView!=null)
            {
                albumHolder.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            // Passes filteredAlbums as it is at click time, with the position
                            // captured at bind time; setAlbums rebinds all rows, so the two stay
                            // in step.
                            listener.onItemClick(filteredAlbums, position);
                        }
                    }
                });
            }
        }

        private int getAlbumCount() {
            return this.filteredAlbums == null?0:this.filteredAlbums.size();
        }

        @Override
        public int getItemCount() {
            // No footer row, so the row count equals the number of matches.
            return getAlbumCount();
        }


    }

    /**
     * Rows 0 to getAlbumCount()-1 are albums and the next row is the footer; an empty list gives
     * no rows, so the footer never appears alone.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at pull-up; only the hide, loading, pull-up and no-more setters below change it.
         */
        private int footerState = STATE_FOOTER_PULL_UP;
        private static final int STATE_FOOTER_HIDE = 3;
        private static final int STATE_FOOTER_PULL_UP = 2;
        private static final int STATE_FOOTER_LOADING = 1;
        private static final int STATE_FOOTER_NO_MORE = 0;
        private static final int VIEW_TYPE_ALBUM = 0;
        private static final int VIEW_TYPE_FOOTER = 1;
        private List<AlbumInfo> albums = new ArrayList();
        private LocalAlbumsFragment.OnAlbumClickListener listener;

        public int getFooterState(){
            return footerState;
        }

        AlbumAdapter() {
        }

        public void setListener(LocalAlbumsFragment.OnAlbumClickListener listener) {
            this.listener = listener;
        }

        /**
         * Returns the live list, not a copy; the search filter reads it directly on every text
         * change.
         */
        public List<AlbumInfo> getAlbums() {
            return albums;
        }

        /**
         * Appends to the rows of earlier pages and rebinds every row.
         */
        public void addAlbums(List<AlbumInfo> infos) {
            this.albums.addAll(infos);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_ALBUM) {
                return new LocalAlbumsFragment.AlbumViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
            }else{
                return new LocalAlbumsFragment.FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Same test as getItemViewType, so the cast matches the holder onCreateViewHolder
            // built for this position.
            if(position < this.getAlbumCount()) {
                final AlbumInfo album = this.albums.get(position);
                final LocalAlbumsFragment.AlbumViewHolder albumHolder = (LocalAlbumsFragment.AlbumViewHolder)holder;
                albumHolder.roundIcon.setVisibility(View.GONE);
                albumHolder.iconView.setVisibility(View.VISIBLE);
                albumHolder.iconView.setImageResource(R.drawable.devicemanage_devicelist_003);
                Bitmap bmp = AlbumArtLoader.loadLocalBitmap(album);
                if(bmp != null) {
                    albumHolder.iconView.setImageBitmap(bmp);
                }
                albumHolder.titleView.setText(album.album);
                albumHolder.songsView.setText(album.artist);
                albumHolder.titleView.setPadding(0,0,0,0);
                albumHolder.titleView.setTextColor(LocalAlbumsFragment.this.context.getResources().getColor(R.color.blue_txt_normal));
                albumHolder.moreButton.setBackgroundResource(R.drawable.select_icon_menu_local_more);
                albumHolder.moreButton.setEnabled(false);
                albumHolder.moreButton.setVisibility(View.VISIBLE);
                if(albumHolder.rootView!=null)
                {
                    // Rebound on each bind so the captured position matches the row a recycled
                    // holder now shows.
                    albumHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onItemClick(AlbumAdapter.this.albums, position);
                            }
                        }
                    });
                }
            }else{
                LocalAlbumsFragment.FooterViewHolder footerViewHolder = (LocalAlbumsFragment.FooterViewHolder)holder;
                footerViewHolder.rootView.setVisibility(View.VISIBLE);
                if(footerState==STATE_FOOTER_PULL_UP){
                    footerViewHolder.footerText.setText("pull up to load more");
                }else if(footerState==STATE_FOOTER_NO_MORE){
                    footerViewHolder.footerText.setText("No more");
                }else if(footerState==STATE_FOOTER_LOADING){
                    footerViewHolder.footerText.setText("loading...");
                }else{
                    // The hide state collapses the footer with GONE while it still counts as a
                    // row.
                    footerViewHolder.rootView.setVisibility(View.GONE);
                }
            }

        }

        private int getAlbumCount() {
            return this.albums == null?0:this.albums.size();
        }

        @Override
        public int getItemCount() {
            // 30 albums give 31 rows, the last being the footer; no albums give 0 rows.
            return getAlbumCount()<=0?0:getAlbumCount()+1;
        }

        @Override
        public int getItemViewType(int position) {
            return position<getAlbumCount()? AlbumAdapter.VIEW_TYPE_ALBUM: AlbumAdapter.VIEW_TYPE_FOOTER;
        }

        /**
         * Each footer setter rebinds every row so the footer shows its new state at once.
         */
        public void hideFooter(){
            footerState = AlbumAdapter.STATE_FOOTER_HIDE;
            this.notifyDataSetChanged();
        }

        public void showLoading(){
            footerState = AlbumAdapter.STATE_FOOTER_LOADING;
            this.notifyDataSetChanged();
        }

        public void showPullUp(){
            footerState = AlbumAdapter.STATE_FOOTER_PULL_UP;
            this.notifyDataSetChanged();
        }

        public void showNoMore(){
            footerState = AlbumAdapter.STATE_FOOTER_NO_MORE;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Both adapters pass their own list with the position, so one kind of handler serves the full
     * list and the filtered one.
     */
    private interface OnAlbumClickListener {
        void onItemClick(List<AlbumInfo> albums, int position);
    }
}
