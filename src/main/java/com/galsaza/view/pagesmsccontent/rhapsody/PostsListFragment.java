/*
 * Lists editorial posts in a pull-to-refresh list and opens a post's detail page on tap. In tag
 * mode 1 it takes the genre categories from the shared category loader, fetching them with retries
 * when the loader has none. It then builds their names, loads posts for the first category, and
 * lets the user pick another through a drop-down popup. In tag mode 2 it only shows the posts
 * passed to setPosts and hides the drop-down. Each posts request goes through a fresh
 * PostsLoadCallback kept in postsCallback, and answers reaching any older callback are dropped.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyCallbacks.DataCallback;
import com.galsaza.action.rhapsody.RhapsodyApi;
import com.galsaza.action.rhapsody.RhapsodyCategoryLoader;
import com.galsaza.adapter.rhapsody.PostListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.rhapsody.ArtistCategory;
import com.galsaza.model.rhapsody.PostInfo;
import com.galsaza.view.pagesmsccontent.inputdialog.ComboBoxPopup;

import java.util.ArrayList;
import java.util.List;

public class PostsListFragment extends RhapsodyContentFragment {
	private RelativeLayout pullDown = null;
	private TextView typeLabel = null;
	private ImageView arrow = null;
	private ComboBoxPopup categoryPopup = null;
	private RelativeLayout container = null;

	private List<ArtistCategory> categories = null;
	private List<String> categoryNames = null;

	private List<PostInfo> posts = null;
	private PostListAdapter postAdapter = null;
	/**
	 * Index into categories and categoryNames of the category last requested; loadCategory sets it
	 * before the answer arrives.
	 */
	private int selectedIndex;

	/**
	 * 1 selects category mode and 2 preset-posts mode; setTagMode ignores any other value, leaving
	 * the default 1.
	 */
	private int tagMode = 1;

	public void setPosts(List<PostInfo> posts) {
		this.posts = posts;
	}

	public void setTagMode(int mode) {
		if (mode == 1 || mode == 2)
			this.tagMode = mode;
		else
			return;
	}

	/**
	 * receive and hold the list of all available categories
	 */
	private DataCallback<ArtistCategory> categoriesCallback = new DataCallback<ArtistCategory>() {
		private int failures = 0;

		@Override
		public void onSuccess(List<ArtistCategory> results) {
			// The results become the category list. initCategories then builds the names and
			// loads the first category, but only if the names are not built yet.
			categories = results;
			initCategories();
		}

		@Override
		public void onFailure(Throwable ex) {
			// The first three failures each ask the loader again and the fourth shows the empty
			// view. Example: failures goes 1, 2 and 3 with a retry each time, then stops at 4.
			if (++failures <= 3) {
				RhapsodyCategoryLoader.getInstance().loadCategories(this);
				return;
			}
			showEmptyView(contentView, true, resources
					.getString(R.string.no_posts_are_available_for_this_genre));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_rhapsody_all_posts,
					null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		pullListView = (PTRListView) contentView.findViewById(R.id.vlist);

		pullDown = (RelativeLayout) contentView.findViewById(R.id.pull_down);
		typeLabel = (TextView) contentView.findViewById(R.id.type);
		arrow = (ImageView) contentView.findViewById(R.id.iv_arrow);
		container = (RelativeLayout) contentView.findViewById(R.id.container);

		postAdapter = new PostListAdapter(this);
		pullListView.setAdapter(postAdapter);

		pullListView.getRefreshableView().setDivider(
				new ColorDrawable(resources.getColor(R.color.transparent)));
		pullListView.getRefreshableView().setDividerHeight(4);
	}

	private View.OnClickListener pullDownClick = new View.OnClickListener() {

		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public void onClick(View v) {
			// Popup geometry: l is the drop-down's left edge within its parent, t the screen y
			// just below it, and h five sixths of the container height, e.g. 600 px gives 500.
			// These values reach the popup only when it is first created.
			int l = pullDown.getLeft();
			int h = container.getHeight() * 5 / 6;
			int[] locations = new int[2];
			pullDown.getLocationOnScreen(locations);
			int t = locations[1] + pullDown.getHeight();

			DebugLog.logVerbose(
					"RHAPSODY",
					"width: " + WAApplication.instance.getResources().getDisplayMetrics().widthPixels
							+ "         height: "
							+ WAApplication.instance.getResources().getDisplayMetrics().heightPixels);
			DebugLog.logVerbose("RHAPSODY", "topMargin:" + t
					+ "  leftMargin:" + l + "    height:" + h);

			if (v == pullDown) {
				if (categoryPopup == null) {
					categoryPopup = new ComboBoxPopup(getActivity(), t, l, h);
					categoryPopup
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									pullDown.setBackgroundResource(R.drawable.icon_libg_f);
									animateArrow(false);
								}
							});

					categoryPopup.setItems(categoryNames);
					categoryPopup.setSelectedIndex(0);
					categoryPopup
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// positions are offset by one header row
									int pos = position - 1;
									DebugLog.logVerbose(
											"RHAPSODY", "pos:" + pos
													+ "   allTag size:"
													+ categories.size());
									// Taps on the header row or past the list are ignored.
									// Example: position 1 maps to category 0.
									if (pos >= 0 && pos < categories.size()) {
										loadCategory(pos);
										categoryPopup.setSelectedIndex(pos);
										categoryPopup.dismiss();
									}
								}
							});
				}

				// The same click toggles the popup: it opens when hidden and closes when showing,
				// and the dismiss listener then resets the background and the arrow.
				if (!categoryPopup.isShowing()) {
					categoryPopup.setItems(categoryNames);
					categoryPopup.setSelectedIndex(selectedIndex);
					categoryPopup.showAtLocation(contentView, Gravity.NO_GRAVITY, 0,
							0);
					pullDown.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
					animateArrow(true);
				} else {
					categoryPopup.dismiss();
				}
			}
		}
	};

	@Override
	public void bindListeners() {
		pullDown.setOnClickListener(pullDownClick);

		pullListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// positions are offset by one header row
						int pos = position - 1;
						// Example: the first post row has position 1 and maps to posts.get(0), the
						// list last handed to the adapter.
						if (pos < 0 || pos >= posts.size())
							return;

						ItemDetailFragment f = new ItemDetailFragment();
						f.setPostInfo(posts.get(pos));
						replaceFragment(getActivity(), R.id.vfrag, f, true);
					}
				});
	}

	PostsLoadCallback postsCallback = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (tagMode == 1) {
			// Categories the shared loader already holds are used directly; otherwise they are
			// fetched and categoriesCallback carries on the setup.
			categories = RhapsodyCategoryLoader.getInstance().getCategories();

			if (categories == null || categories.size() == 0) {
				RhapsodyCategoryLoader.getInstance().loadCategories(
						categoriesCallback);
			} else
				initCategories();
		} else if (tagMode == 2) {
			pullDown.setVisibility(View.GONE);
			if (posts != null && posts.size() > 0) {
				postAdapter.setPosts(posts);
				showEmptyView(contentView, false, null);
			} else {
				String info = resources
						.getString(R.string.no_posts_are_available_for_this_genre);
				showEmptyView(contentView, true, info);
			}
		}
	}

	private void initCategories() {
		// Names are built only once, so a later run with names present neither rebuilds them nor
		// reloads category 0, and the current selection stays.
		if (categoryNames == null || categoryNames.size() == 0) {
			categoryNames = toCategoryNames(categories);
			// A null or empty category list ends setup with the empty message and no posts
			// request.
			if (categoryNames == null || categoryNames.size() == 0) {
				showEmptyView(contentView, true, resources
						.getString(R.string.no_posts_are_available_for_this_genre));
				return;
			}
			// The label shows the first name right away; the posts answer sets it again from
			// selectedIndex.
			typeLabel.setText(categoryNames.get(0));
			loadCategory(0);
		}
	}

	/**
	 * Returns null for a null list, otherwise one name per category in the same order, so name
	 * indices match category indices.
	 */
	private List<String> toCategoryNames(List<ArtistCategory> list) {
		if (list == null)
			return null;

		List<String> result = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
			result.add(list.get(i).name);
		return result;
	}

	/**
	 * dismiss popup windows before destroying the fragment
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (categoryPopup != null) {
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
				categoryPopup = null;
			}
		}
	}

	/**
	 * Opening turns the arrow from 0 to 180 degrees and closing from 180 to 360, which looks the
	 * same as 0, so each open and close pair ends at the start orientation; setFillAfter keeps the
	 * end angle after the 100 ms run.
	 */
	private void animateArrow(boolean up) {
		Animation anim = null;
		if (up)
			anim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		else
			anim = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(100);
		anim.setFillAfter(true);
		arrow.startAnimation(anim);
	}

	/**
	 * loads posts for the specific selected category.
	 * 
	 * @param position
	 *            the index of the item in the categories list
	 */
	private void loadCategory(int position) {
		selectedIndex = position;
		ArtistCategory category = categories.get(position);
		// A category with no items sends no request, and the list keeps what it showed.
		if (category.items != null && category.items.size() > 0) {
			showLoading(resources.getString(R.string.loading), true, 5000);
			// Each request gets its own callback; only the latest one's answer is used.
			postsCallback = new PostsLoadCallback();
			// Only the id of the category's first item is sent as the genre, asking for up to 50
			// posts.
			RhapsodyApi.getEditorialPostsByGenre(category.items.get(0).id, 50,
					postsCallback);
		}
	}

	class PostsLoadCallback implements DataCallback<PostInfo> {

		int failures = 0;

		@Override
		public void onSuccess(List<PostInfo> result) {
			// Example: picking A and then B before A answers makes postsCallback B's callback, so
			// A's late answer returns here and B's answer is the one shown.
			if (this != postsCallback)
				return;
			posts = result;
			postAdapter.setPosts(posts);
			typeLabel.setText(categoryNames.get(selectedIndex));
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (posts == null || posts.size() == 0) {
				String info = resources
						.getString(R.string.no_posts_are_available_for_this_genre);
				showEmptyView(contentView, true, info);
			} else
				showEmptyView(contentView, false, null);
		}

		@Override
		public void onFailure(Throwable ex) {
			failures++;
			if (this != postsCallback)
				return;
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The list is cleared with an empty list rather than null, so the click handler's
			// posts.size() check keeps working.
			posts = new ArrayList<PostInfo>();
			postAdapter.setPosts(posts);
			typeLabel.setText(categoryNames.get(selectedIndex));
			showEmptyView(contentView, true, resources
					.getString(R.string.no_posts_are_available_for_this_genre));

			if (failures >= 3)
				return;
		}
	}

	@Override
	public void onViewsReady() {

	}
}
