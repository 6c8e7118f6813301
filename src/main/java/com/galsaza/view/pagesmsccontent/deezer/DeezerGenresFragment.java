/*
 * Lists genres in a two-column pull-to-refresh grid and opens the detail page for a tapped genre.
 * setGenre supplies the entry whose id is fetched in onResume, and the items of the loaded entry
 * become the DeezerGenreAdapter data. The value returned by fetchEntry and the GenresCallback
 * result both pass through onGenresLoaded, and the callback retries failed fetches. Tapping an
 * item builds a DeezerGenreDetailFragment, hands it the item through setGenre and swaps it into
 * R.id.vfrag.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.action.deezer.DeezerConfig;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.adapter.deezer.DeezerGenreAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.util.List;

/**
 * Deezer的genres列表页面
 *
 */
public class DeezerGenresFragment extends DeezerBaseFragment {
	private Button backButton;
	private Button moreButton;
	private TextView titleView;

	private DeezerEntry genre = null;
	private DeezerGenreAdapter genreAdapter = null;
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if (v == moreButton) {
				DeezerMoreFragment fragment = new DeezerMoreFragment();
				replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		}
	};

	/**
	 * 设置genres列表的DeezerEntry
	 */
	public void setGenre(DeezerEntry f) {
		if (f == null) {
			return;
		}
		// An entry with the same id is ignored, so any already loaded entry is kept.
		if (genre != null && genre.id.equals(f.id)) {
			return;  // if click the same row, ignore it
		}
		this.genre = f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated and wired once; later calls return the same view.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
			initView();
			bindListeners();
			onViewsReady();
		}
		return contentView;
	}

	@Override
	public void initView() {
		contentView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);

		titleView = (TextView)contentView.findViewById(R.id.vtitle);
		titleView.setText(resources.getString(R.string.genres).toUpperCase());
		backButton = (Button)contentView.findViewById(R.id.vback);
		moreButton = (Button)contentView.findViewById(R.id.vmore);
		moreButton.setBackgroundResource(R.drawable.select_icon_favorite_search);
		moreButton.setVisibility(View.VISIBLE);
		ptrGridView = (PTRGridView) contentView.findViewById(R.id.vgrid);
		// Columns are spaced by DeezerConfig.px20Width horizontally and not at all vertically,
		// while the side padding uses px20Height.
		ptrGridView.getRefreshableView().setHorizontalSpacing(DeezerConfig.px20Width);
		ptrGridView.getRefreshableView().setVerticalSpacing(0);// 行间距
		ptrGridView.getRefreshableView().setNumColumns(2);
		ptrGridView.setPadding(DeezerConfig.px20Height, 0, DeezerConfig.px20Height, 0);
		// The adapter must exist before bindListeners, which sets its item listener.
		genreAdapter = new DeezerGenreAdapter(this);
		ptrGridView.setAdapter(genreAdapter);
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		genreAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerEntry>() {
			@Override
			public void onItemClick(int position, List<DeezerEntry> list) {
				// Only null entries are skipped, and each tap creates a new detail fragment.
				DeezerEntry genre = list.get(position);
				if (genre == null) {
					return;
				}
				DeezerGenreDetailFragment fragment = new DeezerGenreDetailFragment();
				fragment.setGenre(genre);
				replaceFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		});
	}

	@Override
	public void onViewsReady() {
		contentView.setBackgroundColor(Color.parseColor("#ffffffff"));
	}

	@Override
	public void onResume() {
		super.onResume();
		if (genre == null) {
			return;
		}
		// 只有原先没有数据，才去load
		if (genreAdapter.getData() == null || genreAdapter.getData().size() == 0) {
			if (callback == null) {
				callback = new GenresCallback();
			}
			showLoadingMessage(resources.getString(R.string.loading), true, 15000);
			// The entry returned by fetchEntry is applied at once with success true; if it is
			// empty, the loading message stays for GenresCallback.
			onGenresLoaded(DeezerEntryService.fetchEntry(genre.id, callback), true);
		}
	}

	/**
	 * An entry counts as good only with at least one item. A bad entry hides the loading message
	 * only when success is false, as passed by the callback, and a good one replaces genre and
	 * becomes the adapter data.
	 */
	private void onGenresLoaded(DeezerEntry entry, boolean success) {
		boolean goodEntry = (entry != null && entry.content != null && entry.content.items != null && entry.content.items.size() > 0);
		if (!goodEntry) {
			// 处理error情况
			if (!success) {
				WAApplication.instance.showLoading(this.getActivity(), false, null);
			}
		} else {
			this.genre = entry;
			genreAdapter.setData(this.genre.content.items);
			WAApplication.instance.showLoading(this.getActivity(), false, null);
		}
	}
	
	GenresCallback callback = null;
	class GenresCallback implements DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private int failCount = 0;

		@Override
		public void onSuccess(DeezerEntry entry) {
			// Null results are dropped, and the loading message stays shown.
			if (entry == null) {
				return;
			}
			this.failCount = 0;

			onGenresLoaded(entry, false);
		}

		@Override
		public void onError(Throwable error) {
			// Errors one to three refetch genre.id, and the fourth resets failCount, logs, hides
			// the loading message and calls checkDeezerUser(null).
			this.failCount++;
			if (this.failCount <= 3) {
				DeezerEntryService.fetchEntry(genre.id, this);
			} else {
				this.failCount = 0;
				DebugLog.logVerbose("Deezer", "FragDeezerGenres中获取GenreEntry失败超过3次");
				WAApplication.instance.showLoading(getActivity(), false, null);
				checkDeezerUser(null);
			}
		}
	}
}
