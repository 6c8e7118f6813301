/*
 * Shows the user's favorite and recently played iHeartRadio stations in a two-column grid, with a
 * full-width header row before each non-empty section. When the activity is created it requests
 * both lists. Each list callback first fills missing names and descriptions from the API caches,
 * then stores the list; for non-cached results it also sends a detail request for every station
 * that is still incomplete. Each detail reply patches the matching entries and stores the list
 * again, and the grid is rebuilt only once neither stored list has a non-null entry lacking a name
 * or description. Tapping a tile plays the station or opens podcast detail, while the add button
 * opens an options popup whose add and delete actions refresh both lists on success, as does the
 * favorite-changed broadcast registered in onAttach and unregistered in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioApi.DetailCallback;
import com.galsaza.action.iheart.api.IHeartRadioApi.ListCallback;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.iheartradio.StationAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.RecentStation;
import com.galsaza.model.newiheartradio.model.StationDetail;
import com.galsaza.model.newiheartradio.model.StationListItem;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class MyStationsFragment extends BaseIHeartRadioFragment {
    /**
     * Null until the first list reply arrives, and set back to null when a favorites load fails; a
     * null list counts as ready for the grid rebuild.
     */
    private List<FavoriteStation> favoriteStations = null;
    private List<RecentStation> recentStations = null;

    private RecyclerView recyclerView;
    private StationAdapter stationAdapter = null;
    
    /**
     * Guard flags for refreshFavorites and refreshRecent so a second refresh is dropped while one
     * is in flight; the list callbacks clear them in both their success and error paths, and
     * onActivityCreated neither checks nor sets them.
     */
    boolean favoriteLoading = false;
    boolean recentLoading = false;
    
    /**
     * Callbacks are created lazily and reused for every request of their kind; detail replies
     * carry the requested id as their params argument, so one instance can serve many outstanding
     * requests.
     */
    FavoriteListCallback favoriteListCallback = null;
    FavoriteMapCallback favoriteMapCallback = null;
    FavoriteArtistCallback favoriteArtistCallback = null;
    FavoriteCollectionCallback favoriteCollectionCallback = null;
    RecentListCallback recentListCallback = null;
    RecentMapCallback recentCallback;
    RecentArtistCallback recentArtistCallback = null;
    RecentCollectionCallback recentCollectionCallback = null;
    ItemAddListener itemAddListener = null;
    ItemPlayListener itemPlayListener = null;
    FavoriteChangeReceiver favoriteReceiver = null;
    
    /**
     * Returns true for a null or empty list and false as soon as any non-null entry has an empty
     * name or description; null entries are skipped. Example: [A with name and description, B with
     * a name but an empty description] gives false.
     */
    private boolean isFavoriteListReady(List<FavoriteStation> favoriteStations) {
        if(favoriteStations != null && favoriteStations.size() != 0){
            for(int i = 0 ;i <favoriteStations.size();i ++){
                FavoriteStation favorite = favoriteStations.get(i);
                if(favorite != null && (StringUtils.isEmpty(favorite.name) || StringUtils.isEmpty(favorite.description)) ){
                    return false;
                }
            }
        }
        
        return true;
    }
    
    /**
     * Same readiness rule as isFavoriteListReady, applied to recent stations.
     */
    private boolean isRecentListReady(List<RecentStation> recentStations) {
        if(recentStations != null && recentStations.size() != 0){
            for(int i = 0 ;i <recentStations.size();i ++){
                RecentStation recent = recentStations.get(i);
                if(recent != null && (StringUtils.isEmpty(recent.name) || StringUtils.isEmpty(recent.description)) ){
                    return false;
                }
            }
        }
        
        return true;

    }
    
    /**
     * Stores the list, then rebuilds the grid only when both stored lists pass the readiness
     * check. Example: favorites are complete but one recent entry still lacks a description, so
     * the favorites are stored without a rebuild until a recent detail reply fills that gap.
     * Synchronizing on the fragment serializes this with setRecentList.
     */
    private synchronized void setFavoriteList(List<FavoriteStation> favoriteStations) {
        this.favoriteStations = favoriteStations;
        boolean isFavoriteReady = isFavoriteListReady(favoriteStations);
        boolean isRecentReady = isRecentListReady(recentStations);
        Log.i("IHeartRadioMyStations1", "setFavoriteList favoriteReady:"+isFavoriteReady+"  recentReady:"+isRecentReady);

        if (isFavoriteReady && isRecentReady) {
            updateStationItems(this.favoriteStations, this.recentStations);
        }
    }
    
    /**
     * Mirror of setFavoriteList for the recent list; whichever of the two is called last with both
     * lists ready triggers the rebuild.
     */
    private synchronized void setRecentList(List<RecentStation> recentStations) {
        this.recentStations = recentStations;
        boolean isFavoriteReady = isFavoriteListReady(favoriteStations);
        boolean isRecentReady = isRecentListReady(recentStations);
        Log.i("IHeartRadioMyStations1", "setRecentList favoriteReady:"+isFavoriteReady+"  recentReady:"+isRecentReady);

        if (isFavoriteReady && isRecentReady) {
            updateStationItems(this.favoriteStations, this.recentStations);
        }
    }
    
    /**
     * Hides the application-wide loading indicator, toggles the empty view, and hands the adapter
     * a flat list of header and station rows.
     */
    private void updateStationItems(List<FavoriteStation> favoriteStations, List<RecentStation> recentStations) {
        WAApplication.instance.showLoading(getActivity(), false, null);
        
        // The empty view shows only when both lists are null or empty; one non-empty section is
        // enough to hide it.
        if (((favoriteStations == null || favoriteStations.size() == 0)) &&
                ((recentStations == null || recentStations.size() == 0))) {
            showEmptyView(contentView, true, resources.getString(R.string.No_Result));
        } else {
            showEmptyView(contentView, false, null);
        }
        
        // item types: 0 favorite header, 1 favorite, 2 recent header, 3 recent
        List<StationListItem> list = new ArrayList<StationListItem>();
        // Each section gets its header row only if it has entries. The index stored with each row
        // is its position inside its own section, not in the flat list. Example: 3 favorites and 2
        // recents give 7 rows: header 0, favorites 0 to 2, header 2, recents 0 and 1.
        if (favoriteStations != null && favoriteStations.size() > 0) {
            list.add(new StationListItem(0, null, 0));
            for (int i = 0; i < favoriteStations.size(); i++) {
                FavoriteStation info = favoriteStations.get(i);
                list.add(new StationListItem(1, IHeartRadioAlbumInfo.convert(info), i));
            }
        }
        
        if (recentStations != null && recentStations.size() > 0) {
            list.add(new StationListItem(2, null, 0));
            for (int i = 0; i < recentStations.size(); i++) {
                RecentStation info = recentStations.get(i);
                list.add(new StationListItem(3, IHeartRadioAlbumInfo.convert(info), i));
            }
        }
        
        Log.i("IHeartRadioMyStations1", "setMyStationItems");
        // The new items are set at once, but the change notification is posted through the
        // RecyclerView, so it runs on the UI thread from the view's message queue.
        stationAdapter.setItems(list);
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                stationAdapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and set up only once per fragment instance; later calls hand back
        // the same contentView without binding listeners again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_niheartradio_mystations, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }
    
    @Override
    public void initView() {
        // Resources come from the application object and are used by later string lookups
        // throughout the fragment.
        resources = WAApplication.instance.getResources();

        recyclerView = (RecyclerView) contentView.findViewById(R.id.vlist);
        stationAdapter = new StationAdapter(getActivity());
        recyclerView.setAdapter(stationAdapter);
        recyclerView.setFocusableInTouchMode(false);
        
        // Two columns; the span lookup below lets header rows take the full width.
        GridLayoutManager btnGridManager = new GridLayoutManager(getActivity(), 2);
        btnGridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View types 0 and 2 are section headers and span both columns; station tiles take
                // one span each, so two tiles share a row.
                if (stationAdapter != null) {
                    int viewType = stationAdapter.getItemViewType(position);
                    
                    // header rows span both columns
                    if (viewType == 0
                            || viewType == 2) {
                        return 2;
                    }
                }
                
                return 1;
            }
        });
        
        recyclerView.setLayoutManager(btnGridManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Offsets are set only for station rows (types 1 and 3); header rows keep the
                // default empty offsets.
                final int pos = parent.getChildPosition(view);
                
                if (stationAdapter != null) 
                    if (stationAdapter.getItemViewType(pos) == 1
                            || stationAdapter.getItemViewType(pos) == 3) {
                        // Because every section starts after a full-width header, a tile with an
                        // even in-section index always sits in the left column. Left tiles get
                        // width_20 on the outer left and width_10 on the inner side, and right
                        // tiles get the mirror, so the gap between columns is width_10 plus
                        // width_10.
                        if (stationAdapter.getItem(pos).index % 2 == 0) {
                            outRect.left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20);
                            outRect.right = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                        } else {
                            outRect.left = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
                            outRect.right = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_20);
                        }
                    }
            }
        });
    }
    
    @Override
    public void bindListeners() {
        super.bindListeners();
        
        // Listeners are created once and reused if bindListeners runs again.
        if (itemAddListener == null)
            itemAddListener = new ItemAddListener();
        stationAdapter.setOnItemAddListener(itemAddListener);
        
        if (itemPlayListener == null)
            itemPlayListener = new ItemPlayListener();
        stationAdapter.setItemClickListener(itemPlayListener);
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DebugLog.logVerbose("IHEART_NEW", "onActivityCreated");
        // A loading indicator is shown unless both lists are already non-empty, for example when
        // contentView and the lists survived from an earlier creation.
        if (favoriteStations == null || favoriteStations.size() == 0 || 
                recentStations == null || recentStations.size() == 0) {
            showLoading(resources.getString(R.string.loading), true, 10000L);
        }
        
        if (favoriteListCallback == null)
            favoriteListCallback = new FavoriteListCallback();
        // Initial favorites load with 999 and 0 as the count arguments and true as the fourth
        // argument, while refreshFavorites passes false there.
        IHeartRadioApi.getFavoriteStations(
                WAApplication.instance.currentDevice.uuid,
                999,
                0,
                true,
                favoriteListCallback);
        // Recent stations are requested independently of favorites; the two replies may arrive in
        // either order, and the readiness check makes that order irrelevant.
        if (recentListCallback == null)
            recentListCallback = new RecentListCallback();
        IHeartRadioApi.getRecentStations(
                WAApplication.instance.currentDevice.uuid,
                true,
                recentListCallback);
    }
    
    /**
     * Re-requests favorites unless a refresh is already running; the flag is cleared by
     * FavoriteListCallback.
     */
    public void refreshFavorites() {
        if (favoriteLoading) return;
        favoriteLoading = true;

        if (favoriteListCallback == null)
            favoriteListCallback = new FavoriteListCallback();
        IHeartRadioApi.getFavoriteStations(
                WAApplication.instance.currentDevice.uuid,
                999,
                0,
                false,
                favoriteListCallback);
    }
    
    /**
     * Same pattern as refreshFavorites, for the recent list.
     */
    public void refreshRecent() {
        if (recentLoading) return;
        recentLoading = true;
        
        if (recentListCallback == null)
            recentListCallback = new RecentListCallback();
        IHeartRadioApi.getRecentStations(
                WAApplication.instance.currentDevice.uuid, 
                false,
                recentListCallback);
    }

    /**
     * Mutates the given entries in place using only cached lookups, so it adds no requests. The
     * type is matched by substring: "LR" entries read name and sublabel by station id, "CR"
     * entries read an artist sublabel by artistId only when customType has ARTIST or TRACK and not
     * MOOD, and "CT" entries read a podcast sublabel by podcastId.
     */
    private void fillFavoriteDetails(List<FavoriteStation> favoriteStations){
        if(favoriteStations == null || favoriteStations.size() == 0) return;
        for(int i = 0 ; i < favoriteStations.size(); i ++){
            FavoriteStation station = favoriteStations.get(i);
            if(station != null){
                // The type is dereferenced without a null check, so every non-null entry must
                // carry a type, and "CR" entries must also carry a customType.
                if(station.type.contains( "LR")){
                    // live
                    if(StringUtils.isEmpty(station.name)){
                        String name = IHeartRadioApi.getCachedLiveStationName(station.id);
                        if(name != null && name.length() > 0) {
                            station.name = name;
                        }
                    }
                    if(StringUtils.isEmpty(station.description)){
                        String description = IHeartRadioApi.getCachedLiveStationSublabel(station.id);
                        if(description != null && description.length() > 0) {
                            station.description = description;
                        }
                    }
                    // Stores the same mutated object back at its index, so the list keeps its size
                    // and order.
                    favoriteStations.set(i, station);
                }else if(station.type.contains( "CR")){
                    // custom
                    if(!station.customType.contains("MOOD") && (station.customType.contains( "ARTIST")|| station.customType.contains( "TRACK"))){
                        if(station.description == null || station.description.length() <= 0){
                            String description = IHeartRadioApi.getCachedArtistSublabel(station.artistId);
                            if(!StringUtils.isEmpty(description) ) {
                                station.description = description;
                                favoriteStations.set(i, station);
                            }
                        }
                    }
                    
                }else if(station.type.contains( "CT")){
                    // Collection
                    if(station.description == null || station.description.length() <= 0){
                        String description = IHeartRadioApi.getCachedPodcastSublabel(station.podcastId);
                        if(!StringUtils.isEmpty(description) ) {
                            station.description = description;
                            favoriteStations.set(i, station);
                        }
                    }  
                }
            }
        }
    }
    
    /**
     * Sends one detail request for each station that is still incomplete after the cache pass,
     * using the same type rules as fillFavoriteDetails. Two favorites with the same artistId
     * produce two requests, and each reply updates every matching entry.
     */
    private void requestMissingFavoriteDetails() {
        if(favoriteStations == null || favoriteStations.size() == 0) return;
        for(int i = 0 ; i < favoriteStations.size(); i ++){
            FavoriteStation station = favoriteStations.get(i);
            if(station != null){
                if(station.type.contains( "LR")){
                    // live
                    if(StringUtils.isEmpty(station.name) || StringUtils.isEmpty(station.description)) {
                        if(favoriteMapCallback == null)
                            favoriteMapCallback = new FavoriteMapCallback();
                        IHeartRadioApi.getLiveStation(
                                station.id, 
                                false,
                                favoriteMapCallback);
                    }
                }else if(station.type.contains( "CR")){
                    // custom
                    if(!station.customType.contains("MOOD") && (station.customType.contains( "ARTIST")|| station.customType.contains( "TRACK"))){
                        if(StringUtils.isEmpty(station.description)) {
                            if(favoriteArtistCallback == null)
                                favoriteArtistCallback = new FavoriteArtistCallback();
                            IHeartRadioApi.getArtistSublabel(
                                    station.artistId, 
                                    false,
                                    favoriteArtistCallback);
                        }
                    }
                }else if(station.type.contains( "CT")){
                    // Collection
                    if(StringUtils.isEmpty(station.description)) {
                        if(favoriteCollectionCallback == null)
                            favoriteCollectionCallback = new FavoriteCollectionCallback();
                        IHeartRadioApi.getPodcastSublabel(
                                station.podcastId, 
                                false,
                                favoriteCollectionCallback);
                    }
                }
            }
        }
    }
    
    /**
     * Overwrites name and description on every live entry whose id matches the reply, then stores
     * the list again so readiness is rechecked even if no entry matched. A map without one of the
     * keys writes null into that field.
     */
    private void updateFavoriteFromMap(String stationId, Map<String, String> map){
        if(favoriteStations == null || favoriteStations.size() == 0 || map == null || map.size() == 0) return;
        for(int i = 0 ;i <favoriteStations.size(); i ++){
            FavoriteStation station = favoriteStations.get(i);
            // Entries are not null-checked here, unlike in the fill and request loops.
            if(station.type.contains( "LR") && station.id.equals(stationId)){
                String stationName = map.get("name");
                String stationDescription = map.get("description");
                station.name = stationName;
                station.description = stationDescription;
                favoriteStations.set(i, station);
            }
        }
        
        setFavoriteList(favoriteStations);
    }
    
    /**
     * Matches by customType containing ARTIST or TRACK and by artistId, without checking the type;
     * an empty description returns early, but the artist callbacks replace empty results with
     * "null" first, so that exit is not taken on their replies.
     */
    private void updateFavoriteArtist(String artistId, String description){
        if(favoriteStations == null || favoriteStations.size() == 0 || StringUtils.isEmpty(description)) return;
        for(int i = 0 ;i <favoriteStations.size(); i ++){
            FavoriteStation station = favoriteStations.get(i);
            if((station.customType.contains( "ARTIST")|| station.customType.contains( "TRACK"))  && station.artistId.equals(artistId)){
                station.description = description;
                favoriteStations.set(i, station);
            }
        }
        
        setFavoriteList(favoriteStations);
    }

    /**
     * Updates every collection entry whose podcastId equals the replied id, then stores the list
     * to recheck readiness.
     */
    private void updateFavoriteCollection(String collectionId, String description){
        if(favoriteStations == null || favoriteStations.size() == 0 || StringUtils.isEmpty(description)) return;
        for(int i = 0 ;i <favoriteStations.size(); i ++){
            FavoriteStation station = favoriteStations.get(i);
            if( station.type.contains( "CT") && station.podcastId.equals(collectionId)){
                station.description = description;
                favoriteStations.set(i, station);
            }
        }
        
        setFavoriteList(favoriteStations);
    }

    /**
     * Recent entries keep their custom and collection lookup key in contentId, whereas favorites
     * use artistId and podcastId; live entries use id in both lists.
     */
    private void fillRecentDetails(List<RecentStation> recentStations){
        if(recentStations == null || recentStations.size() == 0) return;
        for(int i = 0 ; i < recentStations.size(); i ++){
            RecentStation station = recentStations.get(i);
            if(station != null){
                if(station.type.contains( "LR")){
                    // live
                    if(StringUtils.isEmpty(station.name)){
                        String name = IHeartRadioApi.getCachedLiveStationName(station.id);
                        if(name != null && name.length() > 0) {
                            station.name = name;
                        }
                    }
                    if(StringUtils.isEmpty(station.description)){
                        String description = IHeartRadioApi.getCachedLiveStationSublabel(station.id);
                        if(description != null && description.length() > 0) {
                            station.description = description;
                        }
                    }
                    // Writes the mutated entry back at the same index, as the favorites version
                    // does.
                    recentStations.set(i, station);
                }else if(station.type.contains( "CR")){
                    // custom
                    if(!station.customType.contains("MOOD") && (station.customType.contains( "ARTIST")|| station.customType.contains( "TRACK"))){
                        if(station.description == null || station.description.length() <= 0){
                            String description = IHeartRadioApi.getCachedArtistSublabel(station.contentId);
                            if(!StringUtils.isEmpty(description) ) {
                                station.description = description;
                                recentStations.set(i, station);
                            }
                        }
                    }
                    
                }else if(station.type.contains( "CT")){
                    // Collection
                    if(station.description == null || station.description.length() <= 0){
                        String description = IHeartRadioApi.getCachedPodcastSublabel(station.contentId);
                        if(!StringUtils.isEmpty(description) ) {
                            station.description = description;
                            recentStations.set(i, station);
                        }
                    }  
                }
            }
        }
    }
    
    /**
     * Sends recent detail requests for incomplete entries; custom and collection requests are
     * keyed by contentId, and that same value comes back as params to the recent callbacks.
     */
    private void requestMissingRecentDetails() {
        if(recentStations == null || recentStations.size() == 0) return;
        for(int i = 0 ; i < recentStations.size(); i ++){
            RecentStation station = recentStations.get(i);
            if(station != null){
                if(station.type.contains( "LR")){
                    // live
                    if(StringUtils.isEmpty(station.name) || StringUtils.isEmpty(station.description)) {
                        if(recentCallback == null)
                            recentCallback = new RecentMapCallback();
                        IHeartRadioApi.getLiveStation(
                                station.id, 
                                false,
                                recentCallback);
                    }
                }else if(station.type.contains( "CR")){
                    // custom
                    if(!station.customType.contains("MOOD") && (station.customType.contains( "ARTIST") || station.customType.contains( "TRACK"))){
                        if(StringUtils.isEmpty(station.description)) {
                            if(recentArtistCallback == null)
                                recentArtistCallback = new RecentArtistCallback();
                            IHeartRadioApi.getArtistSublabel(
                                    station.contentId, 
                                    false,
                                    recentArtistCallback);
                        }
                    }
                }else if(station.type.contains( "CT")){
                    // Collection
                    if(StringUtils.isEmpty(station.description)) {
                        if(recentCollectionCallback == null)
                            recentCollectionCallback = new RecentCollectionCallback();
                        IHeartRadioApi.getPodcastSublabel(
                                station.contentId, 
                                false,
                                recentCollectionCallback);
                    }
                }
            }
        }
    }
    
    /**
     * Same as updateFavoriteFromMap but for live recent entries; the rebuild then happens only if
     * favorites are ready as well.
     */
    private void updateRecentFromMap(String stationId, Map<String, String> map){
        if(recentStations == null || recentStations.size() == 0 || map == null || map.size() == 0) return;
        for(int i = 0 ;i <recentStations.size(); i ++){
            RecentStation station = recentStations.get(i);
            if(station.type.contains( "LR") && station.id.equals(stationId)){
                String stationName = map.get("name");
                String stationDescription = map.get("description");
                station.name = stationName;
                station.description = stationDescription;
                recentStations.set(i, station);
            }
        }
        
        setRecentList(recentStations);
    }
    
    /**
     * Matches recent entries by customType and contentId; the type itself is not checked.
     */
    private void updateRecentArtist(String artistId, String description){
        if(recentStations == null || recentStations.size() == 0 || StringUtils.isEmpty(description)) return;
        for(int i = 0 ;i <recentStations.size(); i ++){
            RecentStation station = recentStations.get(i);
            if((station.customType.contains( "ARTIST")|| station.customType.contains( "TRACK"))  && station.contentId.equals(artistId)){
                station.description = description;
                recentStations.set(i, station);
            }
        }
        
        setRecentList(recentStations);
    }
    
    /**
     * Matches collection recents by contentId and writes the description into every match.
     */
    private void updateRecentCollection(String collectionId, String description){
        if(recentStations == null || recentStations.size() == 0 || StringUtils.isEmpty(description)) return;
        for(int i = 0 ;i <recentStations.size(); i ++){
            RecentStation station = recentStations.get(i);
            if( station.type.contains( "CT") && station.contentId.equals(collectionId)){
                station.description = description;
                recentStations.set(i, station);
            }
        }
        
        setRecentList(recentStations);
    }

    /**
     * Shows the explicit-content dialog and stops when account info exists, its customRadio is
     * "0", and the upper-cased type does not contain "LIVE". Otherwise it skips playback when the
     * station is already playing, and then starts a live or custom station or opens a collection.
     */
    private void playRecentStation(RecentStation recentStation){
        NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
        if(userInfo != null && userInfo.customRadio.equals("0") && !recentStation.type.toUpperCase().contains("LIVE")){
            String title = resources.getString(R.string.Explicit_Content_Restricted);
            String message = resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options);
            String canel = resources.getString(R.string.Cancel);
            String options = resources.getString(R.string.Options);
            showOptionDialog(title, message, canel, options);
            return;
        }else{
            String stationId = "";
            // Collection entries skip the already-playing check because they open a detail page
            // instead. Live entries are checked by id and custom ones by contentId, and a station
            // already playing just switches tabs with false.
            if(!recentStation.type.contains( "CT")){
                if(recentStation.type.contains( "LR")){
                    stationId = recentStation.id;
                }else if(recentStation.type.contains( "CR")){
                    stationId = recentStation.contentId;
                }
                if(isStationPlaying(stationId)){
                    switchToContentTab(false);
                    return;
                }
            }
        }
        // Live stations are queued as one source whose searchUrl is the live URL format filled
        // with the station id, plus a single empty AlbumInfo started at index 0.
        if(recentStation.type.contains( "LR")){
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemBase = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            itemBase.name = recentStation.name;
            itemBase.source = "iHeartRadio";
            itemBase.searchUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), recentStation.id);
            itemBase.disabled = false;
            itemBase.quality = "0";
            itemBase.visible = false;
            PlaylistQueueController.playAlbumList(itemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            switchToContentTab(true);
        }else if(recentStation.type.contains( "CR")){
            // Custom stations use the custom station URL format with contentId and set disabled to
            // true, where live stations set it to false.
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemBase = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            itemBase.name = recentStation.name;
            itemBase.source = "iHeartRadio";
            itemBase.searchUrl = String.format(IHeartRadioUrls.getCustomStationUrlFormat(), recentStation.contentId);
            itemBase.disabled = true;
            itemBase.quality = "0";
            itemBase.visible = false;
            PlaylistQueueController.playAlbumList(itemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            switchToContentTab(true);
        }else if(recentStation.type.contains( "CT")){
            // Collections are not queued; they open the podcast detail page keyed by contentId.
            openStationDetail(recentStation.contentId, recentStation.name);
        }
    }
    
    /**
     * Does nothing for an empty id. Otherwise it builds a StationDetail whose image URL is the
     * catalog show image for that id fitted to 360 by 360, and replaces the vfrag container with a
     * PodcastDetailFragment for it.
     */
    private void openStationDetail(String id, String name) {
        if (StringUtils.isEmpty(id)) return;
        
        StationDetail station = new StationDetail();
        station.id = id;
        station.title = name;
        String url = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", id);
        station.imageUrl = url;
        PodcastDetailFragment frag  = new PodcastDetailFragment();
        frag.setStation(station);
        replaceFragment(getActivity(), R.id.vfrag, frag, true);
    }

    /**
     * Same explicit-content gate as playRecentStation. The already-playing id is id for live
     * entries and artistId, trackId or moodId for custom ones depending on customType; for
     * collection entries it stays "" and is still passed to isStationPlaying.
     */
    private void playFavoriteStation(FavoriteStation info){
        NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
        if(userInfo != null && userInfo.customRadio.equals("0") && !info.type.toUpperCase().contains("LIVE")){
            String title = resources.getString(R.string.Explicit_Content_Restricted);
            String message = resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options);
            String canel = resources.getString(R.string.Cancel);
            String options = resources.getString(R.string.Options);
            showOptionDialog(title, message, canel, options);
            return;
        }else{
            String stationId = "";
            if(info.type.contains( "LR")){
                stationId = info.id;
            }else if(info.type.contains( "CR")){
                if(info.customType.toUpperCase().contains("ARTIST")){
                    stationId = info.artistId;
                }else if(info.customType.toUpperCase().contains("TRACK")){
                    stationId = info.trackId;
                }else if(info.customType.toUpperCase().contains("MOOD")){
                    stationId = info.moodId;
                }
            }
            if(isStationPlaying(stationId)){
                switchToContentTab(false);
                return;
            }
        }
        
        // Live favorites are queued exactly like live recents, keyed by id.
        if (info.type.contains("LR")){
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemBase = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            itemBase.name = info.name;
            itemBase.source = "iHeartRadio";
            itemBase.searchUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), info.id);
            itemBase.disabled = false;
            itemBase.quality = "0";
            itemBase.visible = false;
            PlaylistQueueController.playAlbumList(itemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            switchToContentTab(true);
        }else if(info.type.contains("CR")){
            org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase itemBase = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
            itemBase.name = info.name;
            itemBase.source = "iHeartRadio";
            // Custom favorites are started by the id and station URL that match their customType.
            String customId = info.artistId;
            String customUrl = IHeartRadioUrls.getCustomStationUrlFormat();
            if(info.customType.toUpperCase().contains("ARTIST")){
                customId = info.artistId;
            }else if(info.customType.toUpperCase().contains("TRACK")){
                customId = info.trackId;
                customUrl = IHeartRadioUrls.trackUrlFormat();
            }else if(info.customType.toUpperCase().contains("MOOD")){
                customId = info.moodId;
                customUrl = IHeartRadioUrls.getFeaturedStationUrl();
            }
            itemBase.searchUrl = String.format(customUrl, customId);
            itemBase.disabled = true;
            itemBase.quality = "0";
            itemBase.visible = false;
            PlaylistQueueController.playAlbumList(itemBase, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);
            switchToContentTab(true);
        }else if(info.type.contains("CT")){
            // Collection favorites open podcast detail keyed by podcastId.
            openStationDetail(info.podcastId, info.name);
        }
    }
    
    /**
     * Acts on the album at the popup's current position, which ItemAddListener set as a
     * single-element list at position 0. A loading indicator is shown with a 5000L argument, and
     * it is hidden again at once if the album wraps neither a favorite nor a recent item.
     */
    @Override
    public void addFavorite() {
        if (!isActive()) return;
        
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) return;
        
        showLoading(resources.getString(R.string.Adding), true, 5000L);
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;

        if (info.FavoriteItem != null) {
            FavoriteStation favorite = info.FavoriteItem;
            addFavoriteStation(favorite);
        } else if (info.RecentItem != null){
            RecentStation recent = info.RecentItem;
            addRecentStation(recent);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * Live entries are added by id through addToFavorites, while custom and collection entries go
     * through addStation with their type and id; any other type sends no request and leaves the
     * loading indicator showing. addCallback is inherited and created lazily.
     */
    private void addFavoriteStation(FavoriteStation station){
        if(addCallback == null)
            addCallback = new AddCallback();
        if(station.type.contains( "LR")){
            IHeartRadioApi.addToFavorites(station.id,addCallback);
        }else if(station.type.contains("CR")){
            IHeartRadioApi.addStation(station.type,station.id,addCallback);
        }else if(station.type.contains("CT")){
            IHeartRadioApi.addStation(station.type,station.id,addCallback);
        }
    }
    
    private void addRecentStation(RecentStation station){
        if(addCallback == null)
            addCallback = new AddCallback();
        if(station.type.contains( "LR")){
            IHeartRadioApi.addToFavorites(station.id, addCallback);
        }else if(station.type.contains("CR")){
            IHeartRadioApi.addStation(station.type,station.id,addCallback);
        }else if(station.type.contains("CT")){
            IHeartRadioApi.addStation(station.type,station.id,addCallback);
        }
    }
    
    /**
     * Both lists are refreshed because adding a station can change either of them; each refresh is
     * skipped if one is already running.
     */
    @Override
    protected void onAddSuccess(){
        refreshFavorites();
        refreshRecent();
    }
    
    /**
     * Delete counterpart of addFavorite, reached from the popup's option 8 and using the same
     * album lookup and loading pattern.
     */
    @Override
    public void onLocalOption8() {
        if (!isActive()) return;
        
        AlbumInfo albumInfo = optionsPopup.albums.get(optionsPopup.position);
        if (albumInfo == null || !(albumInfo instanceof IHeartRadioAlbumInfo)) return;

        showLoading(resources.getString(R.string.Deleting____), true, 5000L);
        
        IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;

        if (info.FavoriteItem != null) {
            FavoriteStation favorite = info.FavoriteItem;
            deleteFavoriteStation(favorite);
        } else if (info.RecentItem != null) {
            RecentStation recent = info.RecentItem;
            deleteRecentStation(recent);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * Deletion passes the entry's type and id for every type, unlike adding, which picks the call
     * by type.
     */
    private void deleteFavoriteStation(FavoriteStation station){
        if(deleteCallback == null)
            deleteCallback = new DeleteCallback();
        IHeartRadioApi.deleteStation(station.type, station.id, deleteCallback);
    }

    private void deleteRecentStation(RecentStation station){
        if(deleteCallback == null)
            deleteCallback = new DeleteCallback();
        IHeartRadioApi.deleteStation(station.type, station.id, deleteCallback);
    }
    
    /**
     * Same two refreshes as after adding a station.
     */
    @Override
    protected void onDeleteSuccess(){
        refreshFavorites();
        refreshRecent();
    }
    
    /**
     * Decides whether the station is already a favorite by comparing it with the cached favorites
     * list: live by id, custom by artistId, trackId or moodId according to customType, and
     * collections by podcastId. The flag is reset for each entry and the loop stops at the first
     * match, so its final value means any entry matched. Option 8 is shown only for a favorite and
     * option 3 only otherwise; an empty or missing cache counts as not a favorite.
     */
    private void refreshFavoriteOptions(FavoriteStation station) {
        boolean isFavorite = false;
        List<FavoriteStation> list = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);

        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i ++) {
                FavoriteStation info = list.get(i);
                
                isFavorite = false;
                if (station.type.contains("LR") && (info.type.contains("LR"))) {
                    isFavorite = station.id.equals(info.id);
                } else if (station.type.contains("CR") && (info.type.contains("CR"))) {
                    if(station.customType.toUpperCase().contains("ARTIST"))
                        isFavorite = station.artistId.equals(info.artistId);
                    else if(station.customType.toUpperCase().contains("TRACK"))
                        isFavorite = station.trackId.equals(info.trackId);
                    else if(station.customType.toUpperCase().contains("MOOD"))
                        isFavorite = station.moodId.equals(info.moodId);
                } else if (station.type.contains("CT") && (info.type.contains("CT"))) {
                    isFavorite = station.podcastId.equals(info.podcastId);
                }
                    
                if (isFavorite) break;
            }
            
            setOption8Visible(isFavorite);
            setOption3Visible(!isFavorite);
        } else {
            setOption8Visible(false);
            setOption3Visible(true);
        }
    }
    
    /**
     * Fetches favorites afresh, then recomputes the options from the cache that
     * refreshFavoriteOptions reads rather than from the result argument. If the popup exists but
     * is no longer showing, the reply is ignored so a closed popup is not reopened; errors are
     * ignored as well.
     */
    private void refreshFavoritesThenOptions(final FavoriteStation station) {
        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new ListCallback<FavoriteStation>() {
            @Override
            public void onResult(List<FavoriteStation> result, boolean cached) {
                if (optionsPopup != null && !optionsPopup.isShowing()) return;
                refreshFavoriteOptions(station);
                
                showOptionsAt(contentView);
            }
            
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Same rule as refreshFavoriteOptions, but the recent contentId is compared with the
     * favorite's artistId, trackId or moodId, and both customTypes must agree. Track entries match
     * when contentId ends with the favorite's trackId, and collection recents are compared with
     * every favorite's podcastId whatever that favorite's type.
     */
    private void refreshRecentOptions(RecentStation recent) {
        boolean isFavorite = false;
        List<FavoriteStation> list = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i ++) {
                FavoriteStation info = list.get(i);
                
                isFavorite = false;
                if (recent.type.contains("LR") && (info.type.contains("LR"))) {
                    isFavorite = recent.id.equals(info.id); 
                } else if (recent.type.contains("CR") && (info.type.contains("CR"))) {
                    if (recent.customType.toUpperCase().contains("ARTIST") && (info.customType.toUpperCase().contains("ARTIST")))
                        isFavorite = recent.contentId.equals(info.artistId);
                    else if(recent.customType.toUpperCase().contains("TRACK") && (info.customType.toUpperCase().contains("TRACK")))
                        isFavorite = recent.contentId.endsWith(info.trackId);
                    else if(recent.customType.toUpperCase().contains("MOOD") && (info.customType.toUpperCase().contains("MOOD")))
                        isFavorite = recent.contentId.equals(info.moodId);
                } else if (recent.type.contains("CT")) {
                    isFavorite = recent.contentId.equals(info.podcastId);
                }
                    
                if (isFavorite) break;
            }
            
            setOption8Visible(isFavorite);
            setOption3Visible(!isFavorite);
        } else {
            setOption8Visible(false);
            setOption3Visible(true);
        }
    }
    
    /**
     * Recent counterpart of refreshFavoritesThenOptions, with the same hidden-popup check and
     * ignored errors.
     */
    private void refreshRecentThenOptions(final RecentStation recent) {
        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new ListCallback<FavoriteStation>() {
            @Override
            public void onResult(List<FavoriteStation> result, boolean cached) {
                if (optionsPopup != null && !optionsPopup.isShowing()) return;
                refreshRecentOptions(recent);
                    
                showOptionsAt(contentView);
            }
            
            @Override
            public void onError(Throwable e) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * On a fragment-hide message the adapter is told to rebind all rows, posted through handler
     * rather than called inline; other messages only reach the superclass.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        
        // On a fragment-hide message, the rows are re-bound through handler.
        if (data instanceof MessageMenuObject 
                && ((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (stationAdapter != null)
                        stationAdapter.notifyDataSetChanged();
                }
            });
        }
    }
    
    /**
     * Registers for the "iHeartRadio Favorite changed" action. A new receiver is created on each
     * attach, and onDestroy unregisters whichever one is current through getActivity.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);   
        
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("iHeartRadio Favorite changed");
        favoriteReceiver = new FavoriteChangeReceiver();
        activity.registerReceiver(favoriteReceiver, iFilter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(favoriteReceiver);
    }
    
    /**
     * Opens the options popup for a tapped tile's add button. The station is wrapped as the only
     * album at position 0, and the preset entry is shown only for devices that the HMDX check
     * accepts.
     */
    class ItemAddListener implements StationAdapter.OnItemAddListener<StationListItem> {
        @Override
        public void onItemAdd(StationListItem info) {
            if (info == null || info.albumInfo == null) return;
            if (!(info.albumInfo instanceof IHeartRadioAlbumInfo)) return;

            setPresetVisible(DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice));
            
            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) info.albumInfo;
            List<AlbumInfo> list = new ArrayList<AlbumInfo>();

            if (albumInfo.FavoriteItem != null) {
                FavoriteStation favorite = albumInfo.FavoriteItem;
                list.add(IHeartRadioAlbumInfo.convert(favorite));
                setAlbums(list, 0);
                // The popup first reflects the cached favorites and is shown at once; the refetch
                // that follows redraws it if the favorite state has changed meanwhile.
                refreshFavoriteOptions(favorite);
                refreshFavoritesThenOptions(favorite);
                
                showOptionsAt(contentView);
            } else if (albumInfo.RecentItem != null) {
                RecentStation recent = albumInfo.RecentItem;
                list.add(IHeartRadioAlbumInfo.convert(recent));
                setAlbums(list, 0);
                refreshRecentOptions(recent);
                refreshRecentThenOptions(recent);
                
                showOptionsAt(contentView);
            }
        }
    }

    /**
     * Routes a tile tap to the favorite or recent play path; rows without an IHeartRadioAlbumInfo,
     * such as headers, are ignored.
     */
    class ItemPlayListener implements StationAdapter.ItemClickListener<StationListItem> {
        @Override
        public void onItemClick(StationListItem info) {
            if (info == null || info.albumInfo == null) return;
            if (!(info.albumInfo instanceof IHeartRadioAlbumInfo)) return;
            
            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) info.albumInfo;

            if (albumInfo.FavoriteItem != null) {
                FavoriteStation favorite = albumInfo.FavoriteItem;
                playFavoriteStation(favorite);
            } else if (albumInfo.RecentItem != null) {
                RecentStation recent = albumInfo.RecentItem;
                playRecentStation(recent);
            }
        }
    }
    
    /**
     * Clears the guard flag, fills gaps from the caches, and stores the list. Detail requests are
     * sent only for non-cached replies, so a cached reply does not trigger them.
     */
    class FavoriteListCallback implements ListCallback<FavoriteStation> {
        @Override
        public void onResult(List<FavoriteStation> result, boolean cached) {
            favoriteLoading = false;
            fillFavoriteDetails(result);
            setFavoriteList(result);
            if(!cached) requestMissingFavoriteDetails();
        }
        
        @Override
        public void onError(Throwable e) {
            // Storing null makes the favorites count as ready, so the grid can still be rebuilt
            // with recents alone; a load-failure toast is shown.
            favoriteLoading = false;
            setFavoriteList(null);

            String text = resources.getString(R.string.Load_fail);
            WAApplication.instance.showToast(getActivity(), true, text);
        }
    }
    
    /**
     * A null reply or an error becomes a map with the string "null" for both fields. Since that
     * string is non-empty, the entry passes the readiness check and no longer holds back the
     * rebuild; params is the requested station id.
     */
    class FavoriteMapCallback implements DetailCallback<Map<String, String>>{

        @Override
        public void onResult(String params, Map<String, String> result, boolean cached) {
            if(result == null) {
                result = new HashMap<>();
                result.put("name", "null");
                result.put("description", "null");
            }
            updateFavoriteFromMap(params, result);
        }

        @Override
        public void onError(Throwable t, String params) {
            Map<String, String> nullMap = new HashMap<>();
            nullMap.put("name", "null");
            nullMap.put("description", "null");
            updateFavoriteFromMap(params, nullMap);
        }
    }
    
    /**
     * An empty reply or an error is replaced by "null", so updateFavoriteArtist does not take its
     * empty-description exit and the entry becomes ready.
     */
    class FavoriteArtistCallback implements DetailCallback<String>{
        
        @Override
        public void onResult(String params, String result, boolean cached) {
            if(TextUtils.isEmpty(result)) {
                result = "null";
            }
            updateFavoriteArtist(params, result);
        }
        
        @Override
        public void onError(Throwable t, String variable) {
            updateFavoriteArtist(variable, "null");
        }
    }
    
    /**
     * Same substitution as FavoriteArtistCallback, applied to collection sublabels keyed by
     * podcast id.
     */
    class FavoriteCollectionCallback implements DetailCallback<String>{
        
        @Override
        public void onResult(String params, String result, boolean cached) {
            if(TextUtils.isEmpty(result)) {
                result = "null";
            }
            updateFavoriteCollection(params, result);
        }
        
        @Override
        public void onError(Throwable t, String params) {
            updateFavoriteCollection(params, "null");
        }
    }
    
    
    /**
     * Recent counterpart of FavoriteListCallback: clears recentLoading, fills from the caches,
     * stores, and requests details only for non-cached replies.
     */
    class RecentListCallback implements ListCallback<RecentStation> {
        @Override
        public void onResult(List<RecentStation> result, boolean cached) {
            recentLoading = false;
            fillRecentDetails(result);
            setRecentList(result);
            if(!cached) requestMissingRecentDetails();
        }
        
        @Override
        public void onError(Throwable e) {
            recentLoading = false;
            // A failed load stores null, which counts as ready, so favorites alone can still be
            // shown.
            setRecentList(null);

            String text = resources.getString(R.string.Load_fail);
            WAApplication.instance.showToast(getActivity(), true, text);
        }
    }
    
    /**
     * Fills both fields with "null" on a null reply or error so the live recent entry counts as
     * ready.
     */
    class RecentMapCallback implements DetailCallback<Map<String, String>>{
        @Override
        public void onResult(String params, Map<String, String> result, boolean cached) {
            if(result == null) {
                result = new HashMap<>();
                result.put("name", "null");
                result.put("description", "null");
            }
            updateRecentFromMap(params, result);
        }
        
        @Override
        public void onError(Throwable t, String variable) {
            Map<String, String> nullMap = new HashMap<>();
            nullMap.put("name", "null");
            nullMap.put("description", "null");
            updateRecentFromMap(variable, nullMap);
        }
    }
    
    /**
     * Substitutes "null" for an empty or failed artist sublabel, keyed by the recent contentId.
     */
    class RecentArtistCallback implements DetailCallback<String>{
        
        @Override
        public void onResult(String params, String result, boolean cached) {
            if(TextUtils.isEmpty(result)) {
                result = "null";
            }
            updateRecentArtist(params, result);
        }
        
        @Override
        public void onError(Throwable t, String variable) {
            updateRecentArtist(variable, "null");
        }
    }
    
    /**
     * Substitutes "null" for an empty or failed collection sublabel, keyed by the recent
     * contentId.
     */
    class RecentCollectionCallback implements DetailCallback<String>{
        
        @Override
        public void onResult(String params, String result, boolean cached) {
            if(TextUtils.isEmpty(result)) {
                result = "null";
            }
            updateRecentCollection(params, result);
        }
        
        @Override
        public void onError(Throwable t, String variable) {
            updateRecentCollection(variable, "null");
        }
    }
    
    /**
     * Any matching broadcast refreshes both lists; refreshes already in flight are not duplicated.
     */
    class FavoriteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFavorites();
            refreshRecent();
        }
    }
}
