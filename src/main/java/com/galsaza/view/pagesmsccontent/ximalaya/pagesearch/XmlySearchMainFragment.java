/*
 * Search screen that hosts album, track and zhubo result fragments as children in one container
 * and shows one at a time. Choosing an entry in the history popup checks the text, passes it to
 * all three children and starts a search only on the visible one. Switching tabs shows the chosen
 * child, cancels image loads on the other two and starts its search. The children report scroll
 * position through pageListener, which fades the search box in or hides it.
 */
package com.galsaza.view.pagesmsccontent.ximalaya.pagesearch;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.FileEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

public class XmlySearchMainFragment extends Fragment {

	View rootView;
	SearchHistoryPopup historyDialog;

	/**
	 * The tags tie each child to the child fragment manager, so stale copies can be found and
	 * removed and refreshCurrentTab can look up the visible child.
	 */
	final String TAG_ALBUM = "search album";
	final String TAG_TRACKS = "search tracks";
	final String TAG_ZHUBO = "search zhubos";

	Button backButton = null;
	TextView titleView = null;
	View searchBox = null;
	RadioGroup tabGroup = null;
	View searchContainer;

	XmlySearchAlbumFragment albumFragment = new XmlySearchAlbumFragment();
	XmlySearchVoiceFragment tracksFragment = new XmlySearchVoiceFragment();
	XmlySearchZhuboFragment zhuboFragment = new XmlySearchZhuboFragment();

	/**
	 * Tag of the visible child; set back to the album tab each time the views are built.
	 */
	String currentTag = TAG_ALBUM;

	public XmlySearchMainFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is reused across view recreation and detached from its old parent, for the same
		// reason as in the result fragments.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_xmly_pagesearch_main, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) parent.removeView(rootView);
		}

		initViews();
		initListeners();
		setupData();

		return rootView;
	}

	public void initViews() {
		tabGroup = (RadioGroup) rootView.findViewById(R.id.vxmly_search_tabs);

		// After view recreation the child manager may still hold children under these tags; they
		// are removed so the adds below do not duplicate them.
		Fragment f1 = getChildFragmentManager().findFragmentByTag(TAG_ALBUM);
		Fragment f2 = getChildFragmentManager().findFragmentByTag(TAG_TRACKS);
		Fragment f3 = getChildFragmentManager().findFragmentByTag(TAG_ZHUBO);

		if (f1 != null) {
			getChildFragmentManager().beginTransaction().remove(f1).commit();
		}

		if (f2 != null) {
			getChildFragmentManager().beginTransaction().remove(f2).commit();
		}

		if (f3 != null) {
			getChildFragmentManager().beginTransaction().remove(f3).commit();
		}

		currentTag = TAG_ALBUM;
		// All three children share one container. The album child is added last and is the only
		// one shown, which matches currentTag.
		getChildFragmentManager().beginTransaction().add(R.id.vxmly_searchpage_main, zhuboFragment, TAG_ZHUBO)
				.add(R.id.vxmly_searchpage_main, tracksFragment, TAG_TRACKS)
				.add(R.id.vxmly_searchpage_main, albumFragment, TAG_ALBUM).hide(zhuboFragment).hide(tracksFragment)
				.show(albumFragment).commit();

		backButton = (Button) rootView.findViewById(R.id.vback);
		searchBox = rootView.findViewById(R.id.vsearch_box);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		searchContainer = rootView.findViewById(R.id.vxmly_searchpage_main);
		historyDialog = new SearchHistoryPopup(getActivity(), "xmly_search");
		titleView.setText(R.string.Search);
		// Tabs and results stay hidden until the first search. The container is made INVISIBLE
		// rather than GONE, so it keeps its space in the layout.
		setTabsVisible(false);
		// Every child reports to the same pageListener, so whichever tab scrolls drives the one
		// search box.
		albumFragment.setScrollListener(pageListener);
		tracksFragment.setScrollListener(pageListener);
		zhuboFragment.setScrollListener(pageListener);
	}

	public void initListeners() {

		// Returning true consumes every touch on the root, so touches do not fall through to views
		// beneath this fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.vxmly_search_albums:
					currentTag = TAG_ALBUM;
					break;
				case R.id.vxmly_search_tracks:
					currentTag = TAG_TRACKS;
					break;
				case R.id.vxmly_search_zhubos:
					currentTag = TAG_ZHUBO;
					break;
				default:
					break;
				}
				// An unknown id leaves currentTag unchanged, so the current tab is simply shown
				// and searched again.
				switchTab(currentTag);
				refreshCurrentTab();
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());

			}
		});

		searchBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				historyDialog.showAnchored(v);
			}
		});

		historyDialog.setListener(new SearchHistoryPopup.HistorySelectListener() {

			@Override
			public void onItemSelected(FileEntry entry) {
				// In this class, picking a history entry is the path to a search; the tabs are
				// revealed before it runs.
				setTabsVisible(true);
				search(entry.name);
			}
		});
	}

	@Override
	public void onPause() {
		// The popup is dismissed on pause so it does not outlive the visible screen.
		if (historyDialog != null) {
			historyDialog.dismiss();
		}
		super.onPause();
	}

	private void setTabsVisible(boolean visible) {
		if (visible) {
			tabGroup.setVisibility(View.VISIBLE);
			searchContainer.setVisibility(View.VISIBLE);
		} else {
			tabGroup.setVisibility(View.GONE);
			searchContainer.setVisibility(View.INVISIBLE);
		}
	}

	void switchTab(String tag) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (tag.equals(TAG_ALBUM)) {
			transaction.show(albumFragment);
			transaction.hide(tracksFragment);
			transaction.hide(zhuboFragment);
		} else if (tag.equals(TAG_TRACKS)) {
			transaction.hide(albumFragment);
			transaction.show(tracksFragment);
			transaction.hide(zhuboFragment);
		} else if (tag.equals(TAG_ZHUBO)) {
			transaction.hide(albumFragment);
			transaction.hide(tracksFragment);
			transaction.show(zhuboFragment);
		}
		transaction.commit();
		

		// Only the shown child keeps loading covers; the hidden two release their image loaders.
		if (tag.equals(TAG_ALBUM)) {
			tracksFragment.cancelImageLoading();
			zhuboFragment.cancelImageLoading();
		} else if (tag.equals(TAG_TRACKS)) {
			albumFragment.cancelImageLoading();
			zhuboFragment.cancelImageLoading();
		} else if (tag.equals(TAG_ZHUBO)) {
			albumFragment.cancelImageLoading();
			tracksFragment.cancelImageLoading();
		}
	}

	/**
	 * Blank input, or text that fails StringUtils.isValidLength, shows a toast and stops.
	 * Otherwise the trimmed text goes to all three children, and each resets paging if the text
	 * changed. Only the visible tab starts loading; the others start when their tab is selected.
	 */
	void search(String searchKey) {
		if (searchKey == null || searchKey.trim().length() == 0) {
			WAApplication.instance.showToast(getActivity(), true,
					WAApplication.instance.getString(R.string.Please_enter_a_key));
			return;
		}

		searchKey = searchKey.trim();

		if(!StringUtils.isValidLength(searchKey)) {
			WAApplication.instance.showToast(getActivity(), true,
					WAApplication.instance.getString(R.string.The_length_of_name_is_too_long));
			return;
		}

		// start search
		albumFragment.setSearchKeyword(searchKey);
		tracksFragment.setSearchKeyword(searchKey);
		zhuboFragment.setSearchKeyword(searchKey);

		refreshCurrentTab();
	}

	private void refreshCurrentTab() {
		// The instanceof check also skips a null result when no child has that tag.
		Fragment fragment = getChildFragmentManager().findFragmentByTag(currentTag);
		if (fragment instanceof XmlyBaseSearchFragment) {
			((XmlyBaseSearchFragment<?>) fragment).startSearch();
		}
	}

	public void setupData() {

	}

	/**
	 * Makes the search box visible as a fade starts and clickable only when it ends, so taps are
	 * ignored during the fade.
	 */
	@SuppressLint("NewApi")
	Animator.AnimatorListener fadeListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator arg0) {
			searchBox.setVisibility(View.VISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animator arg0) {

		}

		@Override
		public void onAnimationEnd(Animator arg0) {
			searchBox.setClickable(true);
		}

		@Override
		public void onAnimationCancel(Animator arg0) {

		}
	};

	XmlyBaseSearchFragment.ToolbarVisibilityListener pageListener = new XmlyBaseSearchFragment.ToolbarVisibilityListener() {

		// Fades alpha to 1 linearly over 400 ms; fadeListener supplies the visibility and
		// clickability.
		@SuppressLint("NewApi")
		@Override
		public void show() {
			if (searchBox != null) {
				searchBox.animate().alpha(1f).setListener(fadeListener).setDuration(400)
						.setInterpolator(new LinearInterpolator()).start();
			}
		}

		// Hides the box at once with no animation: it becomes unclickable and GONE at alpha 0.3,
		// the value a later fade starts from.
		@SuppressLint("NewApi")
		@Override
		public void hide() {
			if (searchBox != null) {
				searchBox.setClickable(false);
				searchBox.setAlpha(0.3f);
				searchBox.setVisibility(View.GONE);
			}
		}
	};

}
