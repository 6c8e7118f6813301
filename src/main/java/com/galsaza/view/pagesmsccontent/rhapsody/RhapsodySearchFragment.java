/*
 * Runs a search-as-you-type screen. Each text change shows a searching state and sends four
 * requests to RhapsodyApi, one each for artist, track, album and playlist, all answered through
 * one shared SearchCallback. That callback drops answers whose decoded key no longer matches the
 * text field. Otherwise it fills that category's list section and updates four has* flags, which
 * decide whether the no-result empty view appears. Tapping a result or a "more" button swaps this
 * fragment out of R.id.vfrag for a detail or full-list fragment, with the back stack kept so
 * cancel can pop back here.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.SearchResultCallback;
import com.galsaza.adapter.rhapsody.AlbumAdapter2;
import com.galsaza.adapter.rhapsody.ArtistAdapter;
import com.galsaza.adapter.rhapsody.PlaylistsAdapter;
import com.galsaza.adapter.rhapsody.RhapsodySearchAdapter;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyArtist;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.view.ExpendListView;
import com.galsaza.view.ObserveScrollView;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

/**
 * Search screen built on RhapsodyContentFragment, whose rootView, resources, handler,
 * showEmptyView and replaceFragment members are used throughout.
 */
public class RhapsodySearchFragment extends RhapsodyContentFragment
{
    private EditText searchEditText = null;
    private Button deleteButton = null;
    private TextView cancelButton = null;
    
    private RelativeLayout searchHintLayout = null;
    private RelativeLayout searchingLayout = null;
    private ImageView loadingIcon = null;
    private TextView loadingText = null;
    
    private RelativeLayout searchResultLayout = null;
    
    private View artistsResultLayout = null;
    private Button moreArtistsButton = null;
    private ExpendListView artistsList = null;
    private ArtistAdapter artistsAdapter = null;
    
    private View tracksResultLayout = null;
    private Button moreTracksButton = null;
    private ExpendListView tracksList = null;
    private RhapsodySearchAdapter tracksAdapter = null;
    
    private View albumsResultLayout = null;
    private Button moreAlbumsButton = null;
    private ExpendListView albumsList = null;
    private AlbumAdapter2 albumsAdapter = null;
    
    private View playlistsResultLayout = null;
    private Button morePlaylistsButton = null;
    private ExpendListView playlistsList = null;
    private PlaylistsAdapter playlistsAdapter = null;
    
    private ObserveScrollView mainScrollView = null;
    
    /**
     * The callback is created on the first non-empty search and reused for every later request, so
     * it carries no per-query state and tells answers apart only by their qtype and key arguments.
     */
    SearchCallback searchCallback;
    /**
     * Whether each category's latest answer had any rows. All four are shared by the callbacks,
     * and the empty view is shown only while every one of them is false.
     */
    boolean hasArtists = false;
    boolean hasTracks = false;
    boolean hasAlbums = false;
    boolean hasPlaylists = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is inflated only once; later calls return the same rootView, so typed text and
        // results survive the fragment being re-shown.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_rhapsody_search, null);
            // initView must run first. bindListeners attaches listeners to the views it finds,
            // and onViewsReady paints rootView.
            initView();
            bindListeners();
            onViewsReady();

        }
        
        return rootView;
    }
    
    @Override
    public void initView()
    {
        super.initView();
        
        searchEditText = (EditText)rootView.findViewById(R.id.et_search);
        deleteButton = (Button)rootView.findViewById(R.id.search_delete);
        cancelButton = (TextView)rootView.findViewById(R.id.search_cancel);
        
        searchHintLayout = (RelativeLayout)rootView.findViewById(R.id.layout_search_hint);
        searchingLayout = (RelativeLayout)rootView.findViewById(R.id.layout_searching);
        loadingIcon = (ImageView)rootView.findViewById(R.id.iv_loading);
        loadingText = (TextView)rootView.findViewById(R.id.tv_loading);
        
        searchResultLayout = (RelativeLayout)rootView.findViewById(R.id.layout_search_result);

        artistsResultLayout = rootView.findViewById(R.id.layout_artists_search_result);
        moreArtistsButton = (Button)rootView.findViewById(R.id.btn_search_more_artists);
        // Adds ">" to whatever label the layout already gives the button rather than replacing it.
        moreArtistsButton.append(">");
        artistsList = (ExpendListView)rootView.findViewById(R.id.vlist_search_result_artists);
        artistsList.setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        artistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.px1));
        artistsAdapter = new ArtistAdapter(this);
        artistsList.setAdapter(artistsAdapter);
        
        tracksResultLayout = rootView.findViewById(R.id.layout_tracks_search_result);
        moreTracksButton = (Button)rootView.findViewById(R.id.btn_search_more_tracks);
        moreTracksButton.append(">");
        tracksList = (ExpendListView)rootView.findViewById(R.id.vlist_search_result_tracks);
        tracksList.setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        tracksList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.px1));
        tracksAdapter = new RhapsodySearchAdapter(this);
        tracksList.setAdapter(tracksAdapter);
        
        albumsResultLayout = rootView.findViewById(R.id.layout_albums_search_result);
        moreAlbumsButton = (Button)rootView.findViewById(R.id.btn_search_more_albums);
        moreAlbumsButton.append(">");
        albumsList = (ExpendListView)rootView.findViewById(R.id.vlist_search_result_albums);
        albumsList.setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        albumsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.px1));
        albumsAdapter = new AlbumAdapter2(this);
        albumsList.setAdapter(albumsAdapter);
        
        playlistsResultLayout = rootView.findViewById(R.id.layout_playlists_search_result);
        morePlaylistsButton = (Button)rootView.findViewById(R.id.btn_search_more_playlists);
        morePlaylistsButton.append(">");
        playlistsList = (ExpendListView)rootView.findViewById(R.id.vlist_search_result_playlists);
        playlistsList.setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
        playlistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.px1));
        playlistsAdapter = new PlaylistsAdapter(this);
        playlistsList.setAdapter(playlistsAdapter);
        
        mainScrollView = (ObserveScrollView)rootView.findViewById(R.id.main_view);
        
        searchEditText.setHint(resources.getString(R.string.Search).toLowerCase());
        // Focusing the field and toggling the soft input opens the keyboard as soon as the screen
        // is built.
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager)searchEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
       inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
       // The loading icon's background must be an AnimationDrawable or this cast throws;
       // setOneShot(false) makes it loop for as long as the searching layout is visible.
       AnimationDrawable loadingAnimation = (AnimationDrawable)loadingIcon.getBackground();
       loadingAnimation.setOneShot(false);
       loadingAnimation.start();
    }
    
    @Override
    public void bindListeners()
    {
        super.bindListeners();
        
        cancelButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        
        // Enter only closes the keyboard; returning false leaves the key event to the EditText's
        // own handling.
        searchEditText.setOnKeyListener(new View.OnKeyListener()
        {
        	public boolean onKey(View v,int keyCode, KeyEvent event)
        	{
        		if (keyCode == KeyEvent.KEYCODE_ENTER) {
        			hideKeyboard();
        		}
        		return false;
        	}
       });
        
        searchEditText.addTextChangedListener(new TextWatcher()
        {
            // Runs on every edit, including the setText("") done by the delete button, so clearing
            // the field goes through the same empty-key path below.
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String key = s.toString();
                updateDeleteVisibility(key);
                hideSearchHint(key);
                updateSearchingState(key);
                // Any empty view left from the previous query is hidden until the new query's
                // answers decide it again.
                showEmptyView(rootView, false, null);
                performSearch(key);
            }
            
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {   
            }

            public void afterTextChanged(Editable s)
            {
            	DebugLog.logVerbose("afterTextChanged", s.toString());
            }
        });
        
        artistsList.setOnItemClickListener(new ResultItemClickListener("artist"));
        tracksList.setOnItemClickListener(new ResultItemClickListener("track"));
        albumsList.setOnItemClickListener(new ResultItemClickListener("album"));
        playlistsList.setOnItemClickListener(new ResultItemClickListener("playlist"));
        
        moreArtistsButton.setOnClickListener(clickListener);
        moreTracksButton.setOnClickListener(clickListener);
        moreAlbumsButton.setOnClickListener(clickListener);
        morePlaylistsButton.setOnClickListener(clickListener);
        
        // Any scroll of the results closes the keyboard so the lists are not covered.
        mainScrollView.setScrollListener(new ObserveScrollView.OnScrollListener() {

			@Override
			public void onScrollChanged(int newScrollX, int newScrollY, int oldScrollX,
					int oldScrollY) {
				hideKeyboard();
			}
		});
    }
    
    /**
     * The delete button shows only while there is text to delete.
     */
    private void updateDeleteVisibility(String key)
    {
        if (StringUtils.isEmpty(key))
        {
            deleteButton.setVisibility(View.GONE);
        }
        else
        {
            deleteButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Hides the hint on every text change whatever the text is; nothing in this class makes it
     * visible again.
     */
    private void hideSearchHint(String key)
    {
        searchHintLayout.setVisibility(View.GONE);
    }
    
    private void updateSearchingState(String key)
    {
        if (StringUtils.isEmpty(key))
        {
            searchingLayout.setVisibility(View.GONE);
        }
        else
        {
            // For key "abc" this shows the Searching string followed by 'abc' in single quotes.
            loadingText.setText(resources.getString(R.string.Searching) + "\'" + key + "\'");
            searchingLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Starts a new query for the current text, or clears every list when the text is empty.
     */
    private void performSearch(String key)
    {
        // Results stay hidden until the first accepted answer for this key makes them visible
        // again.
        searchResultLayout.setVisibility(View.GONE);
        
        // An empty key sends no request and empties all four adapters, so the lists show nothing.
        if (StringUtils.isEmpty(key))
        {
            artistsAdapter.setArtists(null);
            albumsAdapter.setAlbums(null);
            tracksAdapter.setTracks(null);
            playlistsAdapter.setPlaylists(null);
            
            return;
        }
        
        if (searchCallback == null)
        {
            searchCallback = new SearchCallback();
        }

        // Uses the single-argument encoder, so "a b" is sent as "a+b". SearchCallback decodes the
        // returned key the same way, turning "a+b" back into "a b" before comparing it with the
        // field.
        String encodedKey = URLEncoder.encode(key);
        
        // The flags are reset so that sections from the previous query do not keep the empty view
        // hidden for this one.
        hasArtists = false;
        hasTracks = false;
        hasAlbums = false;
        hasPlaylists = false;
        // Each request names its category, and the callback uses that name to update only that
        // category's section.
        RhapsodyApi.search(3, encodedKey, "artist", searchCallback);
        RhapsodyApi.search(3, encodedKey, "track", searchCallback);
        RhapsodyApi.search(3, encodedKey, "album", searchCallback);
        RhapsodyApi.search(3, encodedKey, "playlist", searchCallback);
    }
    
    @Override
    public void onViewsReady()
    {
        super.onViewsReady();
        
        rootView.setBackgroundColor(Color.parseColor("#ffffff"));
    }
    
    /**
     * Compares the clicked view by identity against the known buttons; clicks from any other view
     * do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            if (v == cancelButton)
            {
                FragmentHelper.popBackStack(getActivity());
            }
            else if (v == deleteButton)
            {
                // Setting empty text fires the TextWatcher, which hides the delete button and the
                // searching state and clears the lists.
                searchEditText.setText("");
            }
            else if (v == moreArtistsButton)
            {
                // Categories 0 to 3 are artists, tracks, albums and playlists, in the order the
                // more buttons are checked here.
                openMoreResults(0);
            }
            else if (v == moreTracksButton)
            {
                openMoreResults(1);
            }
            else if (v == moreAlbumsButton)
            {
                openMoreResults(2);
            }
            else if (v == morePlaylistsButton)
            {
                openMoreResults(3);
            }
        }
    };
    
    /**
     * Receives the answers for all four categories and updates only the section named by qtype.
     */
    class SearchCallback implements SearchResultCallback
    {
        @Override
        public void onSuccess(List resultList, String qtype, String key)
        {
            // If current search key is different from the key in param, do not use the result
            String decodedKey = URLDecoder.decode(key);
            // If the user typed "ab" and then "abc", an answer carrying key "ab" decodes to "ab",
            // fails to match "abc", and is dropped without touching the UI.
            String currentKey = searchEditText.getText().toString();
            if (!decodedKey.equals(currentKey))
            {
                
                return;
            }
            
            // The first accepted answer ends the searching state, even while the other three
            // categories are still pending.
            searchingLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            
            boolean hasResult = false;
            // hasResult is true only for a non-null list with at least one entry.
            if (resultList != null && resultList.size() > 0)
            {
                hasResult = true;
            }
            
            if (qtype.equals("artist"))
            {
            	hasArtists = hasResult;
                artistsResultLayout.setVisibility(hasArtists ? View.VISIBLE : View.GONE);
                // A list of 3 or more shows the more button, and so does null; a list of 0 to 2
                // makes it INVISIBLE, so it keeps its space in the layout.
                moreArtistsButton.setVisibility(resultList == null || resultList.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                artistsAdapter.setArtists(resultList);
            }
            else if (qtype.equals("track"))
            {
            	hasTracks = hasResult;
                tracksResultLayout.setVisibility(hasTracks ? View.VISIBLE : View.GONE);
                moreTracksButton.setVisibility(resultList == null || resultList.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                tracksAdapter.setTracks(resultList);
            }
            else if (qtype.equals("album"))
            {
            	hasAlbums = hasResult;
                albumsResultLayout.setVisibility(hasResult ? View.VISIBLE : View.GONE);
                moreAlbumsButton.setVisibility(resultList == null || resultList.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                albumsAdapter.setAlbums(resultList);
            }
            else if (qtype.equals("playlist"))
            {
            	hasPlaylists = hasResult;
                playlistsResultLayout.setVisibility(hasPlaylists ? View.VISIBLE : View.GONE);
                morePlaylistsButton.setVisibility(resultList == null || resultList.size() >= 3 ? View.VISIBLE : View.INVISIBLE);
                playlistsAdapter.setPlaylists(resultList);
            }
            
            // Because the flags start false, an empty artist answer arriving first shows
            // No_Result. That view is hidden again as soon as any other category reports rows.
            if (hasArtists || hasTracks || hasAlbums || hasPlaylists) {
            	showEmptyView(rootView, false, null);
            } else {
            	showEmptyView(rootView, true, resources.getString(R.string.No_Result));
            }
        }
        
        @Override
        public void onFailure(Throwable error, String qtype)
        {
            searchingLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.VISIBLE);
            
            if (qtype.equals("artist"))
            {
            	hasArtists = false;
                artistsResultLayout.setVisibility(View.GONE);
                artistsAdapter.setArtists(null);
            }
            else if (qtype.equals("track"))
            {
            	hasTracks = false;
                tracksResultLayout.setVisibility(View.GONE);
                tracksAdapter.setTracks(null);
            }
            else if (qtype.equals("album"))
            {
            	hasAlbums = false;
                albumsResultLayout.setVisibility(View.GONE);
                albumsAdapter.setAlbums(null);
            }
            else if (qtype.equals("playlist"))
            {
            	hasPlaylists = false;
                playlistsResultLayout.setVisibility(View.GONE);
                playlistsAdapter.setPlaylists(null);
            }
            
            // Uses the same rule as onSuccess, so one failure shows No_Result only when no other
            // category currently has rows.
            if (hasArtists || hasTracks || hasAlbums || hasPlaylists) {
            	showEmptyView(rootView, false, null);
            } else {
            	showEmptyView(rootView, true, resources.getString(R.string.No_Result));
            }
        }
    }
    
    /**
     * One instance is created per result list; its type string picks which adapter to read and
     * which screen to open.
     */
    private class ResultItemClickListener implements AdapterView.OnItemClickListener
    {
        /**
         * The value is one of the four category names passed in bindListeners.
         */
        private String type = "";
        
        public ResultItemClickListener(String type)
        {
            this.type = type;
        }
        
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (type.equals("artist"))
            {
                // Taps are ignored when the adapter holds no list or the position falls outside
                // it. This guards against taps that arrive after the list was cleared or replaced.
                if (artistsAdapter.getArtists() == null || artistsAdapter.getArtists().size() == 0)
                {
                    return;
                }
                
                if (position < 0 || position >= artistsAdapter.getArtists().size())
                {
                    return;
                }
                
                RhapsodyArtist artist = artistsAdapter.getArtists().get(position);
                ArtistInfoFragment fragment = new ArtistInfoFragment();
                fragment.setArtist(artist);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (type.equals("track"))
            {
                if (tracksAdapter.getTracks() == null || tracksAdapter.getTracks().size() == 0)
                {
                    return;
                }
                
                if (position < 0 || position >= tracksAdapter.getTracks().size())
                {
                    return;
                }
                
                RhapsodyTrack track = tracksAdapter.getTracks().get(position);
                // A track without an album is ignored, because a track tap opens the track's album
                // screen.
                if (track.album == null)
                {
                    return;
                }
                
                RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                // Opens the album of the tapped track with that track marked as selected.
                fragment.setSelectedTrackId(track.id);
                fragment.setAlbum(track.album);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (type.equals("album"))
            {
                if (albumsAdapter.getAlbums() == null || albumsAdapter.getAlbums().size() == 0)
                {
                    return;
                }
                
                if (position < 0 || position >= albumsAdapter.getAlbums().size())
                {
                    return;
                }
                
                RhapsodyAlbum album = albumsAdapter.getAlbums().get(position);
                RhapsodyAlbumFragment fragment = new RhapsodyAlbumFragment();
                fragment.setAlbum(album);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
            else if (type.equals("playlist"))
            {
                if (playlistsAdapter.getPlaylists() == null || playlistsAdapter.getPlaylists().size() == 0)
                {
                    return;
                }
                
                if (position < 0 || position >= playlistsAdapter.getPlaylists().size())
                {
                    return;
                }
                
                RhapsodyPlaylist playlist = playlistsAdapter.getPlaylists().get(position);
                RhapsodyPlaylistFragment fragment = new RhapsodyPlaylistFragment();
                fragment.setPlaylist(playlist);
                replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    }
    
    /**
     * Opens the full list for one category using the field's raw text; unlike performSearch, it
     * does not URL-encode the text here.
     */
    private void openMoreResults(int category)
    {
        String search = searchEditText.getText().toString();
        // With no text there is nothing to list, so the tap does nothing.
        if (StringUtils.isEmpty(search))
        {
            return;
        }
        
        RhapsodyListFragment2 searchFragment = new RhapsodyListFragment2();
        searchFragment.setQuery(search);
        searchFragment.setCategory(category);
        replaceFragment(getActivity(), R.id.vfrag, searchFragment, true);
    }
    
    /**
     * Closes the keyboard when the fragment goes away so it does not stay open over the next
     * screen.
     */
    public void onDestroy()
    {
        super.onDestroy();
        
        hideKeyboard();
    }
    
    /**
     * Uses the activity's input service and the search field's window token, so it needs the
     * fragment attached and the view built.
     */
    public void hideKeyboard()
    {
        InputMethodManager inputManager = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
    }
    
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// Reacts only to fragment-hide menu messages; anything else is handled by the superclass
		// alone.
		if ((data instanceof MessageMenuObject) && 
				(((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)){
			// The refresh is posted to the inherited handler instead of run here, so the track
			// list redraws on that handler's thread after this callback returns.
			handler.post(new Runnable() {

				@Override
				public void run() {
					if(tracksAdapter != null){
						tracksAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
