/*
 * Shows a list of posts, supplied through setItems, in a pull-to-refresh list under a header with
 * back and search buttons. The view is inflated once and kept in contentView2: initView finds the
 * widgets and attaches an empty adapter, bindListeners wires the clicks, and onViewsReady paints
 * the page white. Posts reach the adapter only in onActivityCreated, so setItems must be called
 * before then for them to show. Tapping a row opens a detail page for that post, and the search
 * button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.adapter.rhapsody.PostListAdapter;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class RhapsodyListFragment extends RhapsodyContentFragment {
	
	PostListAdapter adapter;

	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;

	/**
	 * Stays null until setItems is called, so the row click handler and onActivityCreated both
	 * check for null or empty before using it.
	 */
	private List<PostInfo> items = null;

	/**
	 * Keeps the reference only and does not touch the adapter, so a list set after
	 * onActivityCreated is not displayed.
	 */
	public void setItems(List<PostInfo> array) {
		items = array;
	}

	/**
	 * One listener serves both header buttons and tells them apart by identity against the fields
	 * assigned in initView.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			}else if(v == moreButton){
				RhapsodySearchFragment searchFrag = new RhapsodySearchFragment();
				replaceFragment(getActivity(), R.id.vfrag, searchFrag, true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		// Building the view only when none exists means a second onCreateView returns the same
		// view without inflating again or binding listeners twice.
		if (contentView2 == null) {
			contentView2 = inflater.inflate(R.layout.frag_rhapsody_listview, null);
			initView();
			// Must follow initView, which assigns pullListView and the buttons.
			bindListeners();
			onViewsReady();
		}		
		
		return contentView2;
	}

	@Override
	public void initView() {
		View header = contentView2.findViewById(R.id.vheader);
		header.setVisibility(View.VISIBLE);
		
		backButton = (Button)contentView2.findViewById(R.id.vback);
		titleView = (TextView)contentView2.findViewById(R.id.vtitle);
		moreButton = (Button)contentView2.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
		titleView.setText(resources.getString(R.string.related_posts));
		
		
		pullListView = (PTRListView) contentView2.findViewById(R.id.vlist);
		adapter = new PostListAdapter(this);
		pullListView.setAdapter(adapter);
		// A transparent divider with zero height removes any visible gap between rows.
		pullListView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.transparent)));
		pullListView.getRefreshableView().setDividerHeight(0);
	}

	@Override
	public void bindListeners() {
		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener () {
			@Override
			public void onItemClick(AdapterView<?> p, View v, int idx, long arg3) {
				if (items == null || items.size() == 0)
					return;
				
				// list positions are offset by one header row
				int adjIdx = idx - 1;
				// With 3 items, position 1 gives item 0 and position 3 gives item 2, while
				// position 0 (the header) gives -1 and position 4 gives 3, and both are ignored.
				if (adjIdx >= 0 && adjIdx < items.size()) {
					ItemDetailFragment itemDetailFrag = new ItemDetailFragment();
					itemDetailFrag.setPostInfo(items.get(adjIdx));
					replaceFragment(getActivity(), R.id.vfrag, itemDetailFrag, true);
				}
			}
		});
		
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}

	@Override
	public void onViewsReady() {
		super.onViewsReady();
		
		setWhiteBackground();
	}

	private void setWhiteBackground() {		
		contentView2.setBackgroundColor(Color.parseColor("#ffffff"));
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// A null or empty list leaves the adapter with no posts.
		if (items != null && items.size() > 0) {
			adapter.setPosts(items);
		}
	}
}
