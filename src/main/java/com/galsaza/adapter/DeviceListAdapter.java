/*
 * Builds the ordered speaker list and binds each row to one of six row layouts. loadDevices and
 * arrangeDevices split devices by their pendSlave role and pendMask, place each master before the
 * slaves whose Router names it, and run the result through insertGroupHeaders, which adds a
 * synthetic "group master" header above some groups. After setDeviceList, getItemViewType picks a
 * layout and getView inflates it, attaches listeners through bindItemViews and fills title, media
 * text, art, volume and background. The WAApplication offline flag and selected, current and
 * secondary devices steer ordering and clicks; setImageLoader must run before rows bind album art.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zentalia.tuneIn.utils.TuneInUtils;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.action.DeviceApi;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.image.ImageLoader;
import com.galsaza.action.firmware.DeviceNameFormatter;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.internet.ConnectionWaiter;
import com.galsaza.action.internet.InternetCheckCallback;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.DeviceFeatures;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.service.delayvolume.DelayVolumeListener;
import com.galsaza.service.delayvolume.DelayVolumeSeekListener;
import com.galsaza.action.albumart.AlbumArtLoader;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesdevconfig.DeviceConnectAPActivity;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.SpeakerGroupFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NewIHeartRadioHomeActivity;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.pagesmsccontent.speakersetting.DeviceInfoHomeActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.Vector;

public class DeviceListAdapter extends IconBaseAdapter {

    /**
     * Bound to the looper of the thread that constructs the adapter; volume commands posted
     * through it run later on that thread.
     */
    private Handler handler;

    /**
     * Cast to Activity for dialogs and runOnUiThread, and to MusicContentPagersActivity on an
     * album-art tap, so it must be such an activity.
     */
    public Context context;

    /**
     * Rows in display order, as produced by loadDevices or arrangeDevices. Position-based logic
     * relies on a "group master" header always being followed by its master.
     */
    public List<DeviceItem> deviceItems = new ArrayList();

    private String noSongText = "";

    public SpeakerGroupFragment musicPagerView;

    private ImageLoader imageLoader = null;

    /**
     * Drag baseline shared by every row's seek bar. It is set at drag start and after each applied
     * step, so group volume changes are applied as increments.
     */
    private int lastVolume = 0;

    ItemListener itemListener = null;

    /**
     * Static, so the 8 s throttle in refreshRightData is shared by every adapter instance. It
     * starts at class load.
     */
    public static long lastReloadTime = System.currentTimeMillis();

    /**
     * bindAlbumArt dereferences this loader without a check, so it must be set before any master
     * or slave row is drawn.
     */
    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public DeviceListAdapter(Context paramContext, SpeakerGroupFragment musicPagerView) {
        this.handler = new Handler();
        this.context = paramContext;
        this.musicPagerView = musicPagerView;
        // Resolved once here and shown by bindMediaText when a track has neither title nor artist.
        this.noSongText = WAApplication.instance.getResources().getString(R.string.No_song);
    }

    /**
     * Builds the complete row list: grouped devices, then one add-speaker row, then two exit rows
     * that share the uuid "end release remain uuid". getItemViewType keys on these fixed uuids, so
     * they must stay in step.
     */
    @SuppressWarnings("unchecked")
    public List<DeviceItem> loadDevices() {
        List localList = new ArrayList();
        localList.clear();
        // The device lock is held for the whole build and released in finally, so it is also
        // released when sorting or grouping throws.
        DeviceManager.getInstance().lockDevices();

        try {
            // Offline, slaves come from SlaveDeviceManager as a copy and are grouped by Router.
            // Online, the manager's own list already holds masters and slaves and sortByRole
            // splits them by pendSlave and pendMask.
            if (WAApplication.instance.offline) {
                localList = sortAndGroup(DeviceManager.getInstance().getDeviceList(), new ArrayList(SlaveDeviceManager.getInstance().getAllDeviceItems()));
            } else {
                localList = sortByRole(DeviceManager.getInstance().getDeviceList());
            }

            // Appended after grouping so insertGroupHeaders, which keeps only masters and their
            // slave runs, cannot drop them.
            localList.add(createAddSpeakerItem("add speaker uuid"));
            for (int i = 0; i < 2; i++) {
                localList.add(createExitGroupItem("end release remain uuid"));
            }

            return localList;
        } finally {
            DeviceManager.getInstance().unlockDevices();
        }
    }

    /**
     * Synthetic header row placed above a group. It carries a prefixed copy of the master's uuid,
     * the group name, and the master's needLoading flag, which bindRowText uses to drive the
     * loading spinner.
     */
    private DeviceItem createGroupMasterItem(String uuid, String groupName, boolean needLoading) {
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.pendSlave = "group master";
        deviceItem.Name = groupName;
        deviceItem.ssidName = "group_master";
        deviceItem.uuid = uuid;
        deviceItem.Router = "";
        deviceItem.IP = "127.0.0.1";
        deviceItem.devInfoExt.setDeviceUUID(uuid);
        deviceItem.needLoading = needLoading;
        return deviceItem;
    }

    /**
     * Footer row whose uuid makes getItemViewType return type 5, the add-speaker layout.
     */
    private DeviceItem createAddSpeakerItem(String uuid) {
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.pendSlave = "end release";
        deviceItem.Name = "";
        deviceItem.ssidName = "add_speaker";
        deviceItem.uuid = uuid;
        deviceItem.Router = "";
        deviceItem.IP = "127.0.0.1";

        return deviceItem;
    }

    /**
     * Footer row whose uuid makes getItemViewType return type 4.
     */
    private DeviceItem createExitGroupItem(String uuid) {
        DeviceItem deviceItem = new DeviceItem();
        deviceItem.pendSlave = "end release";
        deviceItem.Name = "Exit_Group";
        deviceItem.ssidName = "exit_gp";
        deviceItem.uuid = uuid;
        deviceItem.Router = "";
        deviceItem.IP = "127.0.0.1";

        return deviceItem;
    }

    /**
     * Re-sorts an existing list without adding footer rows. Both branches keep "end release" rows
     * by appending them after the grouped devices.
     */
    public List<DeviceItem> arrangeDevices(List<DeviceItem> paramList) {
        if (WAApplication.instance.offline) {
            return arrangeByRouter(paramList);
        }
        return arrangeByMask(paramList);
    }

    /**
     * Offline grouping. Each master is followed by the slaves whose Router equals its uuid. Groups
     * are then ordered by size, largest first, and headers are added. The masters list passed in
     * is sorted in place.
     */
    public synchronized List<DeviceItem> sortAndGroup(List<DeviceItem> masters, List<DeviceItem> slaves) {
        Collections.sort(masters, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareDevices((DeviceItem) arg0, (DeviceItem) arg1);
            }

            public int compareDevices(DeviceItem a, DeviceItem b) {
                // Ascending by nameScore. The long difference is cast to int for the comparator
                // result.
                return (int) (nameScore(a.uuid) - nameScore(b.uuid));
            }
        });
        Collections.sort(slaves, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareDevices((DeviceItem) arg0, (DeviceItem) arg1);
            }

            // Slaves within a group end up in alphabetical Name order, because they are collected
            // in this sorted order.
            public int compareDevices(DeviceItem a, DeviceItem b) {
                return a.Name.compareTo(b.Name);
            }
        });

        // Both maps are keyed by master uuid, so the arrays taken from them below are in uuid
        // order and share indexes. A repeated master uuid replaces the earlier group.
        TreeMap groupSlaves = new TreeMap();
        TreeMap groupCounts = new TreeMap();

        int size = masters.size();
        for (int i = 0; i < size; i++) {
            DeviceItem master = (DeviceItem) masters.get(i);
            List group = new ArrayList();
            List slave = new ArrayList();

            for (int k = 0; k < slaves.size(); k++) {
                DeviceItem slaveItem = (DeviceItem) slaves.get(k);
                // A slave belongs to a master when its Router field holds that master's uuid.
                // Slaves that match no master are left out.
                if (slaveItem.Router.equals(master.uuid)) {
                    slave.add(slaveItem);
                }
            }

            group.add(master);
            group.addAll(slave);

            groupSlaves.put(master.uuid, group);
            groupCounts.put(master.uuid, Integer.valueOf(group.size()));
        }

        // Exchange sort on counts, descending, moving each uuid with its count. For example,
        // counts [1, 3, 2] become [3, 1, 2] at j=0, then [3, 2, 1] at j=1. Equal counts are never
        // swapped directly.
        Integer[] counts = (Integer[]) groupCounts.values().toArray(new Integer[0]);
        String[] uuids = (String[]) groupCounts.keySet().toArray(new String[0]);
        for (int j = 0; j < counts.length; j++) {
            for (int k = j + 1; k < counts.length; k++) {
                if (counts[j].intValue() < counts[k].intValue()) {
                    String uuid = uuids[j];
                    String uuidB = uuids[k];
                    Integer countTemp = counts[k];
                    counts[k] = counts[j];
                    counts[j] = countTemp;
                    uuids[k] = uuid;
                    uuids[j] = uuidB;
                }
            }
        }

        List ordered = new ArrayList();
        for (int n = 0; n < counts.length; n++) {
            ordered.addAll((List) groupSlaves.get(uuids[n]));
        }

        // The header pass decides which of these groups get a "group master" row above them.
        return insertGroupHeaders(ordered);
    }


    /**
     * Copies the input, keeping only each "master" followed by the unbroken run of "slave" rows
     * routed to it, and adds a header before the master when the run qualifies. Rows of other
     * roles and slaves not directly after their master are not copied. The input list is not
     * changed.
     */
    public synchronized List<DeviceItem> insertGroupHeaders(List<DeviceItem> result) {
        int i = 0;

        List arranged = new ArrayList();
        arranged.clear();

        // A null or empty input yields a new empty list, not null.
        if ((result == null) || (result.size() <= 0)) {
            return arranged;
        }

        while (i < result.size()) {
            DeviceItem item = (DeviceItem) result.get(i);
            i++;
            // i has already moved past the master, so the scan starts at the next row. The outer
            // loop later revisits the collected slaves but skips them because they are not
            // masters.
            if (item.pendSlave.equals("master")) {
                if (i > result.size()) {
                    break;
                }

                boolean isMask = false;
                List temp = new ArrayList();
                for (int k = i; k < result.size(); k++) {
                    DeviceItem candidate = (DeviceItem) result.get(k);
                    // The run ends at the first row that is not a slave of this master, even if
                    // later rows are routed to it.
                    if ((candidate.pendSlave.equals("slave")) && (candidate.Router.equals(item.uuid))) {
                        // Offline, any slave qualifies. Online, isMask ends up reflecting only the
                        // last slave in the run. sortByRole and arrangeByMask put masked slaves
                        // after unmasked ones, so a master with any masked slave gets no header.
                        if ((WAApplication.instance.offline) || (candidate.pendMask.equals("unmask"))) {
                            isMask = true;
                        } else {
                            isMask = false;
                        }

                        temp.add(candidate);
                    }

                    else {
                        break;
                    }
                }

                if (isMask) {
                    // For example, [M1, S1 unmask, S2 unmask, M2] online becomes [header(M1), M1,
                    // S1, S2, M2]. The header uuid is "begin group master uuid" followed by M1's
                    // uuid.
                    arranged.add(createGroupMasterItem("begin group master uuid" + item.uuid, item.devStatus.groupName, item.needLoading));
                }

                if (item != null) {
                    arranged.add(item);
                }

                if (temp.size() > 0) {
                    arranged.addAll(temp);
                }

            }

        }

        return arranged;
    }

    /**
     * Online ordering. Each master is followed by its unmasked slaves and then its masked slaves,
     * and headers are added. Rows with any other pendSlave value, such as "unkown" or "end
     * release", are dropped.
     */
    @SuppressWarnings("rawtypes")
    public synchronized List<DeviceItem> sortByRole(List<DeviceItem> result) {
        int i = 0;

        List masters = new ArrayList();
        List slaves = new ArrayList();
        List masked = new ArrayList();
        List ordered = new ArrayList();

        // Three buckets: masters, unmasked slaves, and slaves whose pendMask is "mask".
        for (i = 0; i < result.size(); i++) {
            DeviceItem temp = (DeviceItem) result.get(i);
            if (temp.pendSlave.equals("master")) {
                masters.add(temp);
            } else if (temp.pendSlave.equals("slave")) {
                if (temp.pendMask.equals("mask")) {
                    masked.add(temp);
                } else {
                    slaves.add(temp);
                }
            }
        }

        // Masters are ordered by nameScore ascending, and both slave buckets by Name. Unlike
        // sortAndGroup, no reordering by group size happens here.
        Collections.sort(masters, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareDevices((DeviceItem) arg0, (DeviceItem) arg1);
            }

            public int compareDevices(DeviceItem a, DeviceItem b) {
                return (int) (nameScore(a.uuid) - nameScore(b.uuid));
            }
        });
        Collections.sort(masked, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareDevices((DeviceItem) arg0, (DeviceItem) arg1);
            }

            public int compareDevices(DeviceItem a, DeviceItem b) {
                return a.Name.compareTo(b.Name);
            }
        });
        Collections.sort(slaves, new Comparator() {
            public int compare(Object arg0, Object arg1) {
                return compareDevices((DeviceItem) arg0, (DeviceItem) arg1);
            }

            public int compareDevices(DeviceItem a, DeviceItem b) {
                return a.Name.compareTo(b.Name);
            }
        });

        // Unmasked slaves come before masked ones within each group. insertGroupHeaders depends on
        // this when it decides on headers.
        for (int m = 0; m < masters.size(); m++) {
            DeviceItem master = (DeviceItem) masters.get(m);
            ordered.add(master);
            for (int k = 0; k < slaves.size(); k++) {
                if (((DeviceItem) slaves.get(k)).Router.equals(master.uuid)) {
                    ordered.add(slaves.get(k));
                }
            }
            for (int k = 0; k < masked.size(); k++) {
                if (((DeviceItem) masked.get(k)).Router.equals(master.uuid)) {
                    ordered.add(masked.get(k));
                }
            }
        }

        return insertGroupHeaders(ordered);
    }


    /**
     * Offline re-sort of an existing list. Each master is followed by every row whose Router is
     * that master, of any role. Groups are ordered by member count. Headers are added, and "end
     * release" rows are appended last.
     */
    @SuppressWarnings("rawtypes")
    private List<DeviceItem> arrangeByRouter(List<DeviceItem> devices) {
        List<DeviceItem> arranged = new ArrayList();

        List masters = new ArrayList();
        List slaves = new ArrayList();
        List releases = new ArrayList();

        int i = 0;
        // The slaves bucket is filled but is not used below. Grouping uses Router matches over all
        // devices.
        for (i = 0; i < devices.size(); i++) {
            DeviceItem item = (DeviceItem) devices.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                slaves.add(item);
            } else if (!item.pendSlave.equals("unkown")) {
                if (item.pendSlave.equals("end release")) {
                    releases.add(item);
                }
            }
        }

        LinkedHashMap curMapMasters = new LinkedHashMap();
        LinkedHashMap curMapSlaves = new LinkedHashMap();
        LinkedHashMap singleSize = new LinkedHashMap();

        for (i = 0; i < masters.size(); i++) {
            DeviceItem rounter = (DeviceItem) masters.get(i);
            if (rounter != null) {
                List sub = new ArrayList();
                // Counts every device routed to this master, so the count excludes the master
                // itself. A master with two slaves has count 2.
                for (int k = 0; k < devices.size(); k++) {
                    DeviceItem slaveItem = (DeviceItem) devices.get(k);
                    if (slaveItem.Router.equals(rounter.uuid)) {
                        sub.add(slaveItem);
                    }
                }

                singleSize.put(rounter.uuid, rounter);

                curMapSlaves.put(rounter.uuid, sub);
                curMapMasters.put(rounter.uuid, sub.size());
            }

        }

        // Keys and counts come from the same LinkedHashMap, so index i refers to the same master
        // in both arrays. Keys and counts are swapped together so each count stays paired with
        // its key.
        String[] curKeys = (String[]) curMapMasters.keySet().toArray(new String[0]);
        Integer[] values = (Integer[]) curMapMasters.values().toArray(new Integer[0]);
        // Descending by count. Equal counts are ordered by nameScore descending. For example, two
        // masters with one slave each and scores 144 and 150 end in the order 150, 144.
        for (i = 0; i < values.length; i++) {
            for (int k = i + 1; k < values.length; k++) {
                String uuid = curKeys[i];
                String uuidk = curKeys[k];

                if (values[i].intValue() < values[k].intValue()) {
                    Integer tmpValue = values[k];
                    values[k] = values[i];
                    values[i] = tmpValue;
                    String tmp = curKeys[k];
                    curKeys[k] = curKeys[i];
                    curKeys[i] = tmp;
                } else if ((values[i] == values[k]) && (nameScore(uuid) < nameScore(uuidk))) {
                    String tmp = curKeys[k];
                    curKeys[k] = curKeys[i];
                    curKeys[i] = tmp;
                }

            }

        }

        for (String key : curKeys) {
            arranged.add((DeviceItem) singleSize.get(key));
            arranged.addAll((Collection) curMapSlaves.get(key));
        }

        // Releases are added after the header pass, because insertGroupHeaders would discard them.
        arranged = insertGroupHeaders(arranged);
        arranged.addAll(releases);
        return arranged;
    }

    /**
     * Online re-sort of an existing list. It uses the same master, unmasked and masked order as
     * sortByRole, but without sorting, so the input order of masters is kept. Footer rows are
     * appended after the header pass.
     */
    @SuppressWarnings("rawtypes")
    private List<DeviceItem> arrangeByMask(List<DeviceItem> devices) {
        List<DeviceItem> arranged = new ArrayList();

        List masters = new ArrayList();
        List slaves = new ArrayList();
        List masked = new ArrayList();
        List releases = new ArrayList();

        List temp = new ArrayList();
        StringBuffer scanMessage = new StringBuffer();
        Vector printuuids = new Vector();

        int i = 0;
        for (i = 0; i < devices.size(); i++) {
            DeviceItem item = (DeviceItem) devices.get(i);
            if (item.pendSlave.equals("master")) {
                masters.add(item);
            } else if (item.pendSlave.equals("slave")) {
                if (item.pendMask.equals("mask")) {
                    masked.add(item);
                } else {
                    slaves.add(item);
                }
            } else if (item.pendSlave.equals("end release")) {
                releases.add(item);
            }
        }

        // Each master is followed by its unmasked slaves, then its masked slaves. Slaves whose
        // Router matches no master are omitted.
        for (DeviceItem master : (List<DeviceItem>) masters) {
            appendUniqueUuid(master.uuid, scanMessage, printuuids);
            temp.add(master);
            for (DeviceItem slave : (List<DeviceItem>) slaves) {
                if (slave.Router.equals(master.uuid)) {
                    temp.add(slave);
                }
            }
            for (DeviceItem slave : (List<DeviceItem>) masked) {
                if (slave.Router.equals(master.uuid)) {
                    temp.add(slave);
                }
            }
        }

        arranged = insertGroupHeaders(temp);

        arranged.addAll(releases);

        return arranged;
    }

    /**
     * Appends the uuid and the separator "==>" to buf only the first time that uuid is seen. The
     * uuids list is the seen set and is checked with a linear scan.
     */
    private void appendUniqueUuid(String uuid, StringBuffer buf, List<String> uuids) {
        boolean exist = false;
        for (int i = 0; i < uuids.size(); i++) {
            String puid = uuids.get(i);
            if ((puid != null) && (puid.equals(uuid))) {
                exist = true;
                break;
            }
        }

        if (!exist) {
            buf.append(uuid);
            buf.append("==>");
            uuids.add(uuid);
        }
    }

    // Sort key: sum of the characters from the last '-' of the uuid onwards.
    private long nameScore(String deviceUUID) {
        // The substring starts at the last '-', so a uuid without '-' makes substring(-1) throw.
        // For example, "ab-12" scores '-'+'1'+'2' = 45+49+50 = 144.
        char[] ch = deviceUUID.substring(deviceUUID.lastIndexOf("-")).toCharArray();

        long ret = 0L;
        for (int i = 0; i < ch.length; i++) {
            ret += ch[i];
        }
        return ret;
    }

    /**
     * Stores the caller's list itself rather than a copy, then asks the list view to redraw all
     * rows.
     */
    public void setDeviceList(List<DeviceItem> list) {
        this.deviceItems = list;
        notifyDataSetChanged();
    }

    public List<DeviceItem> getDeviceList() {
        return this.deviceItems;
    }

    public int getCount() {
        if (this.deviceItems == null) {
            return 0;
        }
        return this.deviceItems.size();
    }

    /**
     * Returns the position boxed as an Integer, not the DeviceItem. Callers needing the device
     * must use getDeviceList.
     */
    public Object getItem(int paramInt) {
        return Integer.valueOf(paramInt);
    }

    public long getItemId(int paramInt) {
        return paramInt;
    }

    /**
     * Must cover every value getItemViewType can return, 0 to 5, so that recycled views always
     * match the layout they were inflated for.
     */
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Maps a row to a layout. 0 is the header, 1 is a master-style row, 2 is a slave-style row, 3
     * is "unkown", 4 is an exit footer, and 5 is add speaker, which is also the fallback for
     * anything unmatched or an empty list.
     */
    public int getItemViewType(int index) {
        if ((this.deviceItems != null) && (this.deviceItems.size() > 0)) {
            DeviceItem curItemItem = (DeviceItem) this.deviceItems.get(index);
            if (curItemItem.pendSlave.equals("group master")) {
                return 0;
            }
            // A master gets the slave-style layout (2) when the next row is routed to it and
            // either the app is offline or that slave is "unmask". Otherwise it gets the master
            // layout (1).
            if (curItemItem.pendSlave.equals("master")) {
                DeviceItem nextItem = null;

                if (index + 1 < getCount()) {
                    nextItem = (DeviceItem) this.deviceItems.get(index + 1);
                }

                if (nextItem != null) {
                    if (nextItem.Router.equals(curItemItem.uuid)) {
                        if (WAApplication.instance.offline) {
                            return 2;
                        }

                        if (nextItem.pendMask.equals("unmask")) {
                            return 2;
                        }
                        return 1;
                    }

                    return 1;
                }

                return 1;
            }
            // Offline, every slave uses type 2. Online, a masked slave is drawn with the master
            // layout (1) and an unmasked one with type 2.
            if (curItemItem.pendSlave.equals("slave")) {
                if (WAApplication.instance.offline) {
                    return 2;
                }

                if (curItemItem.pendMask.equals("mask")) {
                    return 1;
                }
                return 2;
            }
            if (curItemItem.pendSlave.equals("unkown")) {
                return 3;
            }
            // "end release" rows are told apart only by uuid. Other uuids fall through to 5.
            if (curItemItem.pendSlave.equals("end release")) {
                if (curItemItem.uuid.equals("add speaker uuid")) {
                    return 5;
                }
                if (curItemItem.uuid.equals("end release remain uuid")) {
                    return 4;
                }
            }

            return 5;
        }

        return 5;
    }


    /**
     * Inflates or reuses the view for the row's layout type and binds it. Each type fills a
     * different subset of ViewHolder fields, and the bind helpers skip any field left null.
     */
    public View getView(final int groupPosition, View groupView, final ViewGroup parent) {
        final int cellType = getItemViewType(groupPosition);

        final DeviceItem itemGroup = (DeviceItem) this.deviceItems.get(groupPosition);
        final DeviceItem itemChild;
        // The row after this one. For a header row it is the master the header stands for, and
        // every binder below uses it in place of the header. It is null for the last row.
        int ind = groupPosition + 1;
        if (ind < getCount()) {
            itemChild = (DeviceItem) this.deviceItems.get(ind);
        } else {
            itemChild = null;
        }

        switch (cellType) {
            // The header uses the same layout and holder fields as a master row. Control falls
            // into case 1 with groupView already set, so the tag lookup there returns this holder.
            case 0:
                ViewHolder holderGroup = null;
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                    holderGroup.rootLayout = ((RelativeLayout) groupView);
                    holderGroup.infoBox = ((RelativeLayout) groupView.findViewById(R.id.vsong_info_rbox));
                    holderGroup.dragTitle = ((TextView) groupView.findViewById(R.id.drag_handle_title));
                    holderGroup.volumeSeekBar = ((SeekBar) groupView.findViewById(R.id.vdevice_select_volseeker));
                    holderGroup.albumArt = ((ImageView) groupView.findViewById(R.id.vsong_album));
                    holderGroup.singerText = ((TextView) groupView.findViewById(R.id.vsong_singer));
                    holderGroup.songTitle = ((TextView) groupView.findViewById(R.id.vsong_title));
                    holderGroup.swipeLayout = ((SwipeLayout) groupView.findViewById(R.id.swipe));
                    holderGroup.settingMenu = ((TextView) groupView.findViewById(R.id.vmenu_setting_device));
                    holderGroup.updateIcon = ((ImageView) groupView.findViewById(R.id.vdev_update_new));
                    holderGroup.playButton = ((ImageView) groupView.findViewById(R.id.vsong_play));
                    holderGroup.backgroundImage = ((ImageView) groupView.findViewById(R.id.vimg_bg));
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }

                // fall through: group header rows are bound like master rows
            case 1:
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_master_scroller, null);
                    holderGroup.rootLayout = ((RelativeLayout) groupView);
                    holderGroup.infoBox = ((RelativeLayout) groupView.findViewById(R.id.vsong_info_rbox));
                    holderGroup.dragTitle = ((TextView) groupView.findViewById(R.id.drag_handle_title));
                    holderGroup.volumeSeekBar = ((SeekBar) groupView.findViewById(R.id.vdevice_select_volseeker));
                    holderGroup.albumArt = ((ImageView) groupView.findViewById(R.id.vsong_album));
                    holderGroup.singerText = ((TextView) groupView.findViewById(R.id.vsong_singer));
                    holderGroup.songTitle = ((TextView) groupView.findViewById(R.id.vsong_title));
                    holderGroup.swipeLayout = ((SwipeLayout) groupView.findViewById(R.id.swipe));
                    holderGroup.settingMenu = ((TextView) groupView.findViewById(R.id.vmenu_setting_device));
                    holderGroup.updateIcon = ((ImageView) groupView.findViewById(R.id.vdev_update_new));
                    holderGroup.playButton = ((ImageView) groupView.findViewById(R.id.vsong_play));
                    holderGroup.backgroundImage = ((ImageView) groupView.findViewById(R.id.vimg_bg));
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }

                holderGroup.uuid = itemGroup.uuid;
                final View row = groupView;
                final ViewHolder rowHolder = holderGroup;
                // Rebinds album art once, just before the row is first drawn, and then removes
                // itself. Returning false cancels that drawing pass, so the row is drawn on a
                // later pass with the rebound art.
                groupView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            public boolean onPreDraw() {
                                row.getViewTreeObserver().removeOnPreDrawListener(this);

                                DeviceItem slaveItem = null;

                                if (itemGroup.pendSlave.equals("group master")) {
                                    slaveItem = itemChild;
                                } else {
                                    slaveItem = itemGroup;
                                }

                                bindRowForPosition(rowHolder, slaveItem, groupPosition);
                                return false;
                            }
                        });
                // Listeners are attached first, then art, text and now-playing state, then the
                // selection background. For a header, art comes from the master in the next row.
                bindItemViews(holderGroup, itemGroup, itemChild, groupPosition);
                if (itemGroup.pendSlave.equals("group master")) {
                    bindRowForPosition(holderGroup, itemChild, groupPosition);
                } else {
                    bindRowForPosition(holderGroup, itemGroup, groupPosition);
                }

                bindRowText(holderGroup, itemGroup, itemChild, groupPosition);
                updateBackground(holderGroup, groupPosition, itemGroup, itemChild);
                // For a header directly above its master, the drag handle id is renamed and the
                // first child is pinned to it with ALIGN_TOP (6) and ALIGN_BOTTOM (8). After the
                // rename, a recycled view no longer finds drag_handle, so this runs once per
                // inflated view.
                if (itemGroup.pendSlave.equals("group master")) {
                    if ((itemChild != null) && (itemChild.pendSlave.equals("master"))) {
                        View drag_handle = groupView.findViewById(R.id.drag_handle);
                        if (drag_handle != null) {
                            drag_handle.setId(R.id.drag_handle_none);
                            View infoChild = ((ViewGroup) groupView).getChildAt(0);
                            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) infoChild.getLayoutParams();
                            para.addRule(6, R.id.drag_handle_none);
                            para.addRule(8, R.id.drag_handle_none);
                            infoChild.setLayoutParams(para);
                        }
                    }
                }

                break;
            // Slave-style layout. It has no album art, singer, song title, play or update views,
            // so those binders return early, and it adds the channel and group buttons.
            case 2:
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_slave_scroller, null);
                    holderGroup.rootLayout = ((RelativeLayout) groupView);
                    holderGroup.infoBox = ((RelativeLayout) groupView.findViewById(R.id.vsong_info_rbox));
                    holderGroup.dragTitle = ((TextView) groupView.findViewById(R.id.drag_handle_title));
                    holderGroup.volumeSeekBar = ((SeekBar) groupView.findViewById(R.id.vdevice_select_volseeker));
                    holderGroup.swipeLayout = ((SwipeLayout) groupView.findViewById(R.id.swipe));
                    holderGroup.settingMenu = ((TextView) groupView.findViewById(R.id.vmenu_setting_device));
                    holderGroup.channelButton = ((ImageView) groupView.findViewById(R.id.vdevice_select_channel_bar));
                    holderGroup.groupButton = ((ImageView) groupView.findViewById(R.id.vdevice_solutiongroup));
                    holderGroup.backgroundImage = ((ImageView) groupView.findViewById(R.id.vimg_bg));
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }

                holderGroup.uuid = itemGroup.uuid;
                bindRowForPosition(holderGroup, itemGroup, groupPosition);
                bindItemViews(holderGroup, itemGroup, itemChild, groupPosition);
                bindRowText(holderGroup, itemGroup, itemChild, groupPosition);
                updateBackground(holderGroup, groupPosition, itemGroup, itemChild);
                break;
            // "unkown" row. Only the title and swipe layout are found, and the swipe layout is
            // hidden. No background is applied because backgroundImage stays null.
            case 3:
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_unknown_scroller, null);
                    holderGroup.rootLayout = ((RelativeLayout) groupView);
                    holderGroup.dragTitle = ((TextView) groupView.findViewById(R.id.vdev_alias));
                    holderGroup.swipeLayout = ((SwipeLayout) groupView.findViewById(R.id.swipe));
                    holderGroup.swipeLayout.setVisibility(View.GONE);
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }

                bindItemViews(holderGroup, itemGroup, itemChild, groupPosition);
                bindRowText(holderGroup, itemGroup, itemChild, groupPosition);
                break;
            // The holder here has no fields set, so every binder returns early. bindAlbumArt also
            // skips this row by its uuid.
            case 4:
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(R.layout.item_sortview_endrelease_remain_scroller, null);
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }

                bindItemViews(holderGroup, itemGroup, itemChild, groupPosition);
                bindRowText(holderGroup, itemGroup, itemChild, groupPosition);
                break;
            // The click listener is set again on every bind. It opens the add-device screen only
            // when DeviceManager has at least one device.
            case 5:
                if (groupView == null) {
                    holderGroup = new ViewHolder();
                    groupView = LayoutInflater.from(this.context).inflate(
                            R.layout.item_sortview_add_speaker_scroller, null);
                    groupView.setTag(holderGroup);
                } else {
                    holderGroup = (ViewHolder) groupView.getTag();
                }
                RelativeLayout addBox = (RelativeLayout) groupView.findViewById(R.id.vinfo_box);

                addBox.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View arg0) {
                        if ((DeviceManager.getInstance().getDeviceList() == null) || (DeviceManager.getInstance().getDeviceList().size() <= 0)) {
                            return;
                        }

                        if (DeviceListAdapter.this.context != null) {
                            Intent wIntent = new Intent(DeviceListAdapter.this.context, LinkDeviceAddActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to
                            // the front instead of stacking a new copy. The same flag is used for
                            // the other launches in this class.
                            wIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            DeviceListAdapter.this.context.startActivity(wIntent);
                        }
                    }
                });
                break;
            default:
                break;
        }

        return groupView;
    }

    /**
     * Attaches all tap and seek listeners. Each binder checks its own holder field, so the
     * listeners that get attached depend on the layout that was inflated.
     */
    private void bindItemViews(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild, final int groupPosition) {
        bindSelectClick(holder, itemGroup, itemChild, groupPosition);
        bindVolumeSeekBar(holder, itemGroup, itemChild);
        bindSettingClick(holder, itemGroup, itemChild);
        bindUpdateClick(holder, itemGroup, itemChild);
        bindChannelClick(itemGroup, itemChild, holder);
        bindGroupClick(holder, itemGroup, itemChild);
        bindPlayClick(holder, itemGroup, itemChild);
    }

    /**
     * Album-art tap selects the row's device as current. It sets the app-wide controller, current
     * device and selected uuid, notifies observers, and may then offer to align the speaker's
     * voice-prompt language.
     */
    private void bindSelectClick(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild, final int groupPosition) {
        if ((holder.albumArt == null)) {
            return;
        }

        holder.albumArt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DeviceItem dev = null;

                // hasGroup is set on the row's object before the lookup below. bindRowText reads
                // it to title a header with the group name.
                if (itemGroup.pendSlave.equals("group master")) {
                    dev = itemChild;
                    dev.hasGroup = true;
                } else {
                    dev = itemGroup;
                    dev.hasGroup = false;
                }

                // Works on DeviceManager's entry for this uuid. The tap does nothing if the device
                // is no longer known.
                dev = DeviceManager.getInstance().getDeviceItem(dev.uuid);

                if (dev == null) {
                    return;
                }

                // A device flagged by isBuildBackup first gets the firmware dialog, and selection
                // stops there.
                if (DeviceListAdapter.this.checkFirmwareUpgrade(dev)) {
                    return;
                }

                DeviceController device = ServiceManager.getInstance().getController(dev.uuid);

                if (device == null) {
                    return;
                }

                WAApplication.instance.setDeviceController(device);

                WAApplication.instance.currentDevice = dev;
                WAApplication.instance.selectedDeviceUuid = dev.uuid;

                MenuSlideManager.getInstance().setUuid(dev.uuid);

                // Requires context to be a MusicContentPagersActivity, or this cast throws.
                MusicContentPagersActivity activity = (MusicContentPagersActivity) DeviceListAdapter.this.context;

                RightFragObservable.getInstance().notifyTopMiniBarUpdate();

                // Pauses the calling thread for 150 ms between the mini-bar notification and the
                // status notification.
                try {
                    Thread.sleep(150L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                RightFragObservable.getInstance().notifyDeviceStatusUpdated(groupPosition);

                // Receivers match on this exact action string, including the repeated spaces.
                activity.sendBroadcast(new Intent("all status   update"));
                if (dev.bPopUpLanguageSetting) {
                    DeviceListAdapter.this.promptLanguageSetting(dev);
                }
            }
        });
    }

    /**
     * Checks whether the app's language is one the speaker supports. If so, it reads the speaker's
     * current prompt language asynchronously and shows the prompt only when the two differ.
     */
    private void promptLanguageSetting(final DeviceItem deviceItem) {

        if (deviceItem == null) {
            return;
        }

        String language = getSystemLanguage();

        if (TextUtils.isEmpty(language) || !isLanguageSupported(deviceItem, language)) {
            return;
        }

        // The result arrives in a callback, and errors are ignored, so no prompt is shown when the
        // property fetch fails.
        DeviceApi.fetchDeviceProperty(deviceItem, new DeviceApi.DevicePropertyCallback() {
            public void onPropertyReceived(String uuid, DeviceProperty property) {
                if (DeviceListAdapter.this.isLanguageMismatch(property.language)) {
                    showLanguagePrompt(deviceItem);
                }

            }

            public void onError(Throwable error) {
            }
        });
    }

    /**
     * True when the speaker's code is one of the seven known codes and the app is not currently in
     * that language. For example, "en_us" with a German locale gives true. Empty or unknown codes
     * give false. A null language would throw on length().
     */
    private boolean isLanguageMismatch(String language) {

        if (language.length() == 0) {
            return false;
        }

        if ((language.trim().equals("zh_cn")) && (!NetworkUtils.isChinese())) {
            return true;
        }

        if ((language.trim().equals("en_us")) && (!NetworkUtils.isEnglish())) {
            return true;
        }
        if ((language.trim().equals("Ger_de")) && (!NetworkUtils.isGerman())) {
            return true;
        }
        if ((language.trim().equals("spanish")) && (!NetworkUtils.isSpanish())) {
            return true;
        }
        if ((language.trim().equals("french")) && (!NetworkUtils.isFrench())) {
            return true;
        }
        if ((language.trim().equals("portuguese")) && (!NetworkUtils.isPortuguese())) {
            return true;
        }
        if ((language.trim().equals("italian")) && (!NetworkUtils.isItalian())) {
            return true;
        }

        return false;
    }

    /**
     * Asks whether to change the speaker's prompt language. Both buttons close the dialog.
     * bPopUpLanguageSetting is cleared on cancel, or on confirm only after the device accepts the
     * change.
     */
    private void showLanguagePrompt(final DeviceItem deviceItem) {

        LinkOkDialog linkOkDialog = new LinkOkDialog((Activity) this.context);

        String dialogDesc = WAApplication.instance.getResources().getString(R.string.The_prompt_voice_of_speaker_is_different_from_the_language_of_your_App);

        linkOkDialog.setAliasText(dialogDesc);

        linkOkDialog.setAliasColor(WAApplication.instance.getResources().getColor(R.color.blue_txt_normal));

        linkOkDialog.setListener(new LinkOkDialog.LinkOkListener() {

            // Sends the app's language code, or "en_us" when the speaker lacks that language.
            // Nothing is sent when the app language is not one of the seven codes, and the flag
            // then stays set.
            public void onConfirm(Dialog dialog) {
                String language = DeviceListAdapter.this.getSystemLanguage();
                if (!TextUtils.isEmpty(language)) {
                    if (!DeviceListAdapter.this.isLanguageSupported(deviceItem, language)) {
                        language = "en_us";
                    }

                    DeviceApi.setLanguage(deviceItem, language, new EmptyCallback() {
                        public void onSuccess(Object data) {
                            super.onSuccess(data);
                            deviceItem.bPopUpLanguageSetting = false;
                        }

                        public void onFailure(Exception e) {
                            super.onFailure(e);
                        }
                    });
                }

                dialog.dismiss();
            }

            public void onCancel(Dialog dialog) {
                deviceItem.bPopUpLanguageSetting = false;
                dialog.dismiss();
            }
        });
        linkOkDialog.show();
    }

    /**
     * The language mask comes from the device status, replaced by the project override when one
     * exists. The primary override wins over the secondary one.
     */
    private boolean isLanguageSupported(DeviceItem device, String language) {

        int lang = device.devStatus.languages;

        if (DeviceProjectChecker.getInstance().hasLanguageOverride(device.devStatus.project)) {
            lang = DeviceProjectChecker.getInstance().getOverrideLanguages(device.devStatus.project);
        } else if (DeviceProjectChecker.getInstance().hasSecondaryLanguageOverride(device.devStatus.project)) {
            lang = DeviceProjectChecker.getInstance().getSecondaryOverrideLanguages(device.devStatus.project);
        }

        DeviceFeatures fe = new DeviceFeatures(lang);

        // Bit positions checked, as used here: 1 zh_cn, 2 en_us, 3 Ger_de, 5 spanish, 6 french, 7
        // portuguese, 8 italian. The first supported match returns true.
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 1)) &&
                (language.equals("zh_cn"))) {
            return true;
        }
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 2)) &&
                (language.equals("en_us"))) {
            return true;
        }
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 6)) &&
                (language.equals("french"))) {
            return true;
        }
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 5)) &&
                (language.equals("spanish"))) {
            return true;
        }
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 3)) &&
                (language.equals("Ger_de"))) {
            return true;
        }
        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 7)) &&
                (language.equals("portuguese"))) {
            return true;
        }

        if ((MenuBarFeatureUtils.isMaskFeatureSupported(fe, 8)) &&
                (language.equals("italian"))) {
            return true;
        }
        return false;
    }

    /**
     * Checks locales in a fixed order and returns the first match. The codes are the same strings
     * isLanguageSupported and isLanguageMismatch compare against. Any other locale gives "".
     */
    private String getSystemLanguage() {
        if (NetworkUtils.isChinese()) {
            return "zh_cn";
        }

        if (NetworkUtils.isEnglish()) {
            return "en_us";
        }

        if (NetworkUtils.isSpanish()) {
            return "spanish";
        }

        if (NetworkUtils.isGerman()) {
            return "Ger_de";
        }

        if (NetworkUtils.isFrench()) {
            return "french";
        }
        if (NetworkUtils.isPortuguese()) {
            return "portuguese";
        }

        if (NetworkUtils.isItalian()) {
            return "italian";
        }

        return "";
    }

    /**
     * Wraps the row's seek bar in DelayVolumeSeekListener, which turns seek events into the
     * drag-start, dragging, applied and committed callbacks below. For a header row, the callbacks
     * act on the master in the next row.
     */
    private void bindVolumeSeekBar(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild) {
        if ((holder.volumeSeekBar == null)) {
            return;
        }

        DelayVolumeListener listener = new DelayVolumeListener() {

            // The drag has ended. volumeOnlyMode is cleared, the device's delayed-volume timer is
            // told to stop holding refreshes and is restarted, and a volume broadcast is sent.
            public void onVolumeCommitted() {
                DeviceListAdapter.this.musicPagerView.volumeOnlyMode = false;

                DeviceItem dev = null;

                if (itemGroup.pendSlave.equals("group master")) {
                    dev = itemChild;
                } else {
                    dev = itemGroup;
                }

                if (dev != null) {
                    dev.devInfoExt.mVolumeDelayedTimer.setRefreshTime(false);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }

                WAApplication.instance.sendBroadcast(new Intent("volume update "));

                MessageDataItem data = new MessageDataItem();
                data.strDevUUID = "";
            }

            // While dragging, the timer is set to hold incoming volume refreshes and restarted,
            // which keeps device reports from moving the bar under the finger.
            public void onVolumeDragging() {
                DeviceItem dev = null;

                if (itemGroup.pendSlave.equals("group master")) {
                    dev = itemChild;
                } else {
                    dev = itemGroup;
                }

                if (dev != null) {
                    dev.devInfoExt.mVolumeDelayedTimer.setRefreshTime(true);
                    dev.devInfoExt.mVolumeDelayedTimer.updateStartTime();
                }
            }


            // Posted to handler, so the volume commands run on the adapter's looper thread and not
            // inside the seek callback.
            public void onVolumeApplied(int value) {
                DeviceListAdapter.this.handler.post(new Runnable() {
                    public void run() {
                        if (itemGroup.pendSlave.equals("group master")) {
                            DeviceItem dev = itemChild;
                            // Group volume moves by the change since the last step. For example, a
                            // drag from 40 to 50 gives volDif 10, so a master at 30 goes to 40 and
                            // a slave at 95 goes to 105, which is clamped to 100.
                            int volDif = value - DeviceListAdapter.this.lastVolume;
                            int newVol = dev.devInfoExt.getDlnaCurrentVolume() + volDif;

                            if (newVol <= 0)
                                newVol = 0;
                            else if (newVol >= 100) {
                                newVol = 100;
                            }

                            // At either end of the bar, every member is forced to 0 or 100 so the
                            // whole group reaches the extreme regardless of earlier differences.
                            if (value <= 0) {
                                DeviceListAdapter.this.setVolume(dev, 0);
                            } else if (value >= 100) {
                                DeviceListAdapter.this.setVolume(dev, 100);
                            } else {
                                DeviceListAdapter.this.setVolume(dev, newVol);
                            }
                            // The same delta is applied to each slave registered under the
                            // master's uuid in SlaveDeviceManager.
                            List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(dev.uuid);

                            if ((slaves == null) || (slaves.size() <= 0)) {
                                return;
                            }
                            int countGroupItem = slaves.size();
                            for (int i = 0; i < countGroupItem; i++) {
                                DeviceItem slaveItem = (DeviceItem) slaves.get(i);
                                if (slaveItem != null) {
                                    newVol = slaveItem.devInfoExt.getDlnaCurrentVolume() + volDif;
                                    if (newVol <= 0)
                                        newVol = 0;
                                    else if (newVol >= 100) {
                                        newVol = 100;
                                    }
                                    if (value <= 0) {
                                        DeviceListAdapter.this.setVolume(slaveItem, 0);
                                    } else if (value >= 100) {
                                        DeviceListAdapter.this.setVolume(slaveItem, 100);
                                    } else {
                                        DeviceListAdapter.this.setVolume(slaveItem, newVol);
                                    }
                                }
                            }
                        } else {
                            // A non-header row sets the bar value directly, without any delta.
                            DeviceItem dev = itemGroup;
                            DeviceListAdapter.this.setVolume(dev, value);
                        }

                        // Becomes the baseline for the next applied step in the same drag.
                        DeviceListAdapter.this.lastVolume = value;
                    }
                });
            }

            // The starting progress becomes the delta baseline. volumeOnlyMode stays set until
            // onVolumeCommitted.
            public void onVolumeDragStart(int progress) {
                DeviceListAdapter.this.musicPagerView.volumeOnlyMode = true;
                DeviceListAdapter.this.lastVolume = progress;
            }

        };
        holder.volumeSeekBar.setOnSeekBarChangeListener(new DelayVolumeSeekListener(listener));
    }

    /**
     * Sends the volume for one device and mirrors it in the local cache once a controller or
     * router is found. A "volume update " broadcast is sent even when no command went out.
     */
    private void setVolume(final DeviceItem device, final int volume) {
        String uuid = device.uuid;
        if (device == null) {
            return;
        }

        // Masters are set through their own controller.
        if (device.pendSlave.equals("master")) {
            DeviceController controller = ServiceManager.getInstance().getController(uuid);
            if (controller != null) {
                device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                controller.setVolume(volume);
            }
        } else if (device.pendSlave.equals("slave")) {
            // Online, a slave has its own controller. Offline, the command goes through its router
            // via MultiroomApi, posted to handler and only when the router is known.
            if (!WAApplication.instance.offline) {
                DeviceController controller = ServiceManager.getInstance().getController(uuid);
                if (controller != null) {
                    device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                    controller.setVolume(volume);
                }
            } else {
                this.handler.post(new Runnable() {
                    public void run() {
                        DeviceItem router = DeviceManager.getInstance().getDeviceItem(device.Router);
                        if (router != null) {
                            device.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
                            MultiroomApi.setSlaveVolume(router, device, volume);
                        }
                    }
                });
            }

            // SlaveDeviceManager keeps its own entry for the slave, which is updated too so that
            // bindRowState, which reads that entry for unmasked slaves, shows the new value.
            DeviceItem slaveItem = SlaveDeviceManager.getInstance().getDeviceItem(device.uuid);
            if (slaveItem != null) {
                slaveItem.devInfoExt.setDlnaCurrentVolumeByLocal(volume);
            }
        }

        WAApplication.instance.sendBroadcast(new Intent("volume update "));
    }

    /**
     * Opens the device settings screen for the row's device, passed through
     * WAApplication.secondaryDevice. A header row opens the settings of its master.
     */
    private void bindSettingClick(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild) {
        if ((holder.settingMenu == null)) {
            return;
        }

        holder.settingMenu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DeviceItem dev = null;

                if (itemGroup.pendSlave.equals("group master")) {
                    dev = itemChild;
                    dev.hasGroup = true;
                } else {
                    dev = itemGroup;
                    dev.hasGroup = false;
                }

                if (dev == null) {
                    return;
                }

                WAApplication.instance.secondaryDevice = dev;

                Intent wIntent = new Intent(DeviceListAdapter.this.context, DeviceInfoHomeActivity.class);
                wIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DeviceListAdapter.this.context.startActivity(wIntent);
            }
        });
    }

    /**
     * The update icon first checks the firmware-backup case and then offers an available update.
     * No more than one dialog is shown.
     */
    private void bindUpdateClick(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild) {
        if ((holder.updateIcon == null)) {
            return;
        }

        holder.updateIcon.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                DeviceItem dev = null;
                if (itemGroup.pendSlave.equals("group master")) {
                    dev = itemChild;
                } else {
                    dev = itemGroup;
                }

                dev = DeviceManager.getInstance().getDeviceItem(dev.uuid);

                if (dev == null) {
                    return;
                }

                if (DeviceListAdapter.this.checkFirmwareUpgrade(dev)) {
                    return;
                }

                if (DeviceListAdapter.this.checkUpdateAvailable(dev)) {
                    return;
                }
            }
        });
    }

    /**
     * The group button's action depends on mode. Online it starts multiroom drops. Offline it
     * ungroups or changes group membership.
     */
    private void bindGroupClick(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild) {
        if ((holder.groupButton == null)) {
            return;
        }

        holder.groupButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("rawtypes")
            public void onClick(View arg0) {
                DeviceItem srcItem = null;
                if (itemGroup.pendSlave.equals("group master")) {
                    srcItem = itemChild;
                } else {
                    srcItem = itemGroup;
                }

                // Online, a master starts a drop for each of its slaves, with the master as
                // target. Nothing happens if SlaveDeviceManager has no list for it.
                if (!WAApplication.instance.offline) {
                    List slaves = null;
                    if (srcItem.pendSlave.equals("master")) {
                        slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(srcItem.uuid);
                        if (slaves == null) {
                            return;
                        }

                        if (slaves.size() == 1) {
                            DeviceListAdapter.this.musicPagerView.startMultiRoomDrop((DeviceItem) slaves.get(0), srcItem);
                        } else {
                            int countGroupItem = slaves.size();
                            for (int i = 0; i < countGroupItem; i++) {
                                DeviceItem slave = (DeviceItem) slaves.get(i);
                                if (slave != null) {
                                    DeviceListAdapter.this.musicPagerView.startMultiRoomDrop(slave, srcItem);
                                }
                            }
                        }

                    } else if ((srcItem.pendSlave.equals("slave")) && (srcItem.pendMask.equals("unmask"))) {
                        // An unmasked slave starts a drop with its router as target. The router
                        // comes from DeviceManager and may be null if unknown.
                        DeviceItem Router = DeviceManager.getInstance().getDeviceItem(srcItem.Router);
                        DeviceListAdapter.this.musicPagerView.startMultiRoomDrop(srcItem, Router);
                    }

                    return;
                }
                // Offline, tapping a master ungroups it.
                if (srcItem.pendSlave.equals("master")) {
                    DeviceListAdapter.this.musicPagerView.startUngroup(srcItem);
                    return;
                }

                DeviceItem router = DeviceManager.getInstance().getDeviceItem(srcItem.Router);
                if (router == null) {
                    return;
                }

                if (srcItem.pendSlave.equals("master")) {
                    return;
                }

                // Offline, when the slave is its router's only slave the whole group is ungrouped.
                // Otherwise applyGroupChange is called with false for this one slave.
                List slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(router.uuid);

                if (slaves == null) {
                    return;
                }

                if (slaves.size() == 1) {
                    DeviceListAdapter.this.musicPagerView.startUngroup(router);
                } else {
                    DeviceListAdapter.this.musicPagerView.applyGroupChange(false, srcItem, router);
                }
            }

        });
    }

    /**
     * A row is highlighted when it is the selected device (selectedDeviceUuid), or a slave of the
     * selected router (offline or unmasked), or a header whose next row is selected. The selected
     * row's position is stored in statusVersion.
     */
    private void updateBackground(final ViewHolder holder, int position, final DeviceItem itemGroup, final DeviceItem itemChild) {
        // The selection is read at bind time, so a selection change shows only after the list is
        // redrawn, for example through notifyDataSetChanged.
        String uuid = WAApplication.instance.selectedDeviceUuid;
        DeviceItem dev = itemGroup;
        if (dev == null) {
            return;
        }
        if (uuid == null) {
            holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_default);
        } else if (uuid.equals(dev.uuid)) {
            this.musicPagerView.statusVersion = position;
            holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_selected);
        } else if ((dev.Router.equals(uuid)) && (dev.pendSlave.equals("slave"))) {
            if (WAApplication.instance.offline)
                holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_selected);
            else if (dev.pendMask.equals("unmask")) {
                holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_selected);
            } else {
                holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_default);
            }
        } else if ((dev.pendSlave.equals("group master")) && (itemChild.uuid.equals(uuid))) {
            holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_selected);
        } else {
            holder.backgroundImage.setBackgroundResource(R.drawable.devicemanage_devicelist_012_default);
        }
    }

    /**
     * Cycles the row device's output channel on each tap and applies it at once. A header row acts
     * on its master.
     */
    private void bindChannelClick(final DeviceItem itemGroup, final DeviceItem itemChild, final ViewHolder holder) {
        if ((holder.channelButton == null)) {
            return;
        }

        holder.channelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                DeviceItem srcDev = null;

                if (itemGroup.pendSlave.equals("group master"))
                    srcDev = itemChild;
                else {
                    srcDev = itemGroup;
                }

                WAApplication.instance.secondaryDevice = srcDev;
                String uuid = srcDev.uuid;
                if (srcDev == null) {
                    return;
                }

                // The cycle is 0 → 1 → 2 → 0. Any other stored value is sent unchanged.
                int curChannel = srcDev.devInfoExt.getDlnaChannel();

                if (curChannel == 0) {
                    curChannel = 1;
                } else if (curChannel == 1) {
                    curChannel = 2;
                } else if (curChannel == 2) {
                    curChannel = 0;
                }
                // ** DlnaChannel [0 都开启（默认），1 左声道开启，2 右声道开启] */

                if (srcDev.pendSlave.equals("master")) {
                    // Masters and online slaves are set through their controller. An offline slave
                    // is set through its router with MultiroomApi.
                    DeviceController dev = ServiceManager.getInstance().getController(uuid);
                    if (dev != null) {
                        dev.setChannel(curChannel);
                    }

                } else if (srcDev.pendSlave.equals("slave")) {
                    if (!WAApplication.instance.offline) {
                        DeviceController dev = ServiceManager.getInstance().getController(uuid);
                        if (dev != null) {
                            dev.setChannel(curChannel);
                        }

                    } else {
                        DeviceItem router = DeviceManager.getInstance().getDeviceItem(srcDev.Router);
                        if (router != null) {
                            MultiroomApi.setSlaveChannel(router, srcDev, curChannel);
                        }
                    }

                    // The SlaveDeviceManager copy is kept in step, as in setVolume.
                    DeviceItem slaveItem = SlaveDeviceManager.getInstance().getDeviceItem(srcDev.uuid);

                    if (slaveItem != null) {
                        slaveItem.devInfoExt.setDlnaChannel(curChannel);
                    }

                }

                // The cache and the icon change right away, without waiting for the device to
                // report the channel.
                srcDev.devInfoExt.setDlnaChannel(curChannel);
                DeviceListAdapter.this.setChannelIcon(holder, curChannel);
            }
        });
    }

    /**
     * Picks the icon for channel values 0 to 2. Any other value passes resource id 0.
     */
    private void setChannelIcon(ViewHolder holder, int curChannel) {
        if ((holder.channelButton == null)) {
            return;
        }

        int resId = 0;

        if (curChannel == 0) {
            resId = R.drawable.select_btn_channel_leftandright;
        } else if (curChannel == 1) {
            resId = R.drawable.select_btn_channel_left;
        } else if (curChannel == 2) {
            resId = R.drawable.select_btn_channel_rigth;
        }
        holder.channelButton.setImageResource(resId);
    }

    /**
     * Toggles playback of the row's device. nextPlayStatus sends the command and returns the new
     * status, which is stored and shown at once.
     */
    private void bindPlayClick(final ViewHolder holder, final DeviceItem itemGroup, final DeviceItem itemChild) {
        if ((holder.playButton == null)) {
            return;
        }

        holder.playButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DeviceItem curDev = null;

                if (itemGroup.pendSlave.equals("group master")) {
                    curDev = itemChild;
                } else {
                    curDev = itemGroup;
                }

                WAApplication.instance.secondaryDevice = curDev;
                if (curDev == null) {
                    return;
                }

                if (curDev == null) {
                    DeviceListAdapter.this.updatePlayIcon(holder, curDev);
                } else {
                    curDev.devInfoExt.setDlnaPlayStatus(DeviceListAdapter.this.nextPlayStatus(curDev));
                    DeviceListAdapter.this.updatePlayIcon(holder, curDev);
                }
            }
        });
    }

    /**
     * Chooses and sends the play, pause, stop or queue command that follows the current status,
     * and returns the expected new status. Play and stop go to the secondary controller, which
     * bindPlayClick sets to this device just before calling.
     */
    private String nextPlayStatus(DeviceItem curDev) {
        if (curDev == null) {
            return "PAUSED_PLAYBACK";
        }

        DeviceInfoExt infoExt = curDev.devInfoExt;
        String status = infoExt.getDlnaPlayStatus();
        // No known status: nothing is sent and the row shows paused.
        if (StringUtils.isEmpty(status)) {
            return "PAUSED_PLAYBACK";
        }

        // iHeartRadio tracks with iHeart album info follow station-specific rules. All other
        // sources use the plain toggle at the end.
        if ((infoExt.getDlnaTrackSource().equals("iHeartRadio")) &&
                ((infoExt.albumInfo instanceof IHeartRadioAlbumInfo))) {
            IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) infoExt.albumInfo;
            String stationType = iHeartRadioAlbumInfo.stationType;

            // Live station: STOPPED restarts the current queue from index 0 on the primary
            // controller and reports TRANSITIONING. PLAYING pauses and reports STOPPED. Other
            // statuses are left as they are.
            if (stationType.toUpperCase().equals("LIVE")) {
                if (status.equals("STOPPED")) {
                    WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                    status = "TRANSITIONING";
                } else if (status.equals("PLAYING")) {
                    WAApplication.instance.getDeviceController().pause();
                    status = "STOPPED";
                }

            } else if (status.equals("STOPPED")) {
                WAApplication.instance.getSecondaryDeviceController().play();
                status = "PLAYING";
            } else if (status.equals("PLAYING")) {
                WAApplication.instance.getSecondaryDeviceController().stop();
                status = "PAUSED_PLAYBACK";
            } else if (status.equals("PAUSED_PLAYBACK")) {
                // Resuming a non-live station depends on the account. customRadio "0" shows the
                // explicit-content dialog and stays paused. "1" restarts the current queue before
                // play. With no account info it just plays.
                if (!iHeartRadioAlbumInfo.stationType.toUpperCase().equals("LIVE")) {
                    NIHeartRadioGetUserInfoItem item = IHeartAccountStore.getInstance().getAccountInfo(infoExt.getDeviceUUID());

                    if ((item != null) && (item.customRadio.equals("0"))) {
                        showIHeartDialog(this.context.getResources().getString(R.string.Explicit_Content_Restricted)
                                , this.context.getResources().getString(R.string.Custom_Radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_options)
                                , this.context.getResources().getString(R.string.Cancel)
                                , this.context.getResources().getString(R.string.Options));

                        return "PAUSED_PLAYBACK";
                    }

                    if ((item != null) && (item.customRadio.equals("1"))) {
                        WAApplication.instance.getDeviceController().playQueueWithIndex("CurrentQueue", 0);
                    }
                }

                WAApplication.instance.getSecondaryDeviceController().play();
                status = "PLAYING";
            }
        } else if (status.equals("STOPPED")) {
            // Plain toggle: STOPPED and PAUSED_PLAYBACK play, PLAYING stops.
            WAApplication.instance.getSecondaryDeviceController().play();
            status = "PLAYING";
        } else if (status.equals("PLAYING")) {
            WAApplication.instance.getSecondaryDeviceController().stop();
            status = "PAUSED_PLAYBACK";
        } else if (status.equals("PAUSED_PLAYBACK")) {
            WAApplication.instance.getSecondaryDeviceController().play();
            status = "PLAYING";
        }

        // Statuses not matched above, such as TRANSITIONING, are returned unchanged and no command
        // is sent.
        return status;
    }

    /**
     * Two-button dialog. The option button opens the iHeartRadio home screen, and both buttons
     * close the dialog.
     */
    private void showIHeartDialog(String title, String desc, String leftStr, String rightStr) {
        DialogHelper.showOption(context, title, desc, leftStr, rightStr, new MessageDialog.DialogClickListener() {
            public void clickCancel() {
                DialogHelper.dismissCurrent();
            }

            public void clickOption() {
                Intent wIntent = new Intent(DeviceListAdapter.this.context, NewIHeartRadioHomeActivity.class);
                wIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                DeviceListAdapter.this.context.startActivity(wIntent);
                DialogHelper.dismissCurrent();
            }
        });
    }

    /**
     * Only PLAYING shows the play icon, with a separate icon for live iHeart stations. Every other
     * status, including an unrecognized one, shows the pause icon.
     */
    private void updatePlayIcon(ViewHolder holder, DeviceItem curDev) {
        String status;
        if (curDev == null) {
            holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
            return;
        }

        DeviceInfoExt info = curDev.devInfoExt;
        status = info.getDlnaPlayStatus();
        if (status.equals("STOPPED")) {
            holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
        } else if (status.equals("PLAYING")) {
            if (info.getDlnaTrackSource().equals("iHeartRadio")) {
                if ((info.albumInfo instanceof IHeartRadioAlbumInfo)) {
                    IHeartRadioAlbumInfo iHeartRadioAlbumInfo = (IHeartRadioAlbumInfo) info.albumInfo;
                    String stationType = iHeartRadioAlbumInfo.stationType;

                    if (stationType.toUpperCase().equals("LIVE")) {
                        holder.playButton.setBackgroundResource(R.drawable.selector_icon_devicelist_iheartradio_play);
                    } else {
                        holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
                    }

                } else {
                    holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
                }

            } else {
                holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_play);
            }

        } else if (status.equals("PAUSED_PLAYBACK")) {
            holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
        } else {
            holder.playButton.setBackgroundResource(R.drawable.select_icon_devicelist_pause);
        }
    }

    /**
     * Sets the row title and then the now-playing state. A header row shows its master's title,
     * group volume, play icon and media text. Any other row is handed to bindRowState.
     */
    private void bindRowText(ViewHolder holder, DeviceItem itemGroup, DeviceItem itemChild, int position) {
        if ((holder.dragTitle != null)) {
            DeviceItem dev = null;

            // Title fallback: group name when hasGroup is set, else Name. If that is blank, Name
            // is used, or ssidName when Name is blank too. For example, hasGroup with a blank
            // groupName and Name "Kitchen" shows "Kitchen".
            if (itemGroup.pendSlave.equals("group master")) {
                dev = itemChild;
                String title = dev.Name;
                if (dev.hasGroup) {
                    title = dev.devStatus.groupName;
                }

                if (title.trim().length() != 0) {
                    holder.dragTitle.setText(title);
                } else if (dev.Name.trim().length() == 0) {
                    holder.dragTitle.setText(dev.ssidName);
                } else {
                    holder.dragTitle.setText(dev.Name);
                }

                // The header's loading spinner shows and animates while its needLoading flag,
                // copied from the master, is set. It is hidden and stopped otherwise.
                ViewGroup viewGroup = (ViewGroup) holder.rootLayout.findViewById(R.id.rl_loading);
                if (viewGroup != null) {
                    viewGroup.setBackgroundResource(0);
                    ImageView mImage = (ImageView) viewGroup.findViewById(R.id.iv_loading);
                    AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImage.getBackground();
                    if (itemGroup.needLoading) {
                        viewGroup.setVisibility(View.VISIBLE);
                        if ((mAnimationDrawable != null) && (!mAnimationDrawable.isRunning()))
                            mAnimationDrawable.start();
                    } else {
                        viewGroup.setVisibility(View.GONE);
                        if ((mAnimationDrawable != null) && (mAnimationDrawable.isRunning()))
                            mAnimationDrawable.stop();
                    }
                }

            } else if (itemGroup.Name.trim().length() == 0) {
                holder.dragTitle.setText(itemGroup.ssidName);
            } else {
                holder.dragTitle.setText(itemGroup.Name);
            }
        }

        if (itemGroup.pendSlave.equals("group master")) {

            updateGroupVolume(holder, itemChild);
            updatePlayIconIfPresent(holder, itemChild);
            bindMediaText(holder, itemChild.devInfoExt);
        } else {
            bindRowState(holder, itemGroup, position, true);
        }
    }

    /**
     * Fills title and singer for the device's play medium. Known inputs show a fixed label, and
     * anything else shows album title and artist with TuneIn-specific substitutions.
     */
    private void bindMediaText(ViewHolder holder, DeviceInfoExt curInfoExt) {
        if (curInfoExt == null) {
            return;
        }

        if ((holder.songTitle == null)) {
            return;
        }

        String source = curInfoExt.getDlnaPlayMedium();

        // Cleared first so a recycled row never keeps the previous device's singer.
        if (holder.singerText != null) {
            holder.singerText.setText("");
        }

        // LINE-IN and BLUETOOTH also ask for a reload of the right-hand data through
        // refreshRightData, which limits this to once per 8 s.
        if (source.equalsIgnoreCase("LINE-IN")) {
            if (holder.songTitle != null) {
                holder.songTitle.setText(R.string.Line_In);
            }
            refreshRightData();
        } else if (source.equalsIgnoreCase("OPTICAL")) {
            if (holder.songTitle != null) {
                holder.songTitle.setText(R.string.Optical);
            }
        } else if (source.equalsIgnoreCase("BLUETOOTH")) {
            if (holder.songTitle != null) {
                holder.songTitle.setText(R.string.Bluetooth_single);
            }
            refreshRightData();
        } else if (source.equalsIgnoreCase("EXTERNAL_USB")) {
            if (holder.songTitle != null) {
                holder.songTitle.setText(R.string.USB_Devices);
            }
        } else {
            // Non-input media take the title and artist from albumInfo.
            holder.songTitle.setText(curInfoExt.albumInfo.title);
            String trackSource = curInfoExt.getDlnaTrackSource();
            String singerTitle = curInfoExt.albumInfo.artist;

            // With a Chinese locale, TuneIn tracks show the TuneIn label in place of the artist.
            if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isTuneIn(trackSource) && NetworkUtils.isChinese()) {
                singerTitle = this.context.getString(R.string.TuneIn);
            }

            if (holder.singerText != null) {
                holder.singerText.setText(singerTitle);
            }

            Log.d("TuneInSub", "IPlayQueueTypeImpl.isExtNewTuneRadio(trackSource)=" + org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(trackSource));

            // Newer TuneIn sources show the subtitle, falling back to the TuneIn label when it is
            // empty, and also pass it to TuneInUtils.
            if (org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(trackSource)) {
                singerTitle = curInfoExt.albumInfo.subtitle;
                Log.d("TuneInSub", "singerTitle=" + singerTitle);
                if (TextUtils.isEmpty(singerTitle)) {
                    singerTitle = this.context.getString(R.string.TuneIn);
                }

                TuneInUtils.setSubtitle(singerTitle);
                if (holder.singerText != null) {
                    holder.singerText.setText(singerTitle);
                }
            } else if ((curInfoExt.albumInfo.title.trim().length() == 0) &&
                    (singerTitle.trim().length() == 0)) {
                holder.songTitle.setText(this.noSongText);
                holder.singerText.setText("");
            }
        }
    }

    /**
     * Sets the header's bar to the integer mean of the master's volume and its slaves' volumes.
     * For example, 60, 40 and 20 give 120 / 3 = 40, and 60 with 41 gives 101 / 2 = 50. The bar is
     * left alone when the master has no slaves.
     */
    public void updateGroupVolume(ViewHolder holder, DeviceItem master) {
        if (master == null) {
            return;
        }

        List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(master.uuid);

        if ((slaves == null) || (slaves.size() <= 0)) {
            return;
        }

        int size = 1;
        int all = master.devInfoExt.getDlnaCurrentVolume() + 0;

        int countGroupItem = slaves.size();
        // Only entries with role "slave" that are routed to this master are counted. The scan
        // stops at the first entry whose role is "master".
        for (int i = 0; i < countGroupItem; i++) {
            DeviceItem deviceItem = (DeviceItem) slaves.get(i);
            if ((deviceItem.pendSlave.equals("slave")) && (deviceItem.Router.equals(master.uuid))) {
                all += deviceItem.devInfoExt.getDlnaCurrentVolume();

                size++;
            } else if (deviceItem.pendSlave.equals("master")) {
                break;
            }
        }

        if (holder.volumeSeekBar != null) {
            if (size == 0) {
                holder.volumeSeekBar.setProgress(master.devInfoExt.getDlnaCurrentVolume());
            } else {
                holder.volumeSeekBar.setProgress(all / size);
            }
        }
    }

    private void updatePlayIconIfPresent(ViewHolder holder, DeviceItem dev) {
        if ((holder.playButton != null)) {
            updatePlayIcon(holder, dev);
        }
    }

    /**
     * Binds the row's own now-playing text, volume, channel and album art. Only unmasked slaves
     * online use the SlaveDeviceManager entry and get no album art. It then sets the settings icon
     * and the play icon.
     */
    public void bindRowState(ViewHolder holder, DeviceItem itemGroup, int position, boolean isScrolling) {
        if (WAApplication.instance.offline) {
            bindDeviceRow(holder, itemGroup);
            bindAlbumArt(holder, itemGroup, itemGroup.devInfoExt, position, isScrolling);
        } else if (itemGroup.pendSlave.equals("master")) {
            bindDeviceRow(holder, itemGroup);

            bindAlbumArt(holder, itemGroup, itemGroup.devInfoExt, position, isScrolling);
        } else if (itemGroup.pendSlave.equals("slave")) {
            if (itemGroup.pendMask.equals("mask")) {
                bindDeviceRow(holder, itemGroup);
                bindAlbumArt(holder, itemGroup, itemGroup.devInfoExt, position, isScrolling);
            } else {
                // For an unmasked slave online, volume and channel come from the
                // SlaveDeviceManager entry, so nothing is bound if that entry is missing.
                DeviceItem slaveItem = SlaveDeviceManager.getInstance().getDeviceItem(itemGroup.uuid);

                if (slaveItem != null) {
                    bindDeviceRow(holder, slaveItem);
                }
            }
        }

        // The settings menu shows the update icon when an update is flagged or the build is a
        // backup, and the normal settings icon otherwise.
        if ((holder.settingMenu != null)) {
            if ((!itemGroup.devStatus.isBuildBackup()) && (itemGroup.devInfoExt.getVerUpdateFlag() != 1)) {
                Drawable drawableleft = this.context.getResources().getDrawable(R.drawable.select_icon_dev_setting);

                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

                holder.settingMenu.setCompoundDrawables(drawableleft, null, null, null);
            } else if (itemGroup.devInfoExt.getVerUpdateFlag() == 1) {
                Drawable drawableleft = this.context.getResources().getDrawable(R.drawable.icon_dev_update);

                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

                holder.settingMenu.setCompoundDrawables(drawableleft, null, null, null);
            } else if (itemGroup.devStatus.isBuildBackup()) {
                Drawable drawableleft = this.context.getResources().getDrawable(R.drawable.icon_dev_update);

                drawableleft.setBounds(0, 0, drawableleft.getMinimumWidth(), drawableleft.getMinimumHeight());

                holder.settingMenu.setCompoundDrawables(drawableleft, null, null, null);
            }

        }

        if ((holder.playButton != null))
            updatePlayIcon(holder, itemGroup);
    }

    /**
     * Binds text, volume bar and channel icon from the device info. A master with no slaves also
     * drives its own loading spinner here. For grouped masters the header row does that.
     */
    private void bindDeviceRow(ViewHolder holder, DeviceItem item) {
        if (item == null) {
            return;
        }

        bindMediaText(holder, item.devInfoExt);

        updateVolumeBar(holder, item.devInfoExt);
        setChannelIcon(holder, item.devInfoExt.getDlnaChannel());
        if (!item.pendSlave.equals("master")) {
            return;
        }
        List<DeviceItem> slavesList = SlaveDeviceManager.getInstance().getDevicesByRouter(item.uuid);
        if (slavesList.size() != 0) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) holder.rootLayout.findViewById(R.id.rl_loading);
        if (viewGroup != null) {
            viewGroup.setBackgroundResource(0);
            ImageView mImage = (ImageView) viewGroup.findViewById(R.id.iv_loading);
            AnimationDrawable mAnimationDrawable = (AnimationDrawable) mImage.getBackground();

            if (item.needLoading) {
                viewGroup.setVisibility(View.VISIBLE);
                if ((mAnimationDrawable != null) && (!mAnimationDrawable.isRunning()))
                    mAnimationDrawable.start();
            } else {
                viewGroup.setVisibility(View.GONE);
                if ((mAnimationDrawable != null) && (mAnimationDrawable.isRunning()))
                    mAnimationDrawable.stop();
            }
        }
    }

    /**
     * Copies the cached volume into the bar. Rows without a seek bar are untouched.
     */
    public void updateVolumeBar(ViewHolder holder, DeviceInfoExt devheaderInfo) {
        if ((holder.volumeSeekBar != null)) {
            int volume = devheaderInfo.getDlnaCurrentVolume();
            holder.volumeSeekBar.setProgress(volume);
        }
    }

    /**
     * Sends "right reload data" at most once every 8000 ms across all adapters. Calls inside the
     * window are dropped, not queued.
     */
    private void refreshRightData() {
        if (System.currentTimeMillis() - lastReloadTime > 8000L) {
            WAApplication.instance.sendBroadcast(new Intent("right reload data"));
            lastReloadTime = System.currentTimeMillis();
        }
    }

    /**
     * Album art is bound only when the row shows its own art: offline, a master, or a masked
     * slave. The bind always passes true, so bindAlbumArt never skips for scrolling here.
     */
    private void bindRowForPosition(final ViewHolder holder, DeviceItem item, int index) {
        if (item == null) {
            return;
        }
        if (WAApplication.instance.offline) {
            bindAlbumArt(holder, item, item.devInfoExt, index, true);
        } else if (item.pendSlave.equals("master")) {
            bindAlbumArt(holder, item, item.devInfoExt, index, true);
        } else if ((item.pendSlave.equals("slave")) && (item.pendMask.equals("mask"))) {
            bindAlbumArt(holder, item, item.devInfoExt, index, true);
        }
    }

    /**
     * Loads the row's album art into the holder. isScrolling false skips the row, and so do exit
     * footer rows and layouts without an art view.
     */
    private void bindAlbumArt(final ViewHolder holder, final DeviceItem rowItem, final DeviceInfoExt curInfoExt, final int position, final boolean isScrolling) {
        if (!isScrolling) {
            return;
        }

        if (rowItem != null && rowItem.uuid != null && (rowItem.uuid.equals("end release remain uuid") || rowItem.uuid.equals("end release first uuid"))) {
            return;
        }

        if ((holder.albumArt == null)) {
            return;
        }
        // When the art URI is empty or one of the two unknown markers, and the album info has just
        // changed, the placeholder is shown once and the change flag is cleared.
        if (((StringUtils.isEmpty(curInfoExt.albumInfo.albumArtURI)) || (curInfoExt.albumInfo.albumArtURI.equals("un_known")) || (curInfoExt.albumInfo.albumArtURI.equals("unknown"))) && (curInfoExt.isChanngeALbumInfo)) {
            holder.albumArt.setImageResource(R.drawable.devicemanage_devicelist_003);
            curInfoExt.isChanngeALbumInfo = false;
        }

        // The loader reports through one of two callbacks. The view updates inside them go through
        // the activity's UI thread where they set a bitmap.
        this.imageLoader
                .displayAlbumImage(curInfoExt.albumInfo, holder.albumArt, R.drawable.devicemanage_devicelist_003, new ImageLoader.ImageLoadCallback() {
                    // Ignored until the app has a current device. A null bitmap falls back to the
                    // default art. A real bitmap is posted to the UI thread.
                    public void onBitmapLoaded(final ImageView view, final Bitmap bitmap) {
                        DeviceItem currentDevice = WAApplication.instance.currentDevice;

                        if ((rowItem == null) || (currentDevice == null)) {
                            return;
                        }

                        if (bitmap == null) {
                            AlbumArtLoader.setDefaultImage(view, DeviceListAdapter.this.context, R.drawable.devicemanage_devicelist_003);
                        } else {
                            Activity act = (Activity) DeviceListAdapter.this.context;
                            if (act != null)
                                act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        view.setImageBitmap(bitmap);
                                    }
                                });
                        }
                    }

                    // No override is made when there is no current device, when either uuid is
                    // empty, or when this row is the current device.
                    public void onDefaultImage(final ImageView view, final int defaultArt) {
                        if (WAApplication.instance.currentDevice == null) {
                            return;
                        }

                        if (TextUtils.isEmpty(WAApplication.instance.currentDevice.uuid)) {
                            return;
                        }

                        if (TextUtils.isEmpty(rowItem.uuid)) {
                            return;
                        }

                        if (WAApplication.instance.currentDevice.uuid.equals(rowItem.uuid)) {
                            return;
                        }

                        // Tries a locally stored bitmap for the album before falling back to
                        // defaultArt. Requires context to be an Activity.
                        final Bitmap bitmap = AlbumArtLoader.loadLocalBitmap(curInfoExt.albumInfo);
                        final boolean isExist = bitmap != null;

                        Activity act = (Activity) DeviceListAdapter.this.context;
                        act.runOnUiThread(new Runnable() {
                            public void run() {
                                if (isExist)
                                    holder.albumArt.setImageBitmap(bitmap);
                                else
                                    holder.albumArt.setImageResource(defaultArt);
                            }
                        });
                    }
                });
    }

    /**
     * Returns true and shows a dialog when the device reports a backup build. Callers stop their
     * own handling on true. On confirm, the internet is checked: if reachable the update starts
     * and the upgrade screen opens, otherwise the AP connection screen opens.
     */
    public boolean checkFirmwareUpgrade(final DeviceItem dev) {
        if ((dev != null) && (dev.devStatus.isBuildBackup())) {
            LinkOkDialog lod = new LinkOkDialog(this.context);
            Resources res = this.context.getResources();
            lod.setAliasText(res.getString(R.string.Firmware_occurs_error__please_upgrade));
            lod.setAliasColor(res.getColor(R.color.blue_txt_normal));
            lod.setButtonTexts(res.getString(R.string.Cancel), res.getString(R.string.Confirm));
            lod.setCancelVisible(true);
            lod.setListener(new LinkOkDialog.LinkOkListener() {
                public void onConfirm(Dialog dlg) {
                    dlg.dismiss();

                    ConnectionWaiter.startInternetCheck(DeviceListAdapter.this.context, dev, new InternetCheckCallback() {
                        public void onResult(boolean internetAvailable) {
                            if (dev == null) {
                                return;
                            }

                            if (internetAvailable) {
                                WAApplication.instance.secondaryDevice = dev;

                                FirmwareUpdater.startUpdate(dev);

                                // Set before the upgrade screen opens, alongside starting the
                                // update.
                                WAApplication.keepMulticastLock = true;

                                DeviceListAdapter.this.context.startActivity(new Intent(DeviceListAdapter.this.context, DeviceUpgradeActivity.class));
                            } else {
                                WAApplication.instance.secondaryDevice = dev;

                                Intent wIntent = new Intent(DeviceListAdapter.this.context, DeviceConnectAPActivity.class);
                                wIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                DeviceListAdapter.this.context.startActivity(wIntent);
                            }
                        }
                    });
                }

                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }
            });
            lod.show();
            return true;
        }

        return false;
    }

    /**
     * Returns false unless the device flags an available update, which is flag value 1. Otherwise
     * it shows the new version and returns true. Confirm starts the update and opens the upgrade
     * screen.
     */
    private boolean checkUpdateAvailable(final DeviceItem dev) {
        if (dev.devInfoExt.getVerUpdateFlag() != 1) {
            return false;
        }

        WAApplication.instance.secondaryDevice = dev;

        final LinkOkDialog dialog = new LinkOkDialog(this.context);
        dialog.setButtonTexts(this.context.getResources().getString(R.string.Not_Now), this.context.getResources().getString(R.string.Upgrade));
        dialog.setAliasText(this.context.getString(R.string.Firmware_update_available) + "  " + DeviceNameFormatter.normalizeName(dev.devStatus.NewVer));

        dialog.setListener(new LinkOkDialog.LinkOkListener() {
            public void onConfirm(Dialog arg0) {
                dialog.dismiss();

                // Both buttons record the cancel click on the device status.
                dev.devStatus.setCancelClick(true);

                FirmwareUpdater.startUpdate(dev);

                WAApplication.keepMulticastLock = true;

                DeviceListAdapter.this.context.startActivity(new Intent(DeviceListAdapter.this.context, DeviceUpgradeActivity.class));
            }

            public void onCancel(Dialog arg0) {
                dialog.dismiss();

                dev.devStatus.setCancelClick(true);
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Cached views for one row. Each layout fills only the fields it has, and the bind helpers
     * treat a null field as a control this row lacks.
     */
    public final class ViewHolder {
        public RelativeLayout rootLayout;

        public RelativeLayout infoBox;
        public TextView dragTitle;
        public SeekBar volumeSeekBar;
        public ImageView albumArt;
        public TextView songTitle;
        public TextView singerText;
        public SwipeLayout swipeLayout;
        public TextView settingMenu;
        public ImageView playButton = null;
        public ImageView channelButton = null;

        public ImageView updateIcon;

        public ImageView groupButton = null;

        public ImageView backgroundImage = null;

        /**
         * uuid of the item last bound to this view; for a header row it is the header's own
         * prefixed uuid.
         */
        public String uuid;
    }

    public static abstract interface ItemListener {
    }
}
