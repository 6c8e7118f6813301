/*
 * A search-results fragment lists one anchor's albums, opened from XmlySearchZhuboFragment with
 * the anchor's uid as search keyword and nickname as display keyword. It reuses its parent's album
 * result page and adds a title showing the keyword and a back button that pops the back stack. It
 * starts searching as soon as the view is created and reports itself as active.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchAlbumItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class XmlySearchZhuboAlbumsFragment extends XmlySearchAlbumFragment {

    protected TextView titleView;
    protected Button backButton;

    @Override
    protected XmlySearchPageType getPageType() {
        return XmlySearchPageType.TYPE_ZHUBO_ALUBMS;
    }

    @Override
    protected BaseAlbumAdapter<XmlySearchAlbumItem> createAdapter() {
        return super.createAdapter();
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ptr_list_view_basefrag;
    }

    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        startSearch();
    }

    @Override
    public void initView() {
        // The views are looked up after super.initView(). vtitle and vback must exist in
        // ptr_list_view_basefrag, or setText and bindListeners fail with NullPointerException.
        super.initView();
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView.setText(getKeyword());
    }

    @Override
    public void bindListeners() {
        // backButton is assigned in initView, which must run first or this throws
        // NullPointerException.
        super.bindListeners();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
    }
}
