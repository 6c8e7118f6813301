/*
 * Shows the playlist choices for one Deezer entry and adds that entry to the choice the user taps.
 * On resume it fetches `playlistEntry.link`. The value `fetchEntry` returns directly goes to
 * `onPlaylistLoaded` in silent mode, and the callback's result fills the adapter from the first
 * child's playlist choices. A tap builds `link?p=id`. Ids containing "new" fetch an entry first,
 * then ask for a name and request `link?name=...`; other ids go straight to the add request. The
 * three callbacks share one pattern: retry the same URL on error, then fall back to
 * `checkDeezerUser`.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.deezer.DeezerEntryService;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.BaseListAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerPlaylistChoice;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.inputdialog.InputDialog;

import java.net.URLEncoder;
import java.util.List;

public class DeezerPlaylistFragment extends DeezerBaseFragment {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;

	/**
	 * The entry whose link is loaded on resume and used as the base of every add URL;
	 * `onPlaylistLoaded` replaces it with the loaded entry, so later taps build URLs from that
	 * entry's link.
	 */
	private DeezerEntry playlistEntry = null;

	/**
	 * A null argument is ignored, so any entry set earlier stays in place.
	 */
	public void setPlaylist(DeezerEntry entry) {
		if (entry == null) {
			return;
		}

		this.playlistEntry = entry;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// `rootView` is kept across view recreation, so inflation, listener binding and data setup
		// run only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_rhapsody_listview, null);

			initViews();
			bindListeners();
			initData();
		}

		return rootView;
	}

	public void initViews() {
		rootView.findViewById(R.id.vheader).setVisibility(View.VISIBLE);

		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		titleView.setText(resources.getString(R.string.add_to_playlist).toUpperCase());

		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton
				.setBackgroundResource(R.drawable.select_icon_favorite_search);
		// Hidden, yet still wired to `clickListener` below, so it opens `DeezerMoreFragment` only
		// if something makes it visible.
		moreButton.setVisibility(View.INVISIBLE);

		ptrListView = (PTRListView) rootView.findViewById(R.id.vlist);

		entriesAdapter = new PlaylistEntryAdapter();
		ptrListView.setAdapter(entriesAdapter);
	}

	public void bindListeners() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);

		entriesAdapter.setItemClickListener(new BaseListAdapter.ItemClickListener<DeezerPlaylistChoice>() {

			@Override
			public void onItemClick(int position, List<DeezerPlaylistChoice> items) {
				DeezerPlaylistChoice item = items.get(position);

				if (item == null) {
					return;
				}

				addToPlaylist(item, playlistEntry);
			}

		});
	}

	/**
	 * Both branches build the same URL; only the callback differs. Example: link "L" and id "12"
	 * give "L?p=12" with `AddToPlaylistCallback`, while id "NEW" gives "L?p=NEW" with
	 * `CreatePlaylistCallback`, whose success opens the name dialog.
	 */
	private void addToPlaylist(DeezerPlaylistChoice item, DeezerEntry entry) {
		if (item == null || entry == null) {
			return;
		}

		// The match is case-insensitive and substring-based, so any id containing "new" in any
		// case takes the create path; `item.id` is dereferenced, so it must be non-null.
		if (item.id.toLowerCase().contains("new")) {
			String url = String.format("%s?p=%s", entry.link, item.id);
			DeezerEntryService.fetchEntry(url, new CreatePlaylistCallback(url));
		} else {
			String url = String.format("%s?p=%s", entry.link, item.id);
			DeezerEntryService.fetchEntry(url, new AddToPlaylistCallback(url));
		}
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragmentHelper.popBackStack(getActivity());
			} else if (v == moreButton) {
				DeezerMoreFragment moreFragment = new DeezerMoreFragment();
				replaceFragment(getActivity(), R.id.vfrag, moreFragment, true);
			}
		}
	};

	/**
	 * Each tap creates a fresh instance, so its retry count starts at zero for every request.
	 */
	class CreatePlaylistCallback implements
			DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private String url = null;
		private int retryCount = 0;

		public CreatePlaylistCallback(String url) {
			this.url = url;
		}

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry == null) {
				return;
			}

			retryCount = 0;
			showCreatePlaylistDialog(entry);
		}

		@Override
		public void onError(Throwable error) {
			// With the `<= 3` test, failures one to three refetch the same URL, and the fourth
			// failure makes `retryCount` 4 and goes to `checkDeezerUser`, giving four attempts in
			// all.
			retryCount++;

			// retry up to three times, then re-check the Deezer user
			if (retryCount <= 3) {
				// With an empty URL nothing is refetched, so the request ends silently.
				if (!StringUtils.isEmpty(url)) {
					DeezerEntryService.fetchEntry(url, this);
				}
			} else {
				DebugLog
						.logVerbose("Deezer",
								"FragDeezerAddToPlaylist中createNewPlaylist失败超过3次");

				checkDeezerUser(null);
			}
		}
	};

	private void showCreatePlaylistDialog(DeezerEntry entry) {
		if (entry == null) {
			return;
		}

		final InputDialog dialog = new InputDialog(getActivity(),
				R.style.CustomDialog);
		dialog.show();

		dialog.setTitleText(resources
				.getString(R.string.create_new_playlist));
		dialog.setMessageText(resources
				.getString(R.string.please_enter_a_name));
		// Confirm starts disabled; only the change listener below enables it once text is entered.
		dialog.setConfirmEnabled(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				hideKeyboard(dialog.passwordInput);
			}

		});

		// The new-playlist URL is built from the link of the entry returned by the create fetch,
		// not from `playlistEntry`.
		final DeezerEntry item = entry;
		dialog.setCallback(new InputDialog.Callback() {

			@Override
			public void onConfirm(String message) {
				hideKeyboard(dialog.passwordInput);

				dialog.dismiss();

				// An empty name only closes the dialog; no request is sent.
				if (StringUtils.isEmpty(message)) {
					return;
				}

				// The one-argument `URLEncoder.encode` uses the platform default charset and turns
				// spaces into '+'. For example, "My List" with link "L" gives "L?name=My+List".
				String encoded = URLEncoder.encode(message).trim();
				String url = String.format("%s?name=%s", item.link, encoded);
				DeezerEntryService.fetchEntry(url, new AddToPlaylistCallback(url));
			}

			@Override
			public void onCancel() {
				hideKeyboard(dialog.passwordInput);

				dialog.dismiss();
			}

		});

		dialog.setChangeListener(new InputDialog.InputChangeListener() {

			@Override
			public void onInputChanged(CharSequence text, Button confirmBtn) {
				// Enablement follows the field on every change: one or more characters gives a
				// blue, enabled button, and clearing the field turns it gray and disabled again.
				if (text.length() > 0) {
					confirmBtn
							.setTextColor(WAApplication.instance
									.getResources().getColor(
											R.color.blue_txt_normal));
					confirmBtn.setEnabled(true);
				} else {
					confirmBtn
							.setTextColor(WAApplication.instance
									.getResources().getColor(
											R.color.gray_light));
					confirmBtn.setEnabled(false);
				}
			}

		});
	}

	/**
	 * "input_method" is the value of `Context.INPUT_METHOD_SERVICE`. The keyboard is hidden
	 * through the field's window token, so the field must still be attached.
	 */
	protected void hideKeyboard(EditText text) {
		((InputMethodManager) getActivity().getSystemService("input_method"))
				.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	class AddToPlaylistCallback implements
			DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private String url = null;
		private int retryCount = 0;

		public AddToPlaylistCallback(String url) {
			this.url = url;
		}

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry == null) {
				return;
			}

			retryCount = 0;

			// Shows the server-provided `entry.message`, then leaves this screen, so a successful
			// add always returns to the previous page.
			WAApplication.instance.showToast(getActivity(), true, entry.message);
			FragmentHelper.popBackStack(getActivity());
		}

		@Override
		public void onError(Throwable error) {
			// Same limit as the create callback: four attempts in total, then `checkDeezerUser`.
			retryCount++;

			// retry up to three times, then re-check the Deezer user
			if (retryCount <= 3) {
				if (!StringUtils.isEmpty(url)) {
					DeezerEntryService.fetchEntry(url, this);
				}
			} else {
				DebugLog
						.logVerbose("Deezer",
								"FragDeezerAddToPlaylist中AddToPlaylistList失败超过3次");

				checkDeezerUser(null);
			}
		}
	};

	public void initData() {
		rootView.setBackgroundColor(Color.parseColor("#ffffffff"));
	}

	/**
	 * Rows are built from the `DeezerPlaylistChoice` list set by `setItems`. Because `getItem`
	 * returns null, clicks are reported with the position and the whole list.
	 */
	class PlaylistEntryAdapter extends BaseListAdapter {
		private List<DeezerPlaylistChoice> items = null;

		public PlaylistEntryAdapter() {

		}

		public void setItems(List<DeezerPlaylistChoice> collection) {
			this.items = collection;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Before `setItems` is called the list is null and the adapter shows no rows.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.add_to_playlist_item, null);
				holder = new ViewHolder();
				holder.vtitle = (TextView) convertView
						.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// the first row is centered, the others are only vertically centered
			if (position == 0) {
				holder.vtitle.setGravity(Gravity.CENTER);
			} else {
				holder.vtitle.setGravity(Gravity.CENTER_VERTICAL);
			}
			holder.vtitle.setText(items.get(position).title);

			// A new listener is set on every bind, so a recycled row reports its current position
			// rather than the one it was first built for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						itemClickListener.onItemClick(position, items);
					}
				}

			});

			convertView.setBackgroundResource(R.drawable.select_playing_item_bg);

			return convertView;
		}

		class ViewHolder {
			TextView vtitle;
		}
	}

	PlaylistEntryAdapter entriesAdapter = null;

	/**
	 * Created lazily and kept across resumes, so its `retryCount` carries over between loads until
	 * the give-up branch resets it.
	 */
	InsertPlaylistCallback insertCallback = null;

	@Override
	public void onResume() {
		super.onResume();
		DebugLog.logVerbose("Deezer", "onResume....");
		if (playlistEntry == null) {
			return;
		}

		if (insertCallback == null) {
			insertCallback = new InsertPlaylistCallback();
		}

		// The loading message stays up until `onPlaylistLoaded` hides it.
		showLoadingMessage(resources.getString(R.string.loading), true, 15000L);
		// The directly returned value goes in with silent set, so an empty result leaves the
		// loading message up while the callback is still pending.
		DeezerEntry entry = DeezerEntryService.fetchEntry(
				playlistEntry.link, insertCallback);
		onPlaylistLoaded(entry, true);
	}

	class InsertPlaylistCallback implements
			DeezerEntryService.DeezerGenreCallback<DeezerEntry> {
		private int retryCount = 0;

		@Override
		public void onSuccess(DeezerEntry entry) {
			if (entry == null) {
				return;
			}

			retryCount = 0;
			onPlaylistLoaded(entry, false);
		}

		@Override
		public void onError(Throwable error) {
			retryCount++;

			// retry up to three times, then re-check the Deezer user
			if (retryCount <= 3) {
				DeezerEntryService.fetchEntry(
						playlistEntry.link, this);
			} else {
				// Reset here because this instance is reused on the next resume; the per-request
				// callbacks above are discarded instead.
				retryCount = 0;
				DebugLog
						.logVerbose("Deezer",
								"FragDeezerAddToPlaylist中获取insertAction失败超过3次");

				checkDeezerUser(null);
			}
		}
	};

	/**
	 * Requires at least one child and uses only the first child's choices. Loading is hidden
	 * whenever children exist. With no children it is hidden only when not silent. If the first
	 * child has no choices, the method returns without changing the entry or the list.
	 */
	private void onPlaylistLoaded(DeezerEntry entry, boolean silent) {
		if (entry == null
				|| entry.children == null
				|| entry.children.items == null || entry.children.items.size() == 0) {
			if (!silent) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
			return;
		}

		WAApplication.instance.showLoading(getActivity(), false, null);
		DeezerEntry playlist = entry.children.items.get(0);
		if (playlist.playlistChoices == null
				|| playlist.playlistChoices
						.size() == 0) {
			return;
		}

		// Stores the loaded entry itself, not the child, so its link becomes the base for add
		// URLs.
		this.playlistEntry = entry;
		entriesAdapter.setItems(playlist.playlistChoices);
	}
}
