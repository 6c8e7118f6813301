/*
 * Shows the albums of one artist as a paged list and starts playback from it. The artist comes
 * from setAlbumInfo, which must be called before the view is created. onCreateView then builds the
 * list, wires the listeners and asks LocalMusicLoader for the first page, and that page comes back
 * through onAlbumsLoaded. Each non-empty page is appended to MusicAdapter and advances pageNum,
 * and the footer row's text follows the adapter's loadState. Scrolling onto the footer while the
 * state is LOAD_IDLE requests the next page, and tapping a row hands the whole loaded list to the
 * play queue and switches the host activity to tab index 2.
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
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.localmusic.AlbumsCallback;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalArtistDetailFragment extends ContentFragment implements AlbumsCallback
{

    /**
     * Inflated once and kept, so when onCreateView runs again for this instance it returns the
     * same view without rebuilding it or requesting another page.
     */
    private View rootView = null;
    private RecyclerView recyclerView;
    private Button backButton = null;
    private TextView titleView = null;
    /**
     * Number of non-empty pages received so far; it is passed to the loader as the page to fetch,
     * so the first request asks for page 0.
     */
    private int pageNum = 0;
    /**
     * The artist being shown; while it is null no title is set and loadNextPage requests nothing.
     */
    private AlbumInfo albumInfo;
    private LinearLayoutManager layoutManager;
    private MusicAdapter adapter;

    public LocalArtistDetailFragment()
    {
    }
    
    public void setAlbumInfo(AlbumInfo albumInfo){
        this.albumInfo = albumInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_local_artist_detail, null);
            // Must run before bindListeners, which attaches listeners to the adapter, button and
            // list created here.
            this.initView();
            this.bindListeners();
            this.onViewsReady();
            loadNextPage();
        }
        return rootView;
    }

    private void loadNextPage()
    {
        // Without an artist nothing is requested, so onAlbumsLoaded never runs and neither the
        // list nor the empty layout appears.
        if(albumInfo == null) return;
        
        // The loader takes the artist id as a string, so the numeric Singer_ID is turned into one
        // by concatenation; for example, 42 becomes "42".
        String artistId = "" + albumInfo.Singer_ID;
        LocalMusicLoader.loadTracks(getActivity(), artistId, 1, pageNum, this);
    }

    @Override
    public void initView()
    {
        setEmptyTextRes(rootView, R.string.No_Result);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list_music);
        recyclerView.setFocusableInTouchMode(false);
        
        DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        recyclerView.addItemDecoration(decoration);
        
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MusicAdapter();
        recyclerView.setAdapter(adapter);
        
        if(albumInfo != null)
        {
            titleView.setText(albumInfo.artist.toUpperCase());
        }
    }

    @Override
    public void bindListeners()
    {
        
        // A tap passes the adapter's whole album list together with the tapped position, not just
        // the tapped album.
        adapter.setListener(new AlbumClickListener()
        {
            
            @Override
            public void onAlbumClick(List<AlbumInfo> albumInfos, int position)
            {
               playAlbumList(position, albumInfos);
            }
        });
        
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(android.view.View paramView)
            {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        
        // Drives paging from scroll events. onScrolled records the last visible position, and
        // onScrollStateChanged uses it to request the next page. Both of this listener's own
        // fields live here, not in the fragment.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            private boolean canShowFooter = true;
            private int lastVisibleItem;
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                Log.i("FragLocalArtistDetail", "pageNum:" + pageNum + " lastVisibleItem:" + lastVisibleItem + "  size:" + adapter.getDataCount());
                // 首次滚动时若第1页已显示到底部View，则隐藏底部View
                if (pageNum <= 1 && lastVisibleItem == adapter.getDataCount() && 
                        adapter != null && canShowFooter)
                {
                    // Only the very first onScrolled call can get here, because the flag turns
                    // false both in this branch and in the else branch. For example, a first page
                    // of 10 albums gives 11 rows with the footer at position 10; if position 10 is
                    // already visible on that first call, the footer is hidden.
                    canShowFooter = false;
                    Log.i("FragLocalArtistDetail", "no footer");
                    // Posted rather than called directly, because RecyclerView rejects adapter
                    // notifications made while it is scrolling or computing a layout.
                    recyclerView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            adapter.showLoadError();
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
                // Fires when scrolling has stopped, the footer (the position equal to the data
                // count) is the last visible row, and the adapter is idle. showLoading first moves
                // the state to LOAD_MORE, so later idle events cannot start a second request
                // before onAlbumsLoaded calls showIdle. Once showLoadError has set state 3, this
                // condition is never true again.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && 
                        lastVisibleItem == adapter.getDataCount() && adapter.getLoadState() == MusicAdapter.LOAD_IDLE)
                {
                    Log.i("FragLocalArtistDetail", "load more musics, page:" + pageNum);
                    // 加载更多
                    adapter.showLoading();
                    loadNextPage();
                }
            }
        });
    }
    
    /**
     * Describes the play source as REMOTE_LOCAL with an empty search URL, and passes it with the
     * tapped list and position to PlaylistQueueController.
     */
    protected void playAlbumList(int position, List<AlbumInfo> albumInfos)
    {
        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase mItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
        mItem.name = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
        mItem.source = org.teleal.cling.support.playqueue.callback.source.SourceNames.REMOTE_LOCAL;
        mItem.searchUrl = "";
        mItem.disabled = false;
        PlaylistQueueController.playAlbumList(mItem, albumInfos, position);
        
        refreshPlayControlDelayed();
        // The cast requires the host activity to be a MusicContentPagersActivity; any other host
        // makes it throw ClassCastException.
        if(getActivity() != null && (MusicContentPagersActivity)getActivity()!= null)
        {
            ((MusicContentPagersActivity)getActivity()).selectIndicatorTab(2);
        }
    }

    /**
     * An empty result with state 0 shows the empty layout, and an empty result with any other
     * state sets the footer to "No more" without advancing pageNum. A non-empty page is appended,
     * advances pageNum and puts the footer back in LOAD_IDLE, so the next scroll to the bottom can
     * load again.
     */
    @Override
    public void onAlbumsLoaded(List<AlbumInfo> albumInfos, int state)
    {
        setEmptyVisible(false);
        if(state == 0){
            if (albumInfos == null || albumInfos.size() == 0)
            {
                setEmptyLayoutVisible(rootView, true);
                return;
            }
        }else{
            if (albumInfos == null || albumInfos.size() == 0)
            {
                adapter.showNoMore();
                return;
            }
        }
        
        Log.i("FragLocalArtistDetail", "queryMusic albumInfos.size:" + albumInfos.size());
        for(int i=0;i<albumInfos.size();i++)
        {
            AlbumInfo albumInfo = albumInfos.get(i);
            Log.i("FragLocalArtistDetail", albumInfo.Singer_ID + "  " + albumInfo.artist);
        }
        
        pageNum++;
        adapter.addAlbums(albumInfos);
        adapter.showIdle();
        
        // fillAlbumArt receives the same AlbumInfo objects that the adapter now holds.
        LocalMusicLoader.fillAlbumArt(albumInfos);
    }
    
    /**
     * Holds the loaded albums plus one trailing footer row. Rows below getDataCount() are albums
     * (view type 0), and the row at getDataCount() is the footer (type 1).
     */
    private class MusicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {
        private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
        private AlbumClickListener listener;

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

        public void setListener(AlbumClickListener listener)
        {
            this.listener = listener;
        }
        
        /**
         * Appends rather than replaces, so each page extends the list; addAll copies the
         * references into the adapter's own ArrayList.
         */
        public void addAlbums(List<AlbumInfo> albumInfos){
            albumList.addAll(albumInfos);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if(viewType == 0)
            {
                return new MusicViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_music_folder_detail, parent, false));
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
                final AlbumInfo albumInfo = albumList.get(position);
                final MusicViewHolder musicHolder = (MusicViewHolder)holder;
                musicHolder.iconView.setVisibility(View.GONE);
                musicHolder.roundIcon.setVisibility(View.GONE);
                musicHolder.titleView.setText(albumInfo.title);
                int paddingRight = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.px30);
                musicHolder.titleView.setPadding(0, 0, paddingRight, 0);
                musicHolder.songsView.setText(albumInfo.artist);
                
                // INVISIBLE rather than GONE, so the button still takes its space in the row.
                musicHolder.moreButton.setVisibility(View.INVISIBLE);
                
                if(musicHolder.itemView != null){
                    // The listener captures the position at bind time and passes the adapter's own
                    // list object, the same one later pages are appended to.
                    musicHolder.itemView.setOnClickListener(new View.OnClickListener(){

                        @Override
                        public void onClick(View v)
                        {
                            if(listener != null)
                                listener.onAlbumClick(albumList, position);
                        }});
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
                    // Reached only for state 3, which showLoadError sets and no constant names;
                    // the footer row stays in the list but is hidden.
                    footerHolder.itemView.setVisibility(View.GONE);
                }
            }
        }

        /**
         * 获取实际内容数量
         */
        private int getDataCount()
        {
            return albumList == null ? 0 : albumList.size();
        }

        /**
         * Zero rows while there is no data, so no footer appears before the first page arrives;
         * otherwise one extra row is added for the footer, so 10 albums give 11 rows.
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
         * Sets the unnamed state 3. That state hides the footer in onBindViewHolder and, because
         * it is not LOAD_IDLE, stops the scroll listener from requesting more pages.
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
     * Holder for album rows; its own itemView field refers to the same view as the inherited one.
     */
    private class MusicViewHolder extends RecyclerView.ViewHolder
    {
        public View itemView;
        public ImageView iconView = null;
        public TextView titleView = null;
        public TextView songsView = null;
        public CircleImageView roundIcon;
        public Button moreButton;

        public MusicViewHolder(View v)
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
     * Callback from MusicAdapter to the fragment, carrying the adapter's list and the tapped
     * position.
     */
    private interface AlbumClickListener{
        public void onAlbumClick(List<AlbumInfo> albumInfos, int position);
    }

    @Override
    public void onViewsReady()
    {

    }

}
