/*
 * Shows the tracks of one local album as a paged list and sends a tapped track, with the rest of
 * the loaded list, to the playback queue. onCreateView builds the views, listeners and first query
 * once and keeps rootView, so later calls return the same tree without reloading. Each page goes
 * from loadNextPage through LocalMusicLoader.loadTracks and comes back in onAlbumsLoaded, which
 * appends it, advances pageNum and re-arms the footer. The adapter's footer state is shared with
 * the scroll listener, which asks for the next page only when the footer row is visible in the
 * pull-up state.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.localmusic.AlbumsCallback;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;
import com.galsaza.service.PlaylistQueueController;

import java.util.ArrayList;
import java.util.List;

/**
 * setAlbum must be called before the view is created; without an album the title stays unset and
 * no query is sent, so the list stays empty.
 */
public class LocalAlbumDetailFragment extends ContentFragment implements AlbumsCallback {
    private View rootView;
    private AlbumInfo album;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AlbumAdapter adapter;
    private Button backButton = null;
    private TextView titleView = null;
    /**
     * Index of the next page to request. It starts at 0 and only onAlbumsLoaded advances it, after
     * a non-empty page, so an empty result does not move it.
     */
    private int pageNum = 0;

    public LocalAlbumDetailFragment() {
    }

    public void setAlbum(AlbumInfo album) {
        this.album = album;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning from the back stack can call onCreateView again; the kept rootView means
        // views, listeners and loaded rows survive and the first query is not repeated.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_local_album_detail, null);
            // initView must run before bindListeners, which sets listeners on the adapter and
            // button that initView creates. The first query runs last so that its results find
            // the adapter in place.
            this.initView();
            this.bindListeners();
            this.onViewsReady();
            this.loadNextPage();
        }

        return this.rootView;
    }

    // Loads the next page of tracks of the album.
    private void loadNextPage() {
        if (this.album == null) {
            return;
        }
        String id = this.album.album_id + "";
        // pageNum is passed as the page index, so the first call asks for page 0; the loader
        // answers through onAlbumsLoaded on this fragment.
        LocalMusicLoader.loadTracks(this.getActivity(), id, 2, this.pageNum, this);
    }

    @Override
    public void initView() {
        // Sets the text of the empty layout that onAlbumsLoaded shows when the album has no
        // tracks.
        this.setEmptyTextRes(this.rootView, R.string.No_Result);
        this.backButton = ((Button) this.rootView.findViewById(R.id.vback));
        this.titleView = ((TextView) this.rootView.findViewById(R.id.vtitle));
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.list_music);
        this.recyclerView.setFocusableInTouchMode(false);
        this.recyclerView.addItemDecoration(new DividerItemDecoration(this.getActivity(), LinearLayoutManager.VERTICAL));
        this.layoutManager = new LinearLayoutManager(this.getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new AlbumAdapter();
        this.recyclerView.setAdapter(this.adapter);
        if (this.album != null) {
            // The title is set only here, from the album given to setAlbum.
            this.titleView.setText(this.album.album.toUpperCase());
        }
    }

    @Override
    public void bindListeners() {
        // The listener receives the adapter's own list and the tapped row, so playAlbum queues
        // every track loaded so far and starts at that row.
        this.adapter.setListener(new OnAlbumClickListener() {
            @Override
            public void onItemClick(List<AlbumInfo> albums, int position) {
                LocalAlbumDetailFragment.this.playAlbum(position, albums);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentHelper.popBackStack(LocalAlbumDetailFragment.this.getActivity());
            }
        });
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Makes the footer check in onScrolled take effect at most once: the first event
            // clears it in both branches, so later scrolls never hide the footer.
            private boolean checkPending = true;
            private int lastVisibleItem;

            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Stored for onScrollStateChanged. The footer sits at position getAlbumCount(), so
                // equality means the footer row is on screen: with 20 tracks in rows 0 to 19, the
                // footer is row 20.
                this.lastVisibleItem = LocalAlbumDetailFragment.this.layoutManager.findLastVisibleItemPosition();
                Log.i("FragLocalAlbumDetail", "pageNum:"+pageNum+" lastVisibleItem:" + this.lastVisibleItem+"  size:" + LocalAlbumDetailFragment.this.adapter.getAlbumCount());
                // RecyclerView also calls onScrolled after a layout pass that changes the visible
                // range. If the footer is visible on that first call while at most one page is
                // loaded, its state becomes hide, which onScrollStateChanged never matches, so
                // scrolling requests no further page.
                if(pageNum<=1 && this.lastVisibleItem == LocalAlbumDetailFragment.this.adapter.getAlbumCount()
                        && LocalAlbumDetailFragment.this.adapter != null && this.checkPending) {
                    this.checkPending = false;
                    Log.i("FragLocalAlbumDetail", "no footer");
                    // The state change is posted because RecyclerView rejects adapter
                    // notifications made while it is scrolling or computing a layout, and
                    // onScrolled can run in either.
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            LocalAlbumDetailFragment.this.adapter.hideFooter();
                        }
                    });
                } else {
                    this.checkPending = false;
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // A page is requested only when scrolling stops with
                // the footer visible and in the pull-up state. showLoading leaves that state
                // first, so further idle events send no query until onAlbumsLoaded sets pull-up or
                // no-more. A hidden footer never triggers loading.
                if(newState == RecyclerView.SCROLL_STATE_IDLE
                        && this.lastVisibleItem == LocalAlbumDetailFragment.this.adapter.getAlbumCount()
                        && LocalAlbumDetailFragment.this.adapter.getFooterState()==AlbumAdapter.STATE_FOOTER_PULL_UP) {
                    Log.i("FragLocalAlbumDetail", "load more musics, page:"+pageNum);
                    adapter.showLoading();
                    LocalAlbumDetailFragment.this.loadNextPage();
                }

            }
        });
    }

    /**
     * Wraps the list in a source descriptor whose name and source are both REMOTE_LOCAL and hands
     * it to PlaylistQueueController with the start index, then refreshes the play controls and
     * switches the host's indicator tab. The host activity must be a MusicContentPagersActivity
     * for the cast to succeed.
     */
    protected void playAlbum(final int index, List<AlbumInfo> playList){

        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase source = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        source.name = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
        source.source = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
        source.searchUrl = "";
        source.disabled = false;

        PlaylistQueueController.playAlbumList(source, playList, index);


        this.refreshPlayControlDelayed();
        if(this.getActivity() != null && (MusicContentPagersActivity)this.getActivity() != null) {
            ((MusicContentPagersActivity)this.getActivity()).selectIndicatorTab(2);
        }

    }

    /**
     * Three outcomes. A total of 0 with no rows shows the empty layout and stops; a non-zero total
     * with no rows marks the footer no-more and stops, ending paging; any non-empty list is
     * appended, even with total 0. Example: page 0 brings 20 tracks, pageNum becomes 1 and the
     * footer returns to pull-up; a later empty page with a non-zero total shows "No more".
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
            adapter.showNoMore();
            return;
        }

        Log.i("FragLocalAlbumDetail", "queryMusic albumInfos.size:" + albums.size());

        for(int i = 0; i < albums.size(); ++i) {
            AlbumInfo album = albums.get(i);
            Log.i("FragLocalAlbumDetail", album.Singer_ID + "  " + album.artist);
        }

        pageNum += 1;
        adapter.addAlbums(albums);
        // Moves the footer out of loading, or hide, back to pull-up, which re-arms the scroll
        // trigger for the next page.
        adapter.showPullUp();
        LocalMusicLoader.fillAlbumArt(albums);
    }

    @Override
    public void onViewsReady() {
    }

    /**
     * Holder for the single footer row; footerText shows the text for the adapter's footer state.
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
     * Caches the views of one track row so onBindViewHolder does not look them up on every bind.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView songsView = null;
        public CircleImageView roundIcon;
        public Button moreButton;
        View rootView;

        public MusicViewHolder(View itemView) {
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
     * Rows 0 to getAlbumCount()-1 are tracks and the row after them is the footer; an empty list
     * gives no rows at all, so the footer never appears alone.
     */
    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Starts at pull-up; the four footer constants below are its only values, changed through
         * the show and hide methods.
         */
        private int footerState = STATE_FOOTER_PULL_UP;
        private static final int STATE_FOOTER_HIDE = 3;
        private static final int STATE_FOOTER_PULL_UP = 2;
        private static final int STATE_FOOTER_LOADING = 1;
        private static final int STATE_FOOTER_NO_MORE = 0;
        private static final int VIEW_TYPE_ALBUM = 0;
        private static final int VIEW_TYPE_FOOTER = 1;
        private List<AlbumInfo> albums = new ArrayList();
        private LocalAlbumDetailFragment.OnAlbumClickListener listener;

        public int getFooterState(){
            return footerState;
        }

        AlbumAdapter() {
        }

        public void setListener(LocalAlbumDetailFragment.OnAlbumClickListener listener) {
            this.listener = listener;
        }

        /**
         * Appends to the existing rows, keeping earlier pages, and rebinds every row.
         */
        public void addAlbums(List<AlbumInfo> infos) {
            this.albums.addAll(infos);
            this.notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == VIEW_TYPE_ALBUM) {
                return new LocalAlbumDetailFragment.MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
            }else{
                return new LocalAlbumDetailFragment.FooterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_footer, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Uses the same test as getItemViewType, so the cast matches the holder type that
            // onCreateViewHolder built for this position.
            if(position < this.getAlbumCount()) {
                final AlbumInfo album = this.albums.get(position);
                final LocalAlbumDetailFragment.MusicViewHolder musicHolder = (LocalAlbumDetailFragment.MusicViewHolder)holder;
                // Track rows show no artwork; both icon views are hidden on every bind.
                musicHolder.iconView.setVisibility(View.GONE);
                musicHolder.roundIcon.setVisibility(View.GONE);
                musicHolder.titleView.setText(album.title);
                musicHolder.titleView.setPadding(0,0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px30),0);
                musicHolder.songsView.setText(album.artist);
                musicHolder.moreButton.setVisibility(View.INVISIBLE);
                if(musicHolder.rootView!=null)
                {
                    // A new listener is set on each bind so the captured position matches the row
                    // the recycled holder now shows; notifyDataSetChanged after every append
                    // rebinds all rows, keeping positions current.
                    musicHolder.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(listener != null) {
                                listener.onItemClick(AlbumAdapter.this.albums, position);
                            }
                        }
                    });
                }
            }else{
                LocalAlbumDetailFragment.FooterViewHolder footerViewHolder = (LocalAlbumDetailFragment.FooterViewHolder)holder;
                footerViewHolder.rootView.setVisibility(View.VISIBLE);
                if(footerState==STATE_FOOTER_PULL_UP){
                    footerViewHolder.footerText.setText("pull up to load more");
                }else if(footerState==STATE_FOOTER_NO_MORE){
                    footerViewHolder.footerText.setText("No more");
                }else if(footerState==STATE_FOOTER_LOADING){
                    footerViewHolder.footerText.setText("loading...");
                }else{
                    // The hide state collapses the footer row with GONE while it still counts in
                    // getItemCount.
                    footerViewHolder.rootView.setVisibility(View.GONE);
                }
            }

        }

        private int getAlbumCount() {
            return this.albums == null?0:this.albums.size();
        }

        @Override
        public int getItemCount() {
            // One extra row for the footer when there are tracks: 20 tracks give 21 rows, none
            // give 0.
            return getAlbumCount()<=0?0:getAlbumCount()+1;
        }

        @Override
        public int getItemViewType(int position) {
            return position<getAlbumCount()?VIEW_TYPE_ALBUM:VIEW_TYPE_FOOTER;
        }

        /**
         * Each footer state setter rebinds all rows so the footer row shows the new state at once.
         */
        public void hideFooter(){
            footerState = STATE_FOOTER_HIDE;
            this.notifyDataSetChanged();
        }

        public void showLoading(){
            footerState = STATE_FOOTER_LOADING;
            this.notifyDataSetChanged();
        }

        public void showPullUp(){
            footerState = STATE_FOOTER_PULL_UP;
            this.notifyDataSetChanged();
        }

        public void showNoMore(){
            footerState = STATE_FOOTER_NO_MORE;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Passes the whole list with the position so the handler can act on the row in the context of
     * everything loaded.
     */
    private interface OnAlbumClickListener {
        void onItemClick(List<AlbumInfo> albums, int position);
    }

}
