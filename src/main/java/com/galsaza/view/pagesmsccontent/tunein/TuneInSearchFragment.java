/*
 * Searches TuneIn by keyword and acts on the results. onCreateView reuses one inflated content
 * view and calls initView and bindListeners itself. An entry chosen in the search history popup
 * goes to performSearch, which builds the OPML search URL and starts the fetch, and tuneCallback
 * then shows the results or an empty hint. A tapped result is routed by its type: links and
 * sections open a TuneInFragment, while audio items are resolved to an AlbumInfo and played at
 * once. A result's more button saves it as a radio preset after the same lookup.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.tune.TuneRequestAction;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneInConfig;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.FileEntry;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.view.dialog.SearchHistoryPopup;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class TuneInSearchFragment extends MusicContentBaseFragment {
	Button backButton = null;
	Button moreButton = null;
	TextView titleView = null;
	View searchBoxView = null;
	TextView emptyHintView = null;
	PTRListView listView = null;
	Button searchButton = null;
	
	Handler handler = new Handler();
	/**
	 * This is the ImageLoader handed to the adapter in initView; onPause releases it.
	 */
	private ImageLoader requestTask = null;
	TuneBrowseAdapter adapter;
	Resources resources = null;
    SearchHistoryPopup searchPanel;
	
	View contentView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept across view re-creation. A kept view is first
		// detached from its old parent, because Android throws when a view that already has a
		// parent is added again.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.frag_menu_radiotune_search,
					container, false);
		} else {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) parent.removeView(contentView);
		}

		// Both run on every call, so the popup, the image loader and the adapter are rebuilt each
		// time the view is re-created.
		initView();
		bindListeners();

		return contentView;
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		
		searchButton = (Button) contentView.findViewById(R.id.vearch_btn);
		backButton = (Button) contentView.findViewById(R.id.vback);
		
		searchBoxView = contentView.findViewById(R.id.vsearch_box);
		
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		emptyHintView = (TextView) contentView.findViewById(R.id.vemptyHint);
		emptyHintView.setVisibility(View.GONE);
		
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.GONE);
		
		searchPanel = new SearchHistoryPopup(getActivity(), "tunein_search");
		searchPanel.setColors(resources.getColor(R.color.white), resources.getColor(R.color.blue_txt_normal));
		
		listView = (PTRListView) contentView.findViewById(R.id.vlist);
		// The list stays hidden until performSearch makes it visible.
		listView.setVisibility(View.GONE);
		searchButton.setText(this.resources.getString(R.string.Search).toLowerCase());
		titleView.setText((resources.getString(R.string.TuneIn) + " " + resources.getString(R.string.Search)).toUpperCase());
		
		// This message view is hidden as soon as a search starts.
		messageView = (TextView)contentView.findViewById(R.id.vsearch_msg);
		
		requestTask = new ImageLoader(getActivity());
        adapter = new TuneBrowseAdapter(getActivity());
        adapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_TUNE_SEARCH);
        adapter.setImageLoader(requestTask);
        listView.setAdapter(adapter);
	}

	private void openLink(TuneRadioItem item) {
		TuneInFragment df = new TuneInFragment();
		df.setItemText(item.text);
		df.setItemUrl(item.url);
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, df, true);
	}

	private void openSection(TuneRadioItem item) {
		String url = item.url;
		
		// A result with a null or empty URL passes its text on as the URL instead.
		if(url==null || url.length() ==0) {
			url = item.text;
		}
		
		TuneInFragment df = new TuneInFragment();
		// The section's audioList is copied into a new list and handed to the fragment in "show
		// sections" mode, so the fragment gets the child items already present in this result.
		df.setDisplayMode("show sections");
		List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
		items.addAll(item.audioList);
		df.setSections(items);
		df.setItemText(item.text);
		df.setItemUrl(url);
		FragmentHelper.addFragment(getActivity(), R.id.vfrag, df, true);
	}

	private void playAudio(final TuneRadioItem radioItem) {
		DebugLog.logVerbose("MUZO-UI", "showAudio begain browseRadioItemMMS");
		// The radio item is resolved to a playable AlbumInfo before anything is queued.
		TuneRequestAction.fetchAlbumInfo(radioItem, new TuneRequestAction.AlbumCallback() {
			
			@Override
			public void onSuccess(String response, AlbumInfo aInfo) {

				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onSuccess content: " + response);
				
				List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
				
				aInfo.sourceType = "TuneIn";
				// A blank or whitespace-only artist is replaced by "TuneIn", and creator is set to
				// match; a non-blank artist keeps the creator as returned.
				if(aInfo.artist.trim().length()==0) {
					aInfo.artist = "TuneIn";
					aInfo.creator = "TuneIn";
				}
				infos.add(aInfo);
				
				org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
				sourceItem.name = "TuneIn";
				sourceItem.source = "TuneIn";
				// The queue source keeps the result's URL as its search URL.
				sourceItem.searchUrl = radioItem.url;
				sourceItem.disabled = true;
				
				// The queue holds only this one station, started at index 0.
				PlaylistQueueController.playAlbumList(sourceItem, infos, 0);
				
				// The tab is switched only when the host is a MusicContentPagersActivity.
				if(getActivity()!=null && getActivity() instanceof MusicContentPagersActivity ) {
					MusicContentPagersActivity mcpa = (MusicContentPagersActivity)getActivity();
					mcpa.selectTabById(2);
				}
				
				refreshPlayControlDelayed();
				showTuneInResultDelayed();
			}
			
			@Override
			public void onFailure(Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onFailure Throwable: " + error);
			}
		});
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());
			}
		});
		
		searchBoxView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchPanel.showAnchored(v);
			}
		});
		searchPanel.setListener(new SearchHistoryPopup.HistorySelectListener() {
			
			@Override
			public void onItemSelected(FileEntry item) {
				performSearch(item.name);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter index is pos minus one, so pos 1 maps to items.get(0).
				final TuneRadioItem item = adapter.getItems().get(pos - 1);
				
				// "link" opens the linked page and "audio" plays at once; any other type, or a
				// null type, opens as a section.
				if (item.type != null) {
					if (item.type.equals("link")) {
						openLink(item);
					} else if(item.type.equals("audio")) {
						playAudio(item);
					} else {
						openSection(item);
					}
				} else { 
					openSection(item);
				}	
			}
		});
		
		adapter.setOnMoreClickListener(new TuneBrowseAdapter.OnMoreClickListener() {
			@Override
			public void onMoreClick(int postion, List<TuneRadioItem> items) {

				// postion indexes items directly, so no offset is applied here, unlike in row
				// clicks.
				preset(items.get(postion));
			} 
		});
	}
 
	private void preset(final TuneRadioItem radioItem) {
		// The loading dialog stays up until one of the callbacks below posts its dismissal.
		WAApplication.instance.showLoading(getActivity(), true, WAApplication.instance.getResources().getString(R.string.Please_wait));
		DebugLog.logVerbose("MUZO-UI", "doPreset begain browseRadioItemMMS");
		TuneRequestAction.fetchAlbumInfo(radioItem, new TuneRequestAction.AlbumCallback() {
			@Override
			public void onSuccess(String response, final AlbumInfo aInfo) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onSuccess content: " + response);
				if(handler==null) return;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						
						WAApplication.instance.showLoading(getActivity(), false, null);
						// A new AlbumInfo is built from the search item. From the fetched aInfo
						// only the play URI and the art URL are used, and creator, artist and
						// album are all set to "TuneIn".
						AlbumInfo dTrack =  TuneRequestAction.buildAlbumInfo(radioItem);
				        dTrack.creator="TuneIn";
				        dTrack.artist=dTrack.creator;
				        dTrack.album = dTrack.artist;
				        dTrack.playUri = aInfo.playUri;
				        dTrack.sourceType="TuneIn";
				        
				        String metaData = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(dTrack, true);
				        PresetModeItem item = new PresetModeItem();
				        item.activity = getActivity();
				        item.parent = contentView;
				        item.search_id = 0L;
				        item.searchUrl = "";
				        item.title = radioItem.text;
				        item.search_page = 0;
				        item.page_count = 0;
				        item.strImgUrl = aInfo.albumArtURI;
				        item.albumlist = null;
				        item.queueName = TextUtils2.escapeText(radioItem.text);
				        item.sourceType = "TuneIn"; 
				        item.Url = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.encodeXml(aInfo.playUri);
				        item.Metadata = metaData;
				        item.isRadio = true;
				        PresetSaver saver = new PresetSaver();
				        saver.saveRadioPreset(item);
					}
				});
			}
			
			@Override
			public void onFailure(final Throwable error) {
				DebugLog.logVerbose("MUZO-UI", "browseRadioItemMMS onFailure Throwable: " + error);
				if(handler==null) return;
				// On failure the dialog is hidden and an Added_failed toast is shown, both posted
				// to the handler.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null); 
						WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
					}
				});
			}
		});
	}

	@Override
	public void onViewsReady() {

	}
	
	@Override
	public void onPause() {
		// The popup is dismissed and the image loader released on every pause. onViewsReady
		// does nothing here.
		if(searchPanel!=null) {
			searchPanel.dismiss();
		}
		if(requestTask!=null) requestTask.release();
		super.onPause();
	}

	private TextView messageView;
	
	void performSearch(String keywords) {
		// Null or empty keywords return here, so the popup is not dismissed.
		if(TextUtils.isEmpty(keywords)) {
    		return;
    	}
		// OPML search request for the keywords
		String searchUrl = TuneInConfig.SEARCH_URL;
		// The keywords are URL-encoded and appended right after SEARCH_URL, then the partner id;
		// "jazz fm" becomes "jazz%20fm&partnerId=" followed by TuneInConfig.PARTNER_ID.
		searchUrl = searchUrl + Uri.encode(keywords) + "&partnerId=" + TuneInConfig.PARTNER_ID;
		searchPanel.dismiss();
		
		messageView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
		WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
		TuneRequestAction.fetchOpml(searchUrl, tuneCallback);
	}
	
	/**
	 * Shared by every search from this fragment, and each response is applied when it arrives.
	 */
	final TuneRequestAction.OpmlCallback tuneCallback = new TuneRequestAction.OpmlCallback() {
		@Override
		public void onSuccess(final String opmlXML, final TuneRadioItem radioItem) {
			
			if(handler==null) return;
			handler.post(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					
					List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
					items.addAll(radioItem.audioList);
					// An empty result hides the list without clearing the adapter, so earlier
					// results remain in it while hidden.
					if(items.size() <=0 ) {
						emptyHintView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						emptyHintView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter.setItems(items);
					}
				}
			});
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Runs on the callback's own thread without the handler, and shows the empty hint in
			// place of the list.
			emptyHintView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
}
