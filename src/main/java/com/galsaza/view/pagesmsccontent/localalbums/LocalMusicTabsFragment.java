/*
 * Hosts three local-library pages (music, artists, albums) in a ViewPager below a title bar, using
 * a radio group as the tab strip. The view is built once, and setupViewPager fills TabAdapter with
 * one fragment per page. The radio group and the pager keep each other in step: checking a button
 * moves the pager to that index, and selecting a page checks the matching button. The back button
 * hides the keyboard, clears the LocalMusicLoader caches and goes back.
 */
package com.galsaza.view.pagesmsccontent.localalbums;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.ContentFragment;
import com.galsaza.view.pagesmsccontent.localmusic.LocalMusicLoader;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicTabsFragment extends ContentFragment {
	// 组件
	private Button backButton = null;
	private TextView titleView = null;
	private RadioGroup radioGroup = null;
	private RadioButton radioOne = null;
	private RadioButton radioTwo = null;
	private RadioButton radioThree = null;
	private ViewPager viewPager;

	// 变量
	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.frag_local_music_tab, null);
			initView();
			bindListeners();
			onViewsReady();
		}

		return rootView;
	}

	/**
	 * The title is the Phone string upper-cased. The pager is optional in the layout: without it
	 * no pages are created, and the listeners skip it.
	 */
	@Override
	public void initView() {
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		titleView.setText(WAApplication.instance.getResources()
				.getString(R.string.Phone).toUpperCase());

		radioGroup = (RadioGroup) rootView.findViewById(R.id.radiogroup);
		radioOne = (RadioButton) rootView.findViewById(R.id.radio_one);
		radioTwo = (RadioButton) rootView.findViewById(R.id.radio_two);
		radioThree = (RadioButton) rootView.findViewById(R.id.radio_three);
		radioOne.setBackgroundResource(R.drawable.select_tabbar_mymusic_radio_one);
		radioTwo.setBackgroundResource(R.drawable.select_tabbar_mymusic_radio_two);
		radioThree.setBackgroundResource(R.drawable.select_tabbar_mymusic_radio_three);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        if(viewPager != null){
    		setupViewPager(viewPager);
    		viewPager.setOffscreenPageLimit(3); // 防止被销毁
    		viewPager.setCurrentItem(0);
        }
		
	}
	
	/**
	 * Hides the keyboard for the whole window. Unlike the music page, it clears no field's focus.
	 */
	protected void hideSoftInput() {
		if(getActivity() == null) return;
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null & imm.isActive()) {
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftInput();
				// Requests a garbage collection, then clears the LocalMusicLoader caches, and only
				// then calls goBack.
				System.gc();
				LocalMusicLoader.clearCaches();
				goBack();
			}

		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An unknown id falls to default and leaves index 0, so the pager shows the first
				// page.
				int index = 0;
				switch (checkedId) {
				case R.id.radio_one:
					index = 0;
					break;
				case R.id.radio_two:
					index = 1;
					break;
				case R.id.radio_three:
					index = 2;
					break;
				default:
					break;
				}
                if(viewPager != null)
				    viewPager.setCurrentItem(index);
			}
		});
        if(viewPager != null){
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Maps page positions back to buttons in the same order as the checked-change
					// listener. Any position outside 0 to 2 checks radio_one.
					if(radioGroup != null){
						int id = R.id.radio_one;
						switch (position) {
						case 0:
							id = R.id.radio_one;
							break;
		
						case 1:
							id = R.id.radio_two;
							break;
		
						case 2:
							id = R.id.radio_three;
							break;
							
						default:
							break;
						}
						radioGroup.check(id);
					}
				}
		
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}
		
				@Override
				public void onPageScrollStateChanged(int state) {
				}
			});
        }
	}

	/**
	 * The order of addFragment calls fixes the index mapping that both listeners rely on: 0 music,
	 * 1 artists, 2 albums. Using the child fragment manager attaches the pages to this fragment.
	 */
	private void setupViewPager(ViewPager viewPager) {
		TabAdapter adapter = new TabAdapter(getChildFragmentManager());
		adapter.addFragment(new LocalMusicFragment(), "music");
		adapter.addFragment(new LocalArtistsFragment(), "artists");
		adapter.addFragment(new LocalAlbumsFragment(), "albums");
		viewPager.setAdapter(adapter);
	}

	/**
	 * Pager adapter over a fixed list of fragments that is built up front. getItem returns null
	 * for an index past the list, while getPageTitle has no such check.
	 */
	static class TabAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();
		private final List<String> titles = new ArrayList<String>();

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment, String title) {
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public Fragment getItem(int position) {
			if(fragments.size() > position){
				return fragments.get(position);
			}
			return null;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles.get(position);
		}
		
	    /**
	     * Overridden without calling super, so the base class restores no saved fragment state.
	     */
	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    }
	}

	@Override
	public void onViewsReady() {

	}
}
