/*
 * A search-results fragment lists anchors through an AnchorAdapter. Tapping a row opens
 * XmlySearchZhuboAlbumsFragment for that anchor. The search starts as soon as the view is created.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.view.View;
import android.widget.AdapterView;

import com.galsaza.adapter.ximalaya.AnchorAdapter;
import com.galsaza.adapter.ximalaya.BaseAlbumAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.ximalaya.XmlySearchZhuboItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class XmlySearchZhuboFragment extends XmlyBaseSearchFragment<XmlySearchZhuboItem> {

    @Override
    protected BaseAlbumAdapter<XmlySearchZhuboItem> createAdapter() {
        return new AnchorAdapter(getActivity());
    }

    @Override
    protected XmlySearchPageType getPageType() {
        return XmlySearchPageType.TYPE_ZHUBO;
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<XmlySearchZhuboItem> list = searchResult.resultList;
                XmlySearchZhuboItem item = list.get(position);
                XmlySearchZhuboAlbumsFragment fragment = new XmlySearchZhuboAlbumsFragment();
                // The anchor's uid becomes the search keyword, while the nickname becomes the
                // keyword shown in the new page's title.
                fragment.setSearchKeyword(item.uid);
                fragment.setKeyword(item.nickname);
                // Adds the albums page into the vfrag container, where that page's back button
                // pops it again.
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }


    @Override
    protected void afterViewCreated() {
        super.afterViewCreated();
        startSearch();
    }

}
