/*
 * Shows the stations stored under one fixed album folder as a list. Tapping a row plays the whole
 * list starting at that station, and tapping a row's more button saves that station as a radio
 * preset. onCreate prepares resources and the DAO, initView binds the views and calls
 * reloadStations, and bindListeners wires the back button and row taps. reloadStations goes
 * through createStationAdapter, which reads the folder, toggles the empty layout and attaches a
 * fresh adapter. A TYPE_FRAGMENT_HIDE message posts another reload, and selectedAlbum carries the
 * tapped row from the more-button listener to saveStationPreset.
 */
package com.galsaza.view.pagesmsccontent.tunein;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.AlbumDao;
import com.galsaza.adapter.TuneInStationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.preset.PresetSaver;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.source.TextUtils2;

public class MyStationFragment extends MusicContentBaseFragment{
	
	private TextView titleView;
	private Button backButton;
	private Button moreButton;
	private Resources resources;
	
	private ListView listView = null;
    private AlbumDao albumRepository = null;
    /**
     * Set only by the more-button listener in createStationAdapter, and null until a more button
     * has been tapped.
     */
    private AlbumInfo selectedAlbum = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; update posts its reloads
     * through it.
     */
    private Handler handler = new Handler();
    
    @Override
    protected int getContentLayoutId() {
		return R.layout.frag_tunein_mystation;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both are set in onCreate, before the view exists, because initView and
        // createStationAdapter read them.
        resources = WAApplication.instance.getResources();
        albumRepository = new AlbumDao();
    }
    
	@Override
	public void initView() {
		listView = (ListView) rootView.findViewById(R.id.vlist);
    	titleView = (TextView)rootView.findViewById(R.id.vtitle);
    	backButton = (Button)rootView.findViewById(R.id.vback);
    	moreButton = (Button)rootView.findViewById(R.id.vmore);
        
    	titleView.setText(resources.getString(R.string.My_Station).toUpperCase());
        setEmptyText(rootView, resources.getString(R.string.Content_is_empty));
		setEmptyVisible(false);
		
		showContent(true);
		// listView was assigned above, so the null guard in reloadStations passes and the list is
		// filled while the view is being built.
		reloadStations();
	}

	@Override
	public void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FragmentHelper.popBackStack(getActivity());
			}
		});
		
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0,
                    View arg1, int position, long arg3) {
                // The cast holds because createStationAdapter and reloadStations set only
                // TuneInStationAdapter instances on this list.
                TuneInStationAdapter adapter = (TuneInStationAdapter) listView.getAdapter();
                
                List<AlbumInfo> alist = adapter.getItems();
                // The whole list goes to the queue together with the tapped position, so every
                // station is queued and playback starts at the tapped one; tapping the third row
                // starts at index 2.
                alist = AlbumUtils.fixAlbumUris(alist);
                
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = "TuneIn";
                sourceItem.source = "TuneIn";
                sourceItem.searchUrl = "";
                sourceItem.disabled = true;
                
                PlaylistQueueController.playAlbumList(sourceItem, alist, position);
                refreshPlayControlDelayed();
                
                if(getActivity()!=null) {
                	MusicContentPagersActivity mcpa = (MusicContentPagersActivity)getActivity();
                    // After playback starts, the host is switched to the tab with id 2; the cast
                    // assumes the host is a MusicContentPagersActivity.
                    if(mcpa!=null)  mcpa.selectTabById(2);
                }
            }
        });
	}
	
	private TuneInStationAdapter createStationAdapter() {
        List<AlbumInfo> albumList = albumRepository.getAlbumsInFolder("@TuneInStation5_@_2_@_0Default");
        // An empty folder shows the empty text, and any stored station hides it.
        if(albumList.size() == 0) {
        	setEmptyText(rootView, resources.getString(R.string.Content_is_empty));
        	setEmptyLayoutVisible(rootView, true);
        }else {
        	setEmptyLayoutVisible(rootView, false);
        }
        
        TuneInStationAdapter sessionAdapter = new TuneInStationAdapter(getActivity());
        sessionAdapter.setItems(albumList);
        listView.setAdapter(sessionAdapter);
        
        sessionAdapter.setOnMoreClickListener(new TuneInStationAdapter.OnMoreClickListener() {
            @Override
            public void onMoreClick(int position, List<AlbumInfo> alist) {
                // selectedAlbum keeps the row whose more button was tapped. saveStationPreset reads
                // it.
                selectedAlbum = alist.get(position);
                saveStationPreset();
            }
        });
        
    	return sessionAdapter;
    }
	
	// Saves the selected station as a radio preset.
	private void saveStationPreset() {
        // dTrack is the same object as selectedAlbum, so the TuneIn creator, artist and source
        // type below are written into the selected row's AlbumInfo itself before metadata is built
        // from it.
        AlbumInfo dTrack = selectedAlbum;
        dTrack.creator="TuneIn";
        dTrack.artist=dTrack.creator;
        dTrack.playUri=selectedAlbum.playUri;
        dTrack.sourceType="TuneIn";
        
        // Metadata is built from the already updated object, so it carries the TuneIn creator,
        // artist and source type.
        String metaData = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.createMetadata(dTrack, true);
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.parent = rootView;
        item.search_id = 0L;
        item.searchUrl = "";
        item.title = selectedAlbum.title;
        item.search_page = 0;
        item.page_count = 0;
        item.strImgUrl = selectedAlbum.albumArtURI;
        item.albumlist = null;
        // The queue name is the title escaped by TextUtils2, and the URL two lines down is the
        // XML-encoded play URI; both come from selectedAlbum.
        item.queueName = TextUtils2.escapeText(selectedAlbum.title);
        item.sourceType = "TuneIn"; 
        item.Url = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.encodeXml(selectedAlbum.playUri);
        item.Metadata = metaData;
        item.isRadio = true;
        PresetSaver saver = new PresetSaver();
        saver.saveRadioPreset(item);
    }
    
    /**
     * Rebuilds the list from storage. It does nothing until initView has bound listView.
     */
    public void reloadStations() {    
    	if(listView==null) return;
    	
    	TuneInStationAdapter sessionAdapter = createStationAdapter();
    	listView.setAdapter(sessionAdapter);
    }
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
        
		// After the base class has handled it, any payload that is not a MessageMenuObject is
		// ignored here.
		if(!(data instanceof MessageMenuObject)) {
			return;
		}
		
		MessageMenuObject messageMenuObject = (MessageMenuObject)data;
		if(messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			
			if(handler==null) return;
			// Posting runs the reload later on the handler's looper instead of inside this
			// notification call.
			handler.post(new Runnable() {

				@Override
				public void run() {
					 
					reloadStations(); 
				}
			});
		}
    }
}
