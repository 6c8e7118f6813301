/*
 * A search-results fragment lists an album's tracks, reusing the track result page of
 * XmlySearchVoiceFragment with an album track adapter. It adds a title bar showing the keyword and
 * a back button that pops the fragment back stack. It starts its search as soon as the view is
 * created and reports itself as inactive.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.adapter.ximalaya.AlbumTrackAdapter;
import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchTrackItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class XmlySearchAlbumTracksFragment extends XmlySearchVoiceFragment {

    protected TextView titleView;
    protected Button backButton;

    @Override
    protected XmlySearchPageType getPageType() {
        return XmlySearchPageType.TYPE_ALBUM_TRACKS;
    }

    @Override
    protected BaseAlbumAdapter<XmlySearchTrackItem> createAdapter() {
        // The fragment registers itself as the adapter's listener, so track option taps reach
        // onTrackClick in the parent class.
        AlbumTrackAdapter adapter = new AlbumTrackAdapter(getActivity());
        adapter.setListener(this);
        return adapter;
    }


    @Override
    public void initView() {
        // Both views are looked up after super.initView(). They must exist in
        // ptr_list_view_basefrag, or setText below throws.
        super.initView();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView.setText(getKeyword());
    }

    @Override
    public void bindListeners() {
        // backButton is assigned in initView, so initView must run before this or the call
        // throws NullPointerException.
        super.bindListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ptr_list_view_basefrag;
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        // The search starts automatically once the base view setup is done, with no user input
        // needed on this page.
        startSearch();
    }

}
