/*
 * Shows "perfect for" activity categories in a two-column grid and opens a detail page for a
 * tapped category. The items are requested in onActivityCreated when none are held. ItemsCallback
 * then fills the adapter or shows the empty view. A load error raises a toast only while
 * IHeartMainFragment.selectedTab is 2.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioApi.ListCallback;
import com.galsaza.adapter.iheartradio.BasePerfectForAdapter.ItemClickListener;
import com.galsaza.adapter.iheartradio.PerfectForAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.view.pagesmsccontent.newiheartradio.IHeartMainFragment;

import java.util.List;

public class PerfectForFragment extends BaseIHeartRadioFragment {
	PTRGridView gridView = null;
	private PerfectForAdapter perfectForAdapter = null;
	private List<Activity2> perfectForItems = null;
	PerfectForFragment.ItemsCallback itemsCallback = null;
	private RecyclerView recyclerView;

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated and wired only while contentView is null; later calls return the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_niheartradio_perfectfor, null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#initView()
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void initView() {

		// resources is set here, and loadItems uses it later in onActivityCreated.
		resources = WAApplication.instance.getResources();
		recyclerView = contentView.findViewById(R.id.vlist);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		perfectForAdapter = new PerfectForAdapter(this);
		recyclerView.setAdapter(perfectForAdapter);
		// Even positions (the left column) get width_20 on the outer left and width_10 inside; odd
		// positions get the mirror. The gap between columns is therefore width_10 twice. For
		// example, position 4 is in the left column and position 5 in the right.
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				if (parent.getChildPosition(view) % 2 == 0) {
					outRect.left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20);
					outRect.right = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);

				} else {
					outRect.left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
					outRect.right = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20);
				}
			}
		});

	}

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#bindListeners()
	 */
	@Override
	public void bindListeners() {
		// A tapped category is handed to a new IHeartRadioDetailFragment, which replaces this page
		// in R.id.vfrag.
		perfectForAdapter.setItemClickListener(new ItemClickListener<Activity2>() {
			@Override
			public void onItemClick(Activity2 item) {
				IHeartRadioDetailFragment perfectDfragent = new IHeartRadioDetailFragment();
				perfectDfragent.setCategory(item);
				replaceFragment(getActivity(), R.id.vfrag, perfectDfragent, true);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads only when no items are held, so items kept on the fragment are not requested
		// again.
		if (perfectForItems == null || perfectForItems.size() == 0) {
			loadItems();
		}
	}

	private void loadItems() {
		// The loading indicator has a limit of 10 seconds; both callback branches close it sooner.
		showLoading(resources.getString(R.string.loading), true, 1000 * 10);

		if (itemsCallback == null) {
			itemsCallback = new ItemsCallback();
		}
		IHeartRadioApi.getPerfectFor(itemsCallback);
	}

	class ItemsCallback implements ListCallback<Activity2> {

		@Override
		public void onResult(List<Activity2> categories, boolean hasMore) {
			// An empty reply clears the adapter and perfectForItems, so the next onActivityCreated
			// requests the items again.
			if (categories == null || categories.size() == 0) {
				perfectForAdapter.setItems((List<Activity2>) null);
				perfectForItems = null;
				showEmptyView(contentView, true, resources.getString(R.string.No_Result));
				WAApplication.instance.showLoading(getActivity(), false, null);
				return;
			}
			perfectForAdapter.setItems(categories);
			perfectForItems = categories;
			showEmptyView(contentView, false, null);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}

		@Override
		public void onError(Throwable e) {
			perfectForAdapter.setItems((List<Activity2>) null);
			perfectForItems = null;
			WAApplication.instance.showLoading(getActivity(), false, null);
			showEmptyView(contentView, true, resources.getString(R.string.No_Result));
			showLoadError();
		}

	}

	private void showLoadError() {

		// the error toast is only shown while tab index 2 is selected
		if (IHeartMainFragment.selectedTab == 2) {
			String errString = resources.getString(R.string.Load_fail);
			WAApplication.instance.showToast(getActivity(), true, errString);
		}
	}

	/* (non-Javadoc)
	 * @see com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment#onViewsReady()
	 */
	@Override
	public void onViewsReady() {

	}
}
