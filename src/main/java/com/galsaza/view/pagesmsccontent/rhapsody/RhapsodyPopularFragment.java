/*
 * Hosts Tracks, Albums and Artists tabs for an optional category and swaps the matching child page
 * into R.id.container when the radio selection changes. As in the list page, the view is inflated
 * once and kept in contentView2. onViewsReady installs a new Tracks child, while the tab listener
 * creates each child on its first selection and reuses that instance afterwards. setHeaderItem
 * must come before onCreateView to label the page. setAlbums must come before the Albums tab is
 * first chosen, because each value is passed on only when a child is built. The back button pops
 * the back stack and the search button opens the search page.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.RhapsodyAlbum;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

public class RhapsodyPopularFragment extends RhapsodyContentFragment
                                     {
	private TextView tagName = null;
	private RadioGroup tabGroup = null;
	private RadioButton tracksRadio = null;
	private RadioButton albumsRadio = null;
	private RadioButton artistsRadio = null;
	private RhapsodyTracksFragment tracksFragment = null;
	private ArtistTracksGridFragment albumsFragment = null;	
	private ArtistsFragment artistsFragment = null;
	private Button backButton = null;
	private TextView titleView = null;	
	private Button moreButton = null;
	
	/**
	 * When null, the tag label stays as in the layout and no child receives a category.
	 */
	private ArtistCategory headerItem = null;
	private List<RhapsodyAlbum> albums = null;
	
	public void setHeaderItem(ArtistCategory item) {
		headerItem = item;
	}
	
	/**
	 * Read only when the Albums child is first created, so a later call does not reach an existing
	 * child.
	 */
	public void setAlbums(List<RhapsodyAlbum> array) {
		albums = array;
	}
	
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
		if (contentView2 == null) {
			contentView2 = inflater.inflate(R.layout.frag_rhapsody_popular, null);
			initView();
			// Must follow initView, which assigns tabGroup and both buttons used here.
			bindListeners();
			// Installs the starting Tracks child.
			onViewsReady();
		}		
		
		return contentView2;
	}
	
	@Override
	public void initView() {
		tagName = (TextView)contentView2.findViewById(R.id.vtxt_tag_name);
		titleView = (TextView)contentView2.findViewById(R.id.vtitle);
		// Starts on Tracks to match the child installed by onViewsReady.
		titleView.setText(resources.getString(R.string.Tracks));
		backButton = (Button)contentView2.findViewById(R.id.vback);
		moreButton = (Button)contentView2.findViewById(R.id.vmore);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
		moreButton.setVisibility(View.VISIBLE);
		tabGroup = (RadioGroup) contentView2.findViewById(R.id.rg_tab);
		tracksRadio = (RadioButton) contentView2.findViewById(R.id.radio_one);
		albumsRadio = (RadioButton) contentView2.findViewById(R.id.radio_two);
		artistsRadio = (RadioButton) contentView2.findViewById(R.id.radio_three);

		tracksRadio.setText(resources.getString(R.string.Tracks));
		albumsRadio.setText(resources.getString(R.string.Albums));
		artistsRadio.setText(resources.getString(R.string.Artists));
		// Only a header item shows the tag label and fills it with the category name.
		if (headerItem != null) {
			tagName.setVisibility(View.VISIBLE);
			tagName.setText(headerItem.name);
		}
	}
	
	@Override
	public void bindListeners() {
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int id) {
				// Each branch sets the title, builds its child only if none exists yet, and swaps
				// it into the container. Returning to a tab therefore shows the same instance as
				// before.
				if (id == R.id.radio_one) {
					titleView.setText(resources.getString(R.string.Tracks));
					// The Tracks child is normally already set by onViewsReady, so this branch
					// builds a new one only if none exists.
					if (tracksFragment == null) {
						tracksFragment = new RhapsodyTracksFragment();
						if (headerItem != null) {
							tracksFragment.setCategory(headerItem);
						}
					}
					
					FragmentHelper.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
				}
				else if (id == R.id.radio_two) {
					titleView.setText(resources.getString(R.string.Albums));
					if (albumsFragment == null) {
						albumsFragment = new ArtistTracksGridFragment();
						if (headerItem != null) {
							albumsFragment.setCategory(headerItem);
						}
						// With null albums the grid child is created without an album list.
						if (albums != null) {
							albumsFragment.setAlbums(albums);
						}
					}
					
					FragmentHelper.replaceFragment(getActivity(), R.id.container, albumsFragment, false);
				}
				else if (id == R.id.radio_three) {
					titleView.setText(resources.getString(R.string.Artists));
					if (artistsFragment == null) {
						artistsFragment = new ArtistsFragment();
						if(headerItem != null){
							artistsFragment.setCategory(headerItem);
						}
					}
					
					FragmentHelper.replaceFragment(getActivity(), R.id.container, artistsFragment, false);
				}
			}
		});
		
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}
	
	@Override
	public void onViewsReady() {
		setWhiteBackground();
		
		// Creates the Tracks child unconditionally and overwrites the field. Because onViewsReady
		// runs only when the view is first inflated, this happens once per view, and the tab
		// listener reuses this instance.
		tracksFragment = new RhapsodyTracksFragment();
		if (headerItem != null) {
			tracksFragment.setCategory(headerItem);
		}
		
		FragmentHelper.replaceFragment(getActivity(), R.id.container, tracksFragment, false);
	}
	
	private void setWhiteBackground() {		
		contentView2.setBackgroundColor(Color.parseColor("#ffffff"));
	}
}
