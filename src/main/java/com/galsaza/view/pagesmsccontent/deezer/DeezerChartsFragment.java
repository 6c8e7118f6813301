/*
 * Shows Deezer chart lists under a header with four tabs: tracks, albums, artists and playlists. A
 * root entry given through setContent is split on each resume by distributeCharts, which matches
 * each child entry's type to a category and hands it to that category's fragment. The tracks chart
 * is shown in the charts container at once, while the other three are only stored until their tab
 * is checked. initView builds the tabs before bindListeners attaches the change listener, and each
 * tab switch swaps the container's fragment and the title text.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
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

/**
 * Deezer's charts fragment
 */
public class DeezerChartsFragment extends DeezerBaseFragment
{
    /**
     * Chart entries per category, kept after distributeCharts so a later tab switch can pass the
     * same entry again. Each stays null until a chart of that type arrives, and a tab switch
     * before then passes null on.
     */
    private DeezerEntry tracksEntry;
    private DeezerEntry albumsEntry;
    private DeezerEntry artistsEntry;
    private DeezerEntry playlistsEntry;

    /**
     * Child fragments are created on first need and reused across tab switches. tracksFragment is
     * the exception: showTracks replaces it with a new instance whenever the tracks chart url
     * changes.
     */
    private DeezerTracksFragment tracksFragment;
    private AlbumsFragment albumsFragment;
    private DeezerArtistsFragment artistsFragment;
    private PlaylistsFragment playlistsFragment;

    // charts根Entry - content.data保存各分类charts的Entry
    private DeezerEntry content = null;

    // header左侧返回按钮
    private Button backButton;
    // header右侧更多按钮
    private Button moreButton;
    // 中间按钮tab
    private RadioGroup tabGroup;
    // header中间标题显示的view
    private TextView titleView;

    public DeezerChartsFragment()
    {
        content = null;
        tracksEntry = null;
        albumsEntry = null;
        artistsEntry = null;
        playlistsEntry = null;
        tracksFragment = null;
        albumsFragment = null;
        artistsFragment = null;
        playlistsFragment = null;
        // The field's null initializer further down runs before this constructor body, so this
        // assignment is the value bindListeners later attaches to both header buttons.
        buttonClickListener = new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Buttons are compared by identity. Both are looked up in initView, which runs
                // before bindListeners attaches this listener, so neither is null here.
                if (v == backButton)
                {
                    FragmentHelper.popBackStack(getActivity());
                } else
                    if (v == moreButton)
                    {
                        DeezerMoreFragment deezermorefragment = new DeezerMoreFragment();
                        replaceFragment(getActivity(), R.id.vfrag, deezermorefragment, true);
                    }
            }
        }
        ;
    }

    /******************************************************************************
     / func name：setContent(DeezerEntry content)
     / description: 设置charts根Entry
     /  \param entry
     / return: void
     /******************************************************************************/
    public void setContent(DeezerEntry deezerentry)
    {
        // Only stored here. The charts are distributed on the next onResume, so content set after
        // a resume shows nothing until the fragment resumes again.
        content = deezerentry;
    }

    private View.OnClickListener buttonClickListener = null;

    /******************************************************************************
     / func name：onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
     / description: 创建界面
     /  \param inflater
     / \param container
     / \param savedInstanceState
     / return: android.view.View
     /******************************************************************************/
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The inflated view is cached and reused when the view is created again, so initView does
        // not run twice and the tab group never gets a second set of four buttons.
        if (contentView == null)
        {
            contentView = layoutinflater.inflate(R.layout.frag_deezer_charts, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    /******************************************************************************
     / func name：initView()
     / description: 初始化header和tab view
     / return: void
     /******************************************************************************/
    public void initView()
    {
        // The title starts as top tracks to match the first tab, which addTabs checks during
        // setup.
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        titleView.setText(resources.getString(R.string.top_tracks).toUpperCase());
        backButton = (Button) contentView.findViewById(R.id.vback);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
        moreButton.setVisibility(View.VISIBLE);

        tabGroup = (RadioGroup) contentView.findViewById(R.id.rg_tab);
        // The tabs must be added before bindListeners attaches the change listener. Checking the
        // first tab inside addTabs therefore does not fire the listener; the tracks list is shown
        // by showTracks instead.
        addTabs();
    }

    /******************************************************************************
       / func name：onResume()
       / description: 显示content中存储的charts数据
       / return: void
       *******************************************************************************/
    public void onResume()
    {
        super.onResume();
        // Runs on every resume. showTracks ignores a tracks chart whose url equals the one already
        // shown, so resuming does not replace the tracks fragment again, while the other three
        // categories are reassigned each time.
        populateCharts();
    }

    /******************************************************************************
     / func name：populateCharts()
     / description: 根据content中存储的Entry显示其中存储的charts数据
     / return: void
     /******************************************************************************/
    private void populateCharts()
    {
        if (content == null)
            return;
        // A missing or empty child list leaves every stored entry and fragment as it was.
        if (content.data != null && content.data.list != null && content.data.list.size() > 0)
        {
            distributeCharts(content);
        }
    }

    /******************************************************************************
     / func name：distributeCharts(DeezerEntry entry)
     / description: 0.判空
     			1. 依次从entry.data.list中获取entry charts数据
     			2. 根据每个charts数据的type将其分类
     			3. 每个分类里面是相应的Fragment
     / return: void
     /******************************************************************************/
    private void distributeCharts(DeezerEntry deezerentry)
    {
        label0:
        {
            DeezerEntry chart;
            if (deezerentry == null
                    || deezerentry.data == null
                    || deezerentry.data.list == null
                    || deezerentry.data.list.size() == 0)
                break label0;
            // Walks the list by index; break label0 leaves the whole block once the index passes
            // the end, so this is a plain loop over every child.
            int i = 0;
            do
            {
                if (i >= deezerentry.data.list.size())
                    break label0;
                chart = (DeezerEntry) deezerentry.data.list.get(i);
                // Null children are skipped. Types are matched case-insensitively by substring, so
                // a type of "Charts.Tracks" takes the first branch. Types matching none of the
                // four are ignored, and when two children share a category the later one wins.
                if (chart != null)
                {
                    if (chart.type.toLowerCase().contains("charts.tracks"))
                    {
                        // Only the tracks chart is put on screen here, since the tracks tab is the
                        // one checked at start.
                        showTracks(chart);
                    } else
                        if (chart.type.toLowerCase().contains("charts.albums"))
                        {
                            albumsEntry = chart;
                            // The albums, artists and playlists fragments are only configured in
                            // this loop; none is shown until its tab is checked.
                            if (albumsFragment == null)
                            {
                                albumsFragment = new AlbumsFragment();
                            }
                            albumsFragment.setEntry(albumsEntry);
                        } else
                            if (chart.type.toLowerCase().contains("charts.artists"))
                            {
                                artistsEntry = chart;
                                if (artistsFragment == null)
                                {
                                    artistsFragment = new DeezerArtistsFragment();
                                }
                                // setContent on the artists fragment ignores null and keeps its
                                // current entry when the urls match, so an unchanged chart does
                                // not reset it.
                                artistsFragment.setContent(artistsEntry);
                            } else
                                if (chart.type.toLowerCase().contains("charts.playlists"))
                                {
                                    playlistsEntry = chart;
                                    if (playlistsFragment == null)
                                    {
                                        playlistsFragment = new PlaylistsFragment();
                                    }
                                    playlistsFragment.setEntry(playlistsEntry);
                                    // Charts mode is set both here and on a tab switch, so the
                                    // flag holds no matter which path configures the fragment
                                    // first.
                                    playlistsFragment.setChartsMode(true);
                                }
                }
                i++;
            } while (true);
        }
    }

    /******************************************************************************
     / func name：showTracks(DeezerEntry entry)
     / description: 0.判空 1.判断content重复 2.设置新的content并显示
     / return: void
     /  \param entry 不能为空
     /******************************************************************************/
    private void showTracks(DeezerEntry deezerentry)
    {
        if (deezerentry == null)
        {
            return;
        } else if (tracksEntry != null && tracksEntry.url.equals(deezerentry.url))
        {
            // A matching url means the same chart, so the shown tracks fragment is left in place
            // instead of being rebuilt on every resume.
            return;
        } else
        {
            tracksEntry = deezerentry;
            // A new fragment is made for each new tracks url rather than reusing the existing one,
            // and it is shown in the charts container right away.
            tracksFragment = new DeezerTracksFragment();
            tracksFragment.setEntry(tracksEntry);
            replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
            return;
        }
    }

    /******************************************************************************
     / func name：setTabsEnabled(RadioGroup tabGroup, boolean enabled)
     / description: Set group tab button enable
     / param: tabGroup
     / param: enabled
     / return: void
     /******************************************************************************/
    public void setTabsEnabled(RadioGroup tabGroup, boolean enabled)
    {
        // Enables or disables every direct child of the group; after addTabs these are exactly the
        // four tab buttons.
        for (int i = 0; i < tabGroup.getChildCount(); i++)
        {
            tabGroup.getChildAt(i).setEnabled(enabled);
        }

    }

    /******************************************************************************
     / func name：bindListeners()
     / description: 设置header按钮点击监听和tab切换监听
     / return: void
     /******************************************************************************/
    public void bindListeners()
    {
        // Requires initView to have run first, since backButton, moreButton and tabGroup are null
        // until it looks them up.
        backButton.setOnClickListener(buttonClickListener);
        moreButton.setOnClickListener(buttonClickListener);
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {

            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // 切换后500ms内禁止再次切换
                setTabsEnabled(tabGroup, false);
                // All tabs are disabled at once and re-enabled 500 ms later through handler, so
                // another switch cannot start within that window.
                handler.postDelayed(new Runnable()
                {

                    public void run()
                    {
                        setTabsEnabled(tabGroup, true);
                    }

                }, 500L);

                // The checked id is compared with the child at each position, so the order in
                // which addTabs adds the buttons decides the category: 0 tracks, 1 albums, 2
                // artists, 3 playlists.
                if (checkedId == tabGroup.getChildAt(0).getId())
                {
                    if (tracksFragment == null)
                        tracksFragment = new DeezerTracksFragment();
                    // tracksEntry may still be null if no tracks chart has been distributed yet;
                    // it is passed on as it is.
                    tracksFragment.setEntry(tracksEntry);
                    replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, tracksFragment, false, true);
                    titleView.setText(resources.getString(R.string.top_tracks).toUpperCase());

                } else
                    if (checkedId == tabGroup.getChildAt(1).getId())
                    {
                        if (albumsFragment == null)
                        {
                            albumsFragment = new AlbumsFragment();
                        }
                        albumsFragment.setEntry(albumsEntry);
                        replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, albumsFragment, false, true);
                        titleView.setText(resources.getString(R.string.top_albums).toUpperCase());
                    } else
                        if (checkedId == tabGroup.getChildAt(2).getId())
                        {
                            // Reusing one artists fragment means its cached content view and
                            // adapter data remain when the user switches away and back.
                            if (artistsFragment == null)
                            {
                                artistsFragment = new DeezerArtistsFragment();
                            }
                            artistsFragment.setContent(artistsEntry);
                            replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, artistsFragment, false, true);
                            titleView.setText(resources.getString(R.string.top_artists).toUpperCase());
                        } else
                            if (checkedId == tabGroup.getChildAt(3).getId())
                            {
                                if (playlistsFragment == null)
                                {
                                    playlistsFragment = new PlaylistsFragment();
                                }
                                playlistsFragment.setEntry(playlistsEntry);
                                playlistsFragment.setChartsMode(true);
                                replaceFragmentWithFade(getActivity(), R.id.deezer_charts_container, playlistsFragment, false, true);
                                titleView.setText(resources.getString(R.string.top_playlists).toUpperCase());
                            }
            }

        });
    }

    /******************************************************************************
     / func name：onViewsReady()
     / description: 设置contentview背景色
     / return: void
     /******************************************************************************/
    public void onViewsReady()
    {
        // Opaque white background behind the header and the chart container.
        contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
    }

    /******************************************************************************
     / func name：addTabs()
     / description: 创建Tracks/Albums/Artists/Playlists四个tab并选中第一个
     / return: void
     /******************************************************************************/
    private void addTabs() {
        // When the group is missing, no tabs are built and nothing is checked.
        if(tabGroup == null) {
        } else{
            RadioButton tracksTab;
            RadioButton albumsTab;
            RadioButton artistsTab;
            // A weight of 1 on every button splits the group evenly into four.
            // This one LayoutParams object is shared by all four buttons.
            RadioGroup.LayoutParams layoutparams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.MATCH_PARENT);
            layoutparams.weight = 1.0F;
            // A null button drawable removes the radio indicator, so the tab's look comes only
            // from its background resource and text.
            tracksTab = new RadioButton(getActivity());
            tracksTab.setButtonDrawable(null);
            tracksTab.setBackgroundResource(R.drawable.select_rhapsody_tab);
            tracksTab.setChecked(false);
            tracksTab.setTextColor(resources.getColor(R.color.blue_txt_normal));
            tracksTab.setSingleLine(true);
            tracksTab.setEllipsize(android.text.TextUtils.TruncateAt.END);
            tracksTab.setGravity(Gravity.CENTER);
            // The pixel unit matches getDimensionPixelSize, which returns pixels, so the size is
            // not scaled a second time.
            tracksTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
            tracksTab.setText(resources.getString(R.string.Tracks));
            tracksTab.setLayoutParams(layoutparams);
            albumsTab = new RadioButton(getActivity());
            albumsTab.setButtonDrawable(null);
            albumsTab.setBackgroundResource(R.drawable.select_rhapsody_tab);
            albumsTab.setChecked(false);
            albumsTab.setTextColor(resources.getColor(R.color.blue_txt_normal));
            albumsTab.setSingleLine(true);
            albumsTab.setEllipsize(android.text.TextUtils.TruncateAt.END);
            albumsTab.setGravity(Gravity.CENTER);
            albumsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
            albumsTab.setText(resources.getString(R.string.Albums));
            albumsTab.setLayoutParams(layoutparams);
            artistsTab = new RadioButton(getActivity());
            artistsTab.setButtonDrawable(null);
            artistsTab.setBackgroundResource(R.drawable.select_rhapsody_tab);
            artistsTab.setChecked(false);
            artistsTab.setTextColor(resources.getColor(R.color.blue_txt_normal));
            artistsTab.setSingleLine(true);
            artistsTab.setEllipsize(android.text.TextUtils.TruncateAt.END);
            artistsTab.setGravity(Gravity.CENTER);
            artistsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
            artistsTab.setText(resources.getString(R.string.Artists));
            artistsTab.setLayoutParams(layoutparams);
            RadioButton playlistsTab = new RadioButton(getActivity());
            playlistsTab.setButtonDrawable(null);
            playlistsTab.setBackgroundResource(R.drawable.select_rhapsody_tab);
            playlistsTab.setChecked(false);
            playlistsTab.setTextColor(resources.getColor(R.color.blue_txt_normal));
            playlistsTab.setSingleLine(true);
            playlistsTab.setEllipsize(android.text.TextUtils.TruncateAt.END);
            playlistsTab.setGravity(Gravity.CENTER);
            playlistsTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.ts_16sp));
            playlistsTab.setText(resources.getString(R.string.Playlists));
            playlistsTab.setLayoutParams(layoutparams);
            // The order of these calls fixes the children at positions 0 to 3, which the tab
            // listener in bindListeners relies on to pick a category.
            tabGroup.addView(tracksTab);
            tabGroup.addView(albumsTab);
            tabGroup.addView(artistsTab);
            tabGroup.addView(playlistsTab);
            // Checked after all four buttons are added and before bindListeners attaches the
            // listener, so this initial selection triggers no tab switch.
            tracksTab.setChecked(true);
        }
    }
}
