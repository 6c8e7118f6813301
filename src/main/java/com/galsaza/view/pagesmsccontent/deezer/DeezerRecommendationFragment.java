/*
 * Shows a recommendation as three tabs (tracks, albums and playlists) whose pages are child
 * fragments swapped into one container. The content view is inflated once and kept: initView
 * builds the tab buttons, then bindListeners wires back, more and tab changes. On every resume the
 * recommendation's children are sorted by URL into a tracks, albums and playlists entry. The
 * tracks page is shown at once, while the albums and playlists fragments are only prepared until
 * their tab is checked. setRecommendation must be called before the fragment resumes, or no page
 * gets content.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class DeezerRecommendationFragment extends DeezerBaseFragment
{
    /**
     * Supplied through setRecommendation; while null, dispatchRecommendation returns without
     * touching any tab.
     */
    private DeezerEntry recommendation = null;

    /**
     * Children picked from the recommendation by dispatchItems and handed to the child fragments
     * on tab change; each stays null if no child of that kind arrived.
     */
    private DeezerEntry tracksItem = null;
    private DeezerEntry albumsItem = null;
    private DeezerEntry playlistsItem = null;

    /**
     * Kept between tab switches and reused, except that showTracks builds a new tracks fragment
     * whenever the tracks entry changes.
     */
    private DeezerTracksFragment tracksFragment = null;
    private AlbumsFragment albumsFragment = null;
    private PlaylistsFragment playlistsFragment = null;

    /**
     * Shared by the back and more buttons, told apart by reference comparison with the fields set
     * in initView.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if(v == backButton)
            {
                FragmentHelper.popBackStack(getActivity());
            }
            else if(v == moreButton)
            {
                DeezerMoreFragment moreFragment = new DeezerMoreFragment();
                // The more page goes into the outer vfrag frame, replacing this whole screen
                // rather than one tab page.
                replaceFragment(getActivity(), R.id.vfrag, moreFragment, true);
            }
        }
    };

    /**
     * Looked up in initView, so these are null until onCreateView has inflated the layout.
     */
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    private RadioGroup tabGroup;

    public void setRecommendation(DeezerEntry recommendation)
    {
        this.recommendation = recommendation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // contentView survives view recreation, so layout, tabs and listeners are set up only
        // once. Without this check, createTabs would add three more buttons to the same group each
        // time.
        if (contentView == null)
        {
            contentView = inflater.inflate(R.layout.frag_deezer_recommendation, null);

            // initView must run before bindListeners. createTabs checks the tracks tab before
            // the change listener is attached, so that initial check does not swap in a fragment.
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void initView()
    {
        titleView = (TextView)contentView.findViewById(R.id.vtitle);
        // Starts on the tracks title because createTabs checks the tracks tab first.
        titleView.setText(resources.getString(R.string.Tracks).toUpperCase());
        backButton = (Button)contentView.findViewById(R.id.vback);
        moreButton = (Button)contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);
        tabGroup = (RadioGroup)contentView.findViewById(R.id.rg_tab);
        createTabs();
    }

    private void createTabs()
    {
        // Returns without tabs if the layout has no rg_tab group.
        if(tabGroup == null)
        {
            return;
        }

        // One params object is shared by all three buttons, and weight 1 on each splits the
        // group's width equally.
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
        params.weight = 1;

        RadioButton tracksButton = new RadioButton(getActivity());
        // Removing the radio circle leaves the selector background to draw the tab's checked
        // state.
        tracksButton.setButtonDrawable(null);
        tracksButton.setBackgroundResource(R.drawable.select_rhapsody_tab);
        tracksButton.setChecked(false);
        tracksButton.setTextColor(resources.getColor(R.color.blue_txt_normal));
        tracksButton.setSingleLine(true);
        tracksButton.setEllipsize(TextUtils.TruncateAt.END);
        tracksButton.setGravity(Gravity.CENTER);
        // The dimension is already in pixels, so it is applied as PX to avoid a second sp scaling.
        tracksButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
        tracksButton.setText(resources.getString(R.string.Tracks));
        tracksButton.setLayoutParams(params);

        RadioButton albumsButton = new RadioButton(getActivity());
        albumsButton.setButtonDrawable(null);
        albumsButton.setBackgroundResource(R.drawable.select_rhapsody_tab);
        albumsButton.setChecked(false);
        albumsButton.setTextColor(resources.getColor(R.color.blue_txt_normal));
        albumsButton.setSingleLine(true);
        albumsButton.setEllipsize(TextUtils.TruncateAt.END);
        albumsButton.setGravity(Gravity.CENTER);
        albumsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
        albumsButton.setText(resources.getString(R.string.Albums));
        albumsButton.setLayoutParams(params);

        RadioButton playlistsButton = new RadioButton(getActivity());
        playlistsButton.setButtonDrawable(null);
        playlistsButton.setBackgroundResource(R.drawable.select_rhapsody_tab);
        playlistsButton.setChecked(false);
        playlistsButton.setTextColor(resources.getColor(R.color.blue_txt_normal));
        playlistsButton.setSingleLine(true);
        playlistsButton.setEllipsize(TextUtils.TruncateAt.END);
        playlistsButton.setGravity(Gravity.CENTER);
        playlistsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
        playlistsButton.setText(resources.getString(R.string.Playlists));
        playlistsButton.setLayoutParams(params);

        // Adding order fixes child indexes 0, 1 and 2, which the change listener maps to tracks,
        // albums and playlists. The buttons get no explicit ids, so RadioGroup gives them
        // generated ids as they are added.
        tabGroup.addView(tracksButton);
        tabGroup.addView(albumsButton);
        tabGroup.addView(playlistsButton);

        // Checked only after all three buttons are in the group, so the group records this button
        // as its checked one. This matches the Tracks title set in initView.
        tracksButton.setChecked(true);
    }

    @Override
    public void onResume()
    {
        // Runs on every resume, and showTracks skips the reload when the tracks entry has not
        // changed.
        super.onResume();
        dispatchRecommendation();
    }

    private void dispatchRecommendation()
    {
        if(recommendation == null)
        {
            return;
        }

        // An empty or missing child list leaves every tab without an entry.
        if(recommendation.children == null || recommendation.children.items == null || recommendation.children.items.size() <= 0)
        {
            return;
        }

        dispatchItems(recommendation);
    }

    private void dispatchItems(DeezerEntry recommendation)
    {
        if(recommendation == null || recommendation.children == null || recommendation.children.items == null || recommendation.children.items.size() == 0)
        {
            return;
        }

        // Each child is classified by a case-insensitive URL substring, so "x/Listen.Albums" lands
        // in albums. A child matching none is ignored, and a later child of the same kind
        // overwrites an earlier one.
        for(int i = 0; i < recommendation.children.items.size(); i ++)
        {
            DeezerEntry item = recommendation.children.items.get(i);

            if(item == null)
            {
                continue;
            }

            // Tracks is the checked tab, so its page is put on screen right away.
            if(item.url.toLowerCase().contains("listen.tracks"))
            {
                showTracks(item);

            }
            else if(item.url.toLowerCase().contains("listen.albums"))
            {
                // Albums and playlists are only prepared here; the change listener displays them
                // when their tab is checked.
                albumsItem = item;
                if(albumsFragment == null)
                {
                    albumsFragment = new AlbumsFragment();
                }
                albumsFragment.setEntry(albumsItem);
            }
            else if(item.url.toLowerCase().contains("listen.playlists"))
            {
                playlistsItem = item;
                if(playlistsFragment == null)
                {
                    playlistsFragment = new PlaylistsFragment();
                }
                playlistsFragment.setEntry(playlistsItem);
                playlistsFragment.setShowHeader(true);
            }
        }
    }

    private void showTracks(DeezerEntry entry)
    {
        if(entry == null)
        {
            return;
        }
        // An entry with the same id as the current one is already showing, so nothing is replaced.
        // The id is compared with equals, so tracksItem.id must be non-null.
        if(tracksItem != null && tracksItem.id.equals(entry.id))
        {
            return;
        }
        tracksItem = entry;

        // A new fragment is built for each new entry instead of reusing the old one.
        tracksFragment = new DeezerTracksFragment();
        tracksFragment.setEntry(tracksItem);
        replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
    }

    /**
     * Sets the enabled state on every child of the given group, here the three tab buttons.
     */
    public void setTabsEnabled(RadioGroup group, boolean enabled)
    {
        for (int i = 0; i < group.getChildCount(); i++)
        {
            View view = group.getChildAt(i);
            view.setEnabled(enabled);
        }
    }

    @Override
    public void bindListeners()
    {
        backButton.setOnClickListener(tabClickListener);
        moreButton.setOnClickListener(tabClickListener);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Briefly disable the tabs to avoid rapid switching
                setTabsEnabled(tabGroup, false);
                // The handler from the base class re-enables the tabs 500 ms after any change.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        setTabsEnabled(tabGroup, true);
                    }
                }, 500);

                // Checked ids are matched against the children by position, relying on the order
                // in createTabs.
                if(checkedId == tabGroup.getChildAt(0).getId())
                {
                    // If no tracks child arrived yet, a fresh fragment is created and given a null
                    // entry.
                    if(tracksFragment == null)
                    {
                        tracksFragment = new DeezerTracksFragment();
                    }
                    tracksFragment.setEntry(tracksItem);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container, tracksFragment, false, true);
                    titleView.setText(resources.getString(R.string.Tracks).toUpperCase());
                }
                else if(checkedId == tabGroup.getChildAt(1).getId())
                {
                    if(albumsFragment == null)
                    {
                        albumsFragment = new AlbumsFragment();
                    }
                    albumsFragment.setEntry(albumsItem);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container, albumsFragment, false, true);
                    titleView.setText(resources.getString(R.string.Albums).toUpperCase());
                }
                else if(checkedId == tabGroup.getChildAt(2).getId())
                {
                    if(playlistsFragment == null)
                    {
                        playlistsFragment = new PlaylistsFragment();
                    }
                    playlistsFragment.setEntry(playlistsItem);
                    playlistsFragment.setShowHeader(true);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_recommendation_container, playlistsFragment, false, true);
                    titleView.setText(resources.getString(R.string.Playlists).toUpperCase());
                }
            }
        });
    }

    @Override
    public void onViewsReady()
    {
        // Opaque white background behind the tab pages.
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }
}
