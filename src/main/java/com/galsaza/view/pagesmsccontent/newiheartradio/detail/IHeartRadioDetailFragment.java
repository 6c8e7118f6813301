/*
 * Shows one category's radio stations as a grouped list, plays a chosen station on the current
 * device, and lets the user add it to or remove it from favorites through an options popup.
 * setCategory must supply the category before onCreateView, which inflates the layout once, builds
 * the adapter from the category's non-empty groups and then wires the listeners. Row taps go to
 * ItemClickListener, which fills the popup and sets its favorite options from the cached
 * favorites, then reloads them. Play taps go to PlayItemListener, which queues a live or featured
 * stream URL. Adding or removing a featured station first resolves a second id, either from the
 * favorites cache or by a lookup request whose callback makes the favorite call.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheart.StationAdapter2;
import com.galsaza.adapter.iheart.listener.AdapterItemClickListener;
import com.galsaza.adapter.iheart.listener.ItemPlayListener;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.Activity2;
import com.galsaza.model.newiheartradio.model.FavoriteStation;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioGroup;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.service.PlaylistQueueController;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

public class IHeartRadioDetailFragment extends BaseIHeartRadioFragment {

    /**
     * Supplies the title and groups; it is read only in initView, so changing it later does not
     * refresh the list.
     */
    private Activity2 category;
    private Button backButton = null, moreButton = null;
    private TextView titleView = null;
    private StationAdapter2 adapter = null;
    /**
     * Created lazily in bindListeners, so a repeated bind reuses the same listener instances.
     */
    PlayItemListener playItemListener = null;
    ItemClickListener itemClickListener = null;

    /**
     * Must be called before the view is created, because initView reads category.title and
     * category.groups without a null check.
     */
    public void setCategory(Activity2 c) {
        category = c;
    }

    @Override
    public View onCreateView(LayoutInflater arg0, ViewGroup arg1, Bundle arg2) {
        // The inflated view is cached, so a later onCreateView returns it without inflating or
        // binding again, and the list keeps its adapter and category.
        if (contentView == null) {
            contentView = arg0.inflate(R.layout.frag_niheartradio_activity_detail, null);
            initView();
            // Must follow initView, which creates the adapter and looks up the buttons this
            // method attaches listeners to.
            bindListeners();
            onViewsReady();
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {

        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        listView = (PTRListView) contentView.findViewById(R.id.vlist);
        moreButton = (Button)contentView.findViewById(R.id.vmore);
        // The more button is forced visible and given a search icon; its click opens the search
        // fragment.
        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);

        titleView.setText(category.title.toUpperCase());
        adapter = new StationAdapter2(this);
        // Groups with no stations are dropped so no empty header reaches the adapter; a null or
        // empty group list yields null, not an empty list.
        List<IHeartRadioGroup> groups = filterStations(category.groups);
        adapter.setItems(groups);
        listView.setAdapter(adapter);
    }

    private List<IHeartRadioGroup> filterStations(List<IHeartRadioGroup> groups) {
        // Returns null rather than an empty list, so callers receive null for a category without
        // groups.
        if (groups == null || groups.size() == 0)
            return null;

        List<IHeartRadioGroup> filtered = new ArrayList<IHeartRadioGroup>();
        for (int i = 0; i < groups.size(); i++) {
            IHeartRadioGroup group = groups.get(i);
            // A group is kept only if its stations list is non-null with at least one entry; for
            // example groups with 3, 0 and null stations leave only the first.
            if (group.stations != null && group.stations.size() > 0)
                filtered.add(group);
        }

        return filtered;
    }

    @Override
    public void bindListeners() {
        // One listener serves both buttons and tells them apart by comparing the clicked view.
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        if (playItemListener == null)
            playItemListener = new PlayItemListener();
        adapter.setPlayItemListener(this.playItemListener);
        if (itemClickListener == null)
            itemClickListener = new ItemClickListener();
        adapter.setItemClickListener(itemClickListener);
    }

    private void updateFavoriteState(IHeartRadioStation station) {
        // Uses only the cached favorites of the current device, with no request; an empty or
        // missing cache shows option 3 and hides option 8, as for a station that is not a
        // favorite.
        List<FavoriteStation> stations = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        if (stations == null || stations.size() == 0) {
            setOption8Visible(false);
            setOption3Visible(true);
            return;
        }
        boolean isFavorite = false;
        for (int i = 0; i < stations.size(); i++) {
            FavoriteStation s = stations.get(i);
            // Live stations match favorites whose code contains LR or DL by id, while featured
            // stations match favorites whose genre contains MOOD by stationId. For example a
            // station of type "Live" with id 5 matches a favorite coded "lr" with id 5, since both
            // sides are case-folded.
            if (station.type.toLowerCase().contains("live") && (s.code.toUpperCase().contains("LR") || s.code.toUpperCase().contains("DL"))) {
                if (station.id.equals(s.id)) {
                    isFavorite = true;
                    break;
                }
            } else if (station.type.toLowerCase().contains("featured") && s.genre.toUpperCase().contains("MOOD")) {
                if (station.id.equals(s.stationId)) {
                    isFavorite = true;
                    break;
                }
            }
        }

        // Exactly one of the two options is shown: option 8 for a favorite, option 3 otherwise.
        setOption8Visible(isFavorite);
        setOption3Visible(!isFavorite);
    }

    private void loadStations(final IHeartRadioStation station) {
        // Requests up to 999 favorites from offset 0 for the current device; errors are ignored
        // and leave the options set from the cache.
        IHeartRadioApi.getFavoriteStations(WAApplication.instance.currentDevice.uuid, 999, 0, false, new IHeartRadioApi.ListCallback() {
            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onResult(List items, boolean isCache) {
                // Returns when the popup exists but is no longer showing, so a late result does
                // not reopen a dismissed popup; a null popup still goes on to show it.
                if (optionsPopup != null && optionsPopup.isShowing() == false)
                    return;

                updateFavoriteState(station);
                showOptionsAt(contentView);
            }
        });
    }


    @Override
    public void onViewsReady() {
        applyBlackBackground();
    }

    private void applyBlackBackground() {
        contentView.setBackgroundColor(resources.getColor(R.color.black));
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Refreshes the rows only when the hide-fragment message arrives; the refresh is posted
        // through the handler rather than run on the thread that delivered the notification.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            });

        }
    }

    @Override
    public void onLocalOption8() {
        // Does nothing once the fragment is inactive.
        if (!isActive())
            return;

        // Takes the entry at the popup's current position from the list that setAlbums filled in
        // ItemClickListener.
        AlbumInfo a = optionsPopup.albums.get(optionsPopup.position);
        if (a != null && a instanceof IHeartRadioAlbumInfo) {
            showLoading(resources.getString(R.string.Deleting____), true, 5000L);
            IHeartRadioAlbumInfo a1 = (IHeartRadioAlbumInfo) a;
            // Entries without a station only clear the loading indicator that was just shown.
            if (a1.StationItem != null)
                removeStation(a1.StationItem);
            else
                WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    DeleteStationCallback deleteStationCallback = null;

    private void removeStation(IHeartRadioStation station) {
        // The delete callback is created once and reused for every delete request.
        if (deleteCallback == null)
            deleteCallback = new DeleteCallback();
        // Live stations are deleted under "LR" with their own id; featured stations are deleted
        // under "CR" with the favorite's id, taken from the cache when present and otherwise
        // fetched by DeleteStationCallback. A station of any other type sends no request.
        if (station.type.toLowerCase().contains("live")) {
            IHeartRadioApi.deleteStation("LR", station.id, deleteCallback);
        } else if (station.type.toLowerCase().contains("featured")) {
            String moodId = findMoodId(station.id);
            if (!StringUtils.isEmpty(moodId))
                IHeartRadioApi.deleteStation("CR", moodId, deleteCallback);
            else {
                if (deleteStationCallback == null)
                    deleteStationCallback = new DeleteStationCallback();
                IHeartRadioApi.getFeaturedRadioStationId(station.id, deleteStationCallback);
            }
        }
    }

    private String findMoodId(String stationId) {
        List<FavoriteStation> items = IHeartRadioApi.getCachedFavoriteStations(WAApplication.instance.currentDevice.uuid);
        if (items == null)
            return null;
        for (int i = 0; i < items.size(); i++) {
            FavoriteStation station = items.get(i);
            // Here the genre must contain "MOOD" with that exact case; the match is on the
            // favorite's stationId, and the favorite's own id is returned.
            if (station.genre.contains("MOOD") && station.stationId.equals(stationId)) {
                return station.id;
            }
        }
        return null;
    }

    AddStationCallback addStationCallback = null;

    @Override
    public void addFavorite() {
        if (!isActive())
            return;
        // Follows the same popup lookup and loading rules as onLocalOption8, with the add message.
        AlbumInfo a = optionsPopup.albums.get(optionsPopup.position);
        if (a != null && a instanceof IHeartRadioAlbumInfo) {
            showLoading(resources.getString(R.string.Adding), true, 5000L);
            IHeartRadioAlbumInfo a1 = (IHeartRadioAlbumInfo) a;
            if (a1.StationItem != null)
                addStation(a1.StationItem);
            else
                WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    private void addStation(IHeartRadioStation station) {
        if (station == null)
            return;

        // Live stations are added directly by id; featured stations first fetch their featured
        // radio id, which AddStationCallback then adds under "CR". Other types and a null station
        // send nothing.
        if (station.type.toLowerCase().contains("live")) {
            if (addCallback == null)
                addCallback = new AddCallback();
            IHeartRadioApi.addToFavorites(station.id, addCallback);
        } else if (station.type.toLowerCase().contains("featured")) {
            if (addStationCallback == null)
                addStationCallback = new AddStationCallback();
            IHeartRadioApi.getFeaturedRadioStationId(station.id, addStationCallback);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops the fragment stack; more replaces the content of R.id.vfrag with a new
                // search fragment, passing true.
                FragmentHelper.popBackStack(getActivity());
            }else if(v==moreButton) {
                IHeartRadioSearchFragment f2 = new IHeartRadioSearchFragment();
                replaceFragment(getActivity(), R.id.vfrag, f2, true);
            }
        }
    };

    class ItemClickListener implements AdapterItemClickListener<IHeartRadioStation> {
        @Override
        public void onItemClick(int itemIndex, List<IHeartRadioStation> modelList) {
            List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
            // Every station in the group is converted, not just the tapped one, so the popup list
            // lines up with itemIndex.
            for (int i = 0; i < modelList.size(); i++) {
                IHeartRadioAlbumInfo albumInfo = IHeartRadioAlbumInfo.convert(modelList.get(i), WAApplication.instance.currentDevice.uuid);
                infos.add(albumInfo);
            }

            setAlbums(infos, itemIndex);
            boolean isHmdx = DeviceProjectChecker.getInstance().isHmdxDevice(WAApplication.instance.currentDevice);
            // The preset option is shown only when the current device passes the Hmdx check.
            setPresetVisible(isHmdx);

            IHeartRadioStation currentStation = modelList.get(itemIndex);
            // Options are set from the cached favorites first and the popup is shown at once;
            // loadStations then reloads the favorites and reapplies the options if the popup is
            // still up.
            updateFavoriteState(currentStation);
            loadStations(currentStation);
            showOptionsAt(contentView);
        }
    }

    class PlayItemListener implements ItemPlayListener<IHeartRadioStation> {
        @Override
        public void onItemPlay(int index, List<IHeartRadioStation> modelList) {
            IHeartRadioStation item = modelList.get(index);
            if (item == null)
                return;
            NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
            // With no stored user info the restriction check is skipped. When the customRadio flag
            // is "0", a featured station only opens the restriction dialog and does not play.
            if (userInfo != null) {
                // Featured stations are blocked when the account's customRadio flag is "0". This
                // check matches "featured" the same way as the branches below.
                if (userInfo.customRadio.equals("0") && item.type.toLowerCase().contains("featured")) {
                    //show message.
                    showOptionDialog(resources.getString(R.string.Explicit_Content_Restricted),
                            resources.getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options),
                            resources.getString(R.string.Cancel), resources.getString(R.string.Options));
                    return;
                }
            }

            // A station that is already playing is not queued again; only the tab switch happens.
            if (isStationPlaying(item.id)) {
                switchToContentTab(false);
                return;
            }

            if (item.type.toLowerCase().contains("live")) {

                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = item.name;
                sourceItem.source = "iHeartRadio";
                // The station id fills the live URL format, and that URL is what identifies the
                // stream.
                sourceItem.searchUrl = String.format(IHeartRadioUrls.getLiveStationUrlFormat(), item.id);
                sourceItem.disabled = false;
                sourceItem.quality = "0";
                sourceItem.visible = false;
                // The queue holds a single empty album at index 0, so playback comes from the
                // source item's searchUrl.
                PlaylistQueueController.playAlbumList(sourceItem, Arrays.asList(new AlbumInfo()), 0);

                switchToContentTab(true);

            } else if (item.type.toLowerCase().contains("featured")) {

                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = item.name;
                sourceItem.source = "iHeartRadio";
                // Featured stations use their own URL format, again filled with the station id.
                sourceItem.searchUrl = String.format(IHeartRadioUrls.getFeaturedStationUrl(), item.id);
                sourceItem.disabled = false;
                sourceItem.quality = "0";
                sourceItem.visible = false;
                PlaylistQueueController.playAlbumList(sourceItem, Arrays.asList(new AlbumInfo()), 0);

                switchToContentTab(true);
            }
        }
    }

    class AddStationCallback extends EmptyCallback {
        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);

            // Clears the loading indicator, shows the failure toast and closes an open popup.
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Added_failed));
            if (optionsPopup != null && optionsPopup.isShowing())
                optionsPopup.dismiss();
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            // A missing result is routed through onFailure so the same cleanup runs.
            if (result == null) {
                onFailure(new Exception("err"));
                return;
            }

            OkHttpResponseItem item = (OkHttpResponseItem) result;
            if (item == null) {
                onFailure(new Exception("err"));
                return;
            }

            // The response body holds the featured radio id; an empty body ends the chain without
            // an add request.
            String stationId = item.body;
            if (stationId == null || stationId.length() == 0)
                return;

            if (addCallback == null)
                addCallback = new AddCallback();
            // Adds the resolved id under "CR", reusing the shared add callback.
            IHeartRadioApi.addStation("CR", stationId, addCallback);
        }
    }

    class DeleteStationCallback extends EmptyCallback {
        @Override
        public void onFailure(Exception e) {
            // Mirrors the add failure path with the delete failure message.
            super.onFailure(e);
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true, getString(R.string.Delete_fail));
            if (optionsPopup != null && optionsPopup.isShowing())
                optionsPopup.dismiss();
        }

        @Override
        public void onSuccess(Object result) {
            super.onSuccess(result);
            if (result == null) {
                onFailure(new Exception("err"));
                return;
            }

            OkHttpResponseItem item = (OkHttpResponseItem) result;
            if (item == null) {
                onFailure(new Exception("err"));
                return;
            }

            // The response body holds the id used for the "CR" delete; an empty body ends the
            // chain without a delete request.
            String stationId = item.body;
            if (stationId == null || stationId.length() == 0)
                return;

            IHeartRadioApi.deleteStation("CR", stationId, deleteCallback);
        }
    }
}
