/*
 * Shows the library's playlists in a list grouped by first-letter section, with a floating header
 * that names the section at the top and gets pushed upward as the next section scrolls in. The
 * list loads shortly after the enter animation. It loads again after a playlist is created or
 * updatePlaylist is called. Each result goes through annotateSections, is sorted with
 * PlaylistComparator and is handed to the adapter, so the scroll handler's section lookups index
 * the same order the list shows. The mode set by setPendingItem decides what a tap does: 0 opens
 * the playlist, 1 adds the pending track, 2 adds the pending album's tracks, and a successful add
 * pops this screen.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.ItemCallback;
import com.galsaza.adapter.rhapsody.PlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.model.rhapsody.RhapsodyPlaylist;
import com.galsaza.model.rhapsody.RhapsodyTrack;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.mymusic.sortcharacters.SortCharacterParser;
import com.galsaza.view.pagesmsccontent.inputdialog.InputDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RhapsodyMyPlaylistsFragment extends RhapsodyContentFragment
{
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private ListView playlistListView = null;
    private LayoutInflater inflater = null;
    private PlaylistAdapter playlistAdapter;
    /**
     * Sorted, section-tagged playlists that the scroll handler, both section lookups and
     * updateSectionHeader index into. It is null until a non-empty load or a successful create
     * fills it.
     */
    private List<RhapsodyPlaylist> playlists;
    private LinearLayout titleLayout;
    private TextView titleCatalog;
    private PlaylistComparator comparator;
    /**
     * First visible position seen by the previous onScroll call. It starts at -1, so the first
     * call that finds a non-empty list counts as a change and resets the header.
     */
    private int lastFirstVisibleItem = -1;

    private RhapsodyTrack pendingTrack = null;
    private RhapsodyAlbum pendingAlbum = null;
    /**
     * 0 browses, 1 adds pendingTrack and 2 adds pendingAlbum; with any other value a tap does
     * nothing.
     */
    private int mode = 0;
    private TextView createPlaylistView;

    PlaylistsListener playlistsListener;

    /**
     * The mode is stored before the early return, so mode 0 switches back to browsing but leaves
     * any earlier pending track or album in place. Only the item matching the mode is stored: mode
     * 1 ignores album and mode 2 ignores track.
     */
    public void setPendingItem(int mode, RhapsodyTrack track, RhapsodyAlbum album)
    {
        this.mode = mode;
        if(mode == 0)
        {
            return;
        }

        if(mode == 1)
        {
            pendingTrack = track;
        }

        if(mode == 2)
        {
            pendingAlbum = album;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater1, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation and wiring happen once; a later call hands back the same view with its
        // listeners and list state intact.
        if(contentView == null)
        {
            contentView = inflater1.inflate(R.layout.frag_rhapsody_my_playlists, null);
            inflater = LayoutInflater.from(this.getActivity());
            initView();
            bindListeners();
            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void initView()
    {
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(resources.getString(R.string.Playlists));

        createPlaylistView = (TextView) contentView.findViewById(R.id.create_new_playlist);
        playlistListView = (ListView) contentView.findViewById(R.id.vlist);
        titleLayout = (LinearLayout) contentView.findViewById(R.id.title_layout);
        // The floating header stays hidden until a load result chooses between showing it and
        // showing the empty view.
        titleLayout.setVisibility(View.GONE);
        titleCatalog = (TextView) contentView.findViewById(R.id.title_layout_catalog);
        comparator = new PlaylistComparator();

        // The playlists field is still null here; the adapter gets real data through setPlaylists
        // once a load or create finishes.
        playlistAdapter = new PlaylistAdapter(this.getActivity(), playlists);
        playlistListView.setAdapter(playlistAdapter);
        playlistListView.setDividerHeight(0);
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        createPlaylistView.setOnClickListener(clickListener);

        playlistListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                RhapsodyPlaylist playlist = (RhapsodyPlaylist) playlistAdapter.getItem(position);
                DebugLog.logVerbose("RHAPSODY", "FragRhapsodyMyPlaylists playlistId:" + playlist.id + "   " + playlist.name);
                if (mode == 0)
                {
                    RhapsodyPlaylistFragment fragment = new RhapsodyPlaylistFragment();
                    fragment.setPlaylist(playlist);
                    fragment.setEditable(true);
                    fragment.setListener(RhapsodyMyPlaylistsFragment.this);
                    // The opened playlist screen is editable and gets this fragment as its
                    // listener.
                    replaceFragment(RhapsodyMyPlaylistsFragment.this.getActivity(), R.id.vfrag, fragment, true);
                }
                else if (mode == 1)
                {
                    // A tap in mode 1 or 2 with nothing pending is ignored and the screen stays
                    // open.
                    if (pendingTrack == null)
                    {
                        return;
                    }
                    addTrackToPlaylist(pendingTrack, playlist);
                }
                else if (mode == 2)
                {
                    if (pendingAlbum == null || pendingAlbum.tracks == null || pendingAlbum.tracks.size() == 0)
                    {
                        return;
                    }
                    addAlbumToPlaylist(pendingAlbum, playlist);

                }
            }
        });

        playlistListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                DebugLog.logVerbose("RHAPSODY", "onScroll....   firstVisibleItem:" + firstVisibleItem + "       lastFirstVisibleItem:" + lastFirstVisibleItem);

                if (playlists == null || playlists.size() == 0)
                    return;

                // Sections are char codes of a section's first letter, e.g. 'B' gives 66, or -1
                // for an out-of-range position. On the last row nextSection is -1,
                // getPositionForSection returns -1, and the push-up branch below is skipped.
                int section = getSectionForPosition(firstVisibleItem);
                int nextSection = getSectionForPosition(firstVisibleItem + 1);
                int nextSecPosition = getPositionForSection(nextSection);
                DebugLog.logVerbose("RHAPSODY", "section:" + (char) section + "   nextSection:" + (char) nextSection + "  nextSecPosition:" + nextSecPosition);

                // When the top row changes, the header snaps back to its resting place and is
                // relabelled from the first playlist of the current section.
                if (firstVisibleItem != lastFirstVisibleItem)
                {
                    DebugLog.logVerbose("RHAPSODY", "firstVisibleItem != lastFirstVisibleItem");
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    titleCatalog.setText(playlists.get(getPositionForSection(section)).getSection());
                }

                // Push the floating section header up when the next section reaches it
                if (nextSecPosition == firstVisibleItem + 1)
                {
                    DebugLog.logVerbose("RHAPSODY", "nextSecPosition == firstVisibleItem + 1");
                    View childView = view.getChildAt(0);
                    if (childView != null)
                    {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                        DebugLog.logVerbose("RHAPSODY", "titleHeight:" + titleHeight + "       bottom:" + bottom);
                        // Example: with a header height of 60 and a first-row bottom of 25,
                        // topMargin becomes -35, sliding the header up so the next section's row
                        // appears to push it out. Once the bottom reaches 60 or more the margin
                        // goes back to 0.
                        if (bottom < titleHeight)
                        {
                            float pushedDistance = bottom - titleHeight;
                            params.topMargin = (int) pushedDistance;
                            titleLayout.setLayoutParams(params);
                        }
                        else
                        {
                            // The params are reset only when the margin is not already 0, which
                            // avoids a relayout on every scroll callback.
                            if (params.topMargin != 0)
                            {
                                params.topMargin = 0;
                                titleLayout.setLayoutParams(params);
                            }
                        }
                    }
                }

                // Recorded after the header work so the next call can tell whether the top row
                // changed.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    /**
     * Only one dialog is kept: showCreatePlaylistDialog dismisses one that is showing before it
     * builds a new one.
     */
    InputDialog inputDialog = null;
    /**
     * Created on first use and reused for every create request.
     */
    CreatePlaylistListener createListener = null;

    private void showCreatePlaylistDialog()
    {
        if (inputDialog != null && inputDialog.isShowing())
        {
            inputDialog.dismiss();

            inputDialog = null;
        }
        inputDialog = new InputDialog(getActivity(), R.style.CustomDialog);

        // Confirm starts disabled, and the change listener below enables it only while the text is
        // non-empty, switching the button colour between the two states.
        inputDialog.setConfirmEnabled(false);
        inputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                DebugLog.logVerbose("RHAPSODY", "onDismiss");
                // The keyboard is hidden on every dismissal, whether by confirm, cancel or any
                // other way.
                hideSoftKeyboard();
            }
        });
        inputDialog.setCallback(new InputDialog.Callback() {

            @Override
            public void onConfirm(String inputText) {
                inputDialog.dismiss();

                // Empty input ends here without a request.
                if (StringUtils.isEmpty(inputText)) {
                    return;
                }

                createPlaylist(inputText);
            }

            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }
        });
        inputDialog.setChangeListener(new InputDialog.InputChangeListener() {

            @Override
            public void onInputChanged(CharSequence s, Button btnConfirm) {
                if(s.length() <= 0){
                    btnConfirm.setTextColor(WAApplication.instance.getResources().getColor(R.color.gray_light));
                    btnConfirm.setEnabled(false);
                }else{
                    btnConfirm.setTextColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));
                    btnConfirm.setEnabled(true);
                }

            }
        });
        inputDialog.show();
    }

    protected void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token identifies the activity window, so no particular focused
        // view is needed.
        imm.hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    private void createPlaylist(String playlistName)
    {
        if (StringUtils.isEmpty(playlistName))
            return;

        if (createListener == null)
        {
            createListener = new CreatePlaylistListener();
        }
        // The created playlist arrives in CreatePlaylistListener, which inserts it locally and
        // then reloads the library.
        RhapsodyApi.createPlaylistAndAddToLibrary(WAApplication.instance.currentDevice.uuid, playlistName, createListener);
    }

    @Override
    public void onViewsReady()
    {
        contentView.setBackgroundColor(Color.parseColor("#ffffff"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected void onEnterAnimationEnd() {
        super.onEnterAnimationEnd();
        // The loading indicator goes up first; PlaylistsListener hides it on a non-empty result or
        // a failure.
        showLoading(resources.getString(R.string.loading), true, 5000);

        // The library request starts 150 ms after the enter animation ends. It uses the single
        // lazily created PlaylistsListener that later reloads share.
        handler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                if (playlistsListener == null)
                {
                    playlistsListener = new PlaylistsListener();
                }
                RhapsodyApi.getAllPlaylistsInLibrary(WAApplication.instance.currentDevice.uuid, playlistsListener, true);
            }
        }, 150);
    }

    /**
     * Drops every entry whose id equals the given playlist's id, then rebuilds sections and order
     * and asks for the library again; a non-empty answer replaces the list. The playlists field
     * must be non-null. The loop runs backwards so removing index i does not shift entries still
     * to be checked.
     */
    public void updatePlaylist(RhapsodyPlaylist playlist)
    {
        DebugLog.logVerbose("RHAPSODY", "updatePlaylist playlistId:" + playlist.id + "   " + playlist.name);
        for (int i = playlists.size() - 1; i >= 0; i--)
        {
            if (playlists.get(i).id.equals(playlist.id))
            {
                playlists.remove(i);
            }
        }

        playlists = annotateSections(playlists);
        Collections.sort(playlists, comparator);
        playlistAdapter.setPlaylists(playlists);
        updateSectionHeader(playlists);

        DebugLog.logVerbose("RHAPSODY", "updatePlaylist size:" + playlists.size());
        if (playlistsListener == null)
        {
            playlistsListener = new PlaylistsListener();
        }
        RhapsodyApi.getAllPlaylistsInLibrary(WAApplication.instance.currentDevice.uuid, playlistsListener, false);
    }

    /**
     * Tells the three clickable views apart by identity: back pops this screen, more opens search,
     * and the create row opens the name dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
                FragmentHelper.popBackStack(RhapsodyMyPlaylistsFragment.this.getActivity());
            }
            else if (v == moreButton)
            {
                RhapsodySearchFragment fragment = new RhapsodySearchFragment();
                replaceFragment(RhapsodyMyPlaylistsFragment.this.getActivity(), R.id.vfrag, fragment, true);
            }else if (v == createPlaylistView){
                showCreatePlaylistDialog();
            }

        }
    };

    /**
     * Shared by the first load and every reload. A non-empty result replaces the playlists field
     * with a tagged, sorted list and shows the header; a null or empty one shows the empty view
     * with the create_playlists_to_play message instead.
     */
    class PlaylistsListener implements DataCallback<RhapsodyPlaylist>
    {
        @Override
        public void onSuccess(List<RhapsodyPlaylist> playlists)
        {
            if(playlists != null && playlists.size() != 0)
            {
                titleLayout.setVisibility(View.VISIBLE);
                showEmptyView(contentView, false, null);
                RhapsodyMyPlaylistsFragment.this.playlists = annotateSections(playlists);
                // Collections.sort is stable, so playlists in the same section keep the order the
                // server sent.
                Collections.sort(RhapsodyMyPlaylistsFragment.this.playlists, comparator);
                RhapsodyMyPlaylistsFragment.this.playlistAdapter.setPlaylists(RhapsodyMyPlaylistsFragment.this.playlists);
                DebugLog.logVerbose("RHAPSODY", "playlistListener size:" + RhapsodyMyPlaylistsFragment.this.playlists.size());
                updateSectionHeader(RhapsodyMyPlaylistsFragment.this.playlists);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, null);
            }
            else
            {
                titleLayout.setVisibility(View.INVISIBLE);
                showEmptyView(contentView, true, resources.getString(R.string.create_playlists_to_play));
            }
        }

        @Override
        public void onFailure(Throwable t)
        {

            // A failure only hides the indicator; the list keeps whatever it last showed.
            WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, null);
        }
    }

    /**
     * Labels the header with the section of the top visible row, taken from the first playlist of
     * that section. The section is looked up before the empty check, which is harmless because
     * getSectionForPosition returns -1 for an empty list.
     */
    private void updateSectionHeader(List<RhapsodyPlaylist> playlists)
    {
        int section = getSectionForPosition(playlistListView.getFirstVisiblePosition());
        if (playlists == null || playlists.size() == 0)
        {
            titleLayout.setVisibility(View.INVISIBLE);
            showEmptyView(contentView, true, resources.getString(R.string.create_playlists_to_play));
        }
        else
        {
            titleLayout.setVisibility(View.VISIBLE);
            showEmptyView(contentView, false, null);
            titleCatalog.setText(playlists.get(getPositionForSection(section)).getSection());
        }
    }

    /**
     * Tags each playlist in place with a one-letter section. The section is the first character of
     * SortCharacterParser's conversion of the name, uppercased, if it is A to Z, and "#"
     * otherwise. Returns a new list holding the same playlist objects in the same order. Example:
     * a conversion starting with "r" gives "R", and one starting with "7" gives "#".
     */
    private List<RhapsodyPlaylist> annotateSections(List<RhapsodyPlaylist> playlists)
    {
        List<RhapsodyPlaylist> result = new ArrayList<>();
        for (int i = 0; i < playlists.size(); i++)
        {
            RhapsodyPlaylist playlist = playlists.get(i);
            String sectionName = SortCharacterParser.getInstance().convert(playlists.get(i).name).substring(0, 1).toUpperCase();
            if (sectionName.matches("[A-Z]"))
            {
                playlist.setSection(sectionName.toUpperCase());
            } else
            {
                playlist.setSection("#");
            }
            result.add(playlist);
        }
        return result;
    }

    /**
     * Returns the section's first character as an int char code, e.g. "M" gives 77. It returns -1
     * for a null or empty list or for a position outside 0 to size-1.
     */
    public int getSectionForPosition(int position)
    {
        if (playlists == null || playlists.size() == 0)
            return -1;

        if (position >= 0 && position < playlists.size())
        {
            return playlists.get(position).getSection().charAt(0);
        }

        return -1;
    }

    /**
     * Linear scan for the first playlist whose section starts with the given char code; in the
     * sorted list that is the top row of the section. It returns -1 when nothing matches,
     * including for section -1.
     */
    public int getPositionForSection(int section)
    {
        if (playlists == null || playlists.size() == 0)
            return -1;

        for (int i = 0; i < playlists.size(); i++)
        {
            if (playlists.get(i).getSection().toUpperCase().charAt(0) == section)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shows an adding indicator and schedules its removal after 5000 ms whatever happens, so it
     * goes away even if no callback arrives. On success a toast names the track and the playlist
     * and this screen is popped; on failure a toast appears and the screen stays.
     */
    private void addTrackToPlaylist(final RhapsodyTrack track, final RhapsodyPlaylist playlist)
    {
        WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.adding));

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, resources.getString(R.string.adding));
            }
        }
				, 5000);

        RhapsodyApi.addTrackToPlaylist(WAApplication.instance.currentDevice.uuid, track.id, playlist.id, new EmptyCallback()
        {
            @Override
            public void onSuccess(Object response)
            {
                super.onSuccess(response);
                String tip = String.format(resources.getString(R.string.added_to), track.name, playlist.name);
                WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, tip);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, resources.getString(R.string.adding));
                com.galsaza.view.pagesmsccontent.FragmentHelper.popBackStack(RhapsodyMyPlaylistsFragment.this.getActivity());
            }

            @Override
            public void onFailure(Exception error)
            {
                super.onFailure(error);
                String tip = resources.getString(R.string.add_failed);
                WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, tip);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, resources.getString(R.string.adding));
            }
        });
    }

    /**
     * Fetches tracks through getPlaylistTracks with the album's id and puts them in album.tracks in place of the old ones before sending.
     * album.tracks must be non-null, which the click handler checks. An empty fetch still sends
     * the tracks already on the album.
     */
    private void addAlbumToPlaylist(final RhapsodyAlbum album, final RhapsodyPlaylist playlist)
    {
        WAApplication.instance.showLoading(this.getActivity(), true, resources.getString(R.string.adding));

        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, resources.getString(R.string.adding));
            }
        }
				, 5000);

        RhapsodyApi.getPlaylistTracks(album.id, new DataCallback<RhapsodyTrack>()
        {
            @Override
            public void onSuccess(List<RhapsodyTrack> tracks)
            {
                if (tracks != null && tracks.size() != 0)
                {
                    // The copy is taken first so the data survives if tracks is the very list
                    // album.tracks points to, which clear would otherwise empty.
                    List<RhapsodyTrack> fetched = new ArrayList<RhapsodyTrack>(tracks);
                    album.tracks.clear();
                    album.tracks.addAll(fetched);
                }
                addAlbumTracks(album, playlist);
            }

            @Override
            public void onFailure(Throwable t)
            {
                // A failed fetch stops here and no tracks are sent.
                String tip = resources.getString(R.string.add_failed);
                WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, tip);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, resources.getString(R.string.adding));
            }
        }
        , false);
    }

    /**
     * Sends every track in album.tracks in one addTracksToPlaylist request. Success hides the
     * indicator, shows a toast with the album and playlist names, and pops this screen. Failure
     * shows a toast and leaves the screen open.
     */
    private void addAlbumTracks(final RhapsodyAlbum album, final RhapsodyPlaylist playlist)
    {
        RhapsodyApi.addTracksToPlaylist(WAApplication.instance.currentDevice.uuid, album.tracks, playlist.id, new EmptyCallback()
        {
            @Override
            public void onSuccess(Object response)
            {
                super.onSuccess(response);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, null);
                WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, String.format(resources.getString(R.string.added_to), album.name, playlist.name));
                com.galsaza.view.pagesmsccontent.FragmentHelper.popBackStack(RhapsodyMyPlaylistsFragment.this.getActivity());
            }

            @Override
            public void onFailure(Exception e)
            {
                super.onFailure(e);
                String tip = resources.getString(R.string.add_failed);
                WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, tip);
                WAApplication.instance.showLoading(RhapsodyMyPlaylistsFragment.this.getActivity(), false, null);
            }
        });
    }

    /**
     * Appends the new playlist and re-sorts right away, so it shows up before the library refetch
     * returns. When creation fails, a failure message is shown.
     */
    class CreatePlaylistListener implements ItemCallback<RhapsodyPlaylist>
    {
        @Override
        public void onSuccess(RhapsodyPlaylist playlist)
        {
            if(playlist == null)
            {
                return;
            }

            if (playlists == null)
            {
                playlists = new ArrayList<RhapsodyPlaylist>();
            }

            playlists.add(playlist);
            playlists = annotateSections(playlists);
            Collections.sort(playlists, comparator);
            playlistAdapter.setPlaylists(playlists);
            updateSectionHeader(playlists);
            DebugLog.logVerbose("RHAPSODY", "createPlaylistListener size:" + playlists.size());

            if (playlistsListener == null)
            {
                playlistsListener = new PlaylistsListener();
            }
            // The reload follows the local insert; a non-empty answer replaces the list built
            // here.
            RhapsodyApi.getAllPlaylistsInLibrary(WAApplication.instance.currentDevice.uuid, playlistsListener, false);

        }

        @Override
        public void onFailure(Throwable t)
        {
            WAApplication.instance.showToast(RhapsodyMyPlaylistsFragment.this.getActivity(), true, resources.getString(R.string.add_failed));
        }
    }

    // "@" sections sort first and "#" sections last
    private class PlaylistComparator implements Comparator
    {
        /**
         * Comparator is raw, so both arguments are cast, and anything that is not a
         * RhapsodyPlaylist throws ClassCastException.
         */
        @Override
        public int compare(Object lhs, Object rhs)
        {
            return compareSections((RhapsodyPlaylist) lhs, (RhapsodyPlaylist) rhs);
        }

        /**
         * Orders by section string only. Equal sections give 0, "@" goes before any other section,
         * "#" goes after any other, and letters use String.compareTo. Example: "A" against "#"
         * hits rhs "#" and returns -1, while "Z" against "B" returns 24. annotateSections itself
         * only produces A to Z or "#".
         */
        public int compareSections(RhapsodyPlaylist lhs, RhapsodyPlaylist rhs)
        {
            if (lhs.getSection().equals(rhs.getSection()))
            {
                return 0;
            }
            else if (lhs.getSection().equals("@") || rhs.getSection().equals("#"))
            {
                return -1;
            }
            else if (lhs.getSection().equals("#") || rhs.getSection().equals("@"))
            {
                return 1;
            }
            else
            {
                return lhs.getSection().compareTo(rhs.getSection());
            }
        }
    }
}
