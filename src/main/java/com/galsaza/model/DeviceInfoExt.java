/*
 * Holds the live playback state of one networked speaker: track metadata, volume, channel, play
 * mode and status, source, slave list and battery. Remote device reports and local user actions
 * both feed it, and each setter turns a change into UI notifications. Most setters compare the new
 * value with the stored one and only on a change store it and call updateUI (a broadcast Intent,
 * sent only for the selected device) and/or updateDragUI (a RightFragObservable message keyed by
 * UUID). Remote setters skip reports while their DelayedTimer's isValidate() is false, unless
 * upnp_version is at least 1000. setDlnaSlaveList reconciles the reported group members with the
 * SlaveDeviceManager cache under that manager's lock.
 */
package com.galsaza.model;

import android.content.Intent;
import android.text.TextUtils;

import com.zentalia.appcontext.AppContext;
import com.zentalia.lpmdpkit.observer.LPDeviceObserverManager;
import com.zentalia.lpmdpkit.observer.LPNotification;
import com.zentalia.lpmdpkit.observer.LPNotificationType;
import com.zentalia.tuneIn.utils.TuneInNotifier;
import com.zentalia.tuneIn.utils.TuneInStatus;
import com.galsaza.action.deezer.DeezerAlbumParser;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.rhapsody.RhapsodyAlbumParser;
import com.galsaza.action.tuneIn.TuneInAlbumParser;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;
import com.galsaza.model.rightfrag_obervable.RightFragMessageData;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.service.delayvolume.DelayedTimer;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.DeviceIdUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.SpeakerGroupFragment;
import config.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.teleal.cling.support.playqueue.callback.browsequeue.douban.DoubanAlbumParser;
import org.teleal.cling.support.playqueue.callback.source.SourceClassifier;
import org.wireme.mediaserver.MediaServerConfig;

public class DeviceInfoExt implements Serializable {
    private static final long serialVersionUID = 1;
    /**
     * Current track metadata. Depending on the parser's result type, setDlnaTrackMetaData either
     * replaces this object or copies into it, so other code should re-read it rather than keep a
     * reference. setDlnaTrackSource writes its sourceType on every call.
     */
    public AlbumInfo albumInfo = new AlbumInfo();
    public AlbumInfo nextAlbumInfo = new AlbumInfo();
    private int verUpdateFlag;
    /**
     * At 1000 or above, the DelayedTimer checks in setDlnaPlayMode, setDlnaCurrentVolume(int),
     * setDlnaTickTime, setDlnaTickTimeByAuto and setDlnaPlayStatus no longer drop reports.
     */
    public int upnp_version = 0;
    private int batteryFlag;
    private int batteryPercent;
    /**
     * Each timer gates one kind of remote report. mPausePlayDelayedTimer guards setDlnaPlayStatus
     * and is restarted by setDlnaPlayStatusByLocal. mProgressDelayedTimer guards setDlnaTickTime,
     * is restarted by setDlnaTickTimeByLocal and is reset on every new track metadata.
     * mProgressAutoDelayedTimer guards setDlnaTickTimeByAuto.
     */
    public DelayedTimer mNextDelayedTimer = new DelayedTimer(6000);
    public DelayedTimer mPausePlayDelayedTimer = new DelayedTimer(1500);
    public DelayedTimer mPreviousDelayedTimer = new DelayedTimer(6000);
    public DelayedTimer mProgressAutoDelayedTimer = new DelayedTimer(1000);
    public DelayedTimer mProgressDelayedTimer = new DelayedTimer(6000);
    private String deviceUUID = "";

    /**
     * mLoopModeDelayedTimer guards setDlnaPlayMode and mVolumeDelayedTimer guards the one-argument
     * setDlnaCurrentVolume; neither is touched by the matching ByLocal setter here.
     */
    public DelayedTimer mLoopModeDelayedTimer=new DelayedTimer(1500);
    public DelayedTimer mVolumeDelayedTimer=new DelayedTimer(15000);

    /**
     * Raw JSON text of the last slave report; setDlnaSlaveList compares it as a whole string, so
     * any textual difference triggers a full reconciliation.
     */
    private String dlnaSlaveList = "";
    private String dlnaTrackMetaData = "";
    private long dlnaTotalTime;
    private long dlnaTickTime;
    private int dlnaPlayMode = 0;
    private int dlnaCurrentVolume = 1;
    private String dlnaTrackURI = "";
    private String dlnaDesireMute = "0";
    private String dlnaAlbumArtURI = "";
    private int dlnaChannel = 0;
    /**
     * Compared literally with "PLAYING" and "PAUSED_PLAYBACK" by isStatusPlaying and
     * isStatusPlayingOrPaused.
     */
    private String dlnaPlayStatus = "STOPPED";
    private String dlnaPlayMedium = "SONGLIST-LOCAL";
    /**
     * Selects the metadata parser in setDlnaTrackMetaData, so it must be set before the matching
     * metadata arrives.
     */
    private String dlnaTrackSource = "";
    /**
     * Set to 1 by setDlnaPlayMediumByLocal. The next remote medium that differs from the stored
     * one is then dropped once, and the flag goes back to 0.
     */
    private AtomicInteger atomicPlayMedium=new AtomicInteger();

    /**
     * Decimal timestamp of the last accepted stamped volume or channel report, shared by both
     * stamped setters and setTimeStamp. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    String lastStamp = "0";

    /**
     * Set to true whenever new track metadata arrives; nothing in this class clears it.
     */
    public  boolean isChanngeALbumInfo=false;

    public void setDeviceUUID(String strUUID) {
        this.deviceUUID = strUUID;
    }

    /**
     * The work happens only when the metadata string differs from the stored one, and then in
     * order: restart the progress timer, parse with the parser chosen by the track source, merge
     * into albumInfo, mirror URIs, record history, notify. A parser exception is caught and leaves
     * alf null; albumInfo then stays as it was, but history and both UI notifications still run.
     */
    public void setDlnaTrackMetaData(String strDlnaTrackMetaData) {
        if (this.dlnaTrackMetaData.equals(strDlnaTrackMetaData))
            ;
        else {
            isChanngeALbumInfo=true;
            mProgressDelayedTimer.resetDelayedTimer();
            this.dlnaTrackMetaData = strDlnaTrackMetaData;
            AlbumInfo alf = null;
            // SourceClassifier checks are tried first. After them come case-sensitive substring
            // checks for "Rhapsody", "Deezer" and "newTuneIn", and the generic mapper handles
            // anything else. The Qplay mapper call has no try block, so an exception it throws
            // reaches the caller.
            if (SourceClassifier.isDouban(getDlnaTrackSource())) {
                try {
                    alf = DoubanAlbumParser.parseDoubanAlbum(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SourceClassifier.isTianTian(getDlnaTrackSource())) {
                try {
                    alf = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.mapAlbumInfo(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SourceClassifier.isQplay(getDlnaTrackSource())) {
                alf = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.mapAlbumInfoFromMetadata(strDlnaTrackMetaData);
            } else if (SourceClassifier.isIHeartRadio(getDlnaTrackSource())) {
                try {
                    alf = org.teleal.cling.support.playqueue.callback.browsequeue.iheartradio.IHeartRadioAlbumParser.parseIHeartRadioAlbum(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().contains("Rhapsody")) {
                try {
                    alf = RhapsodyAlbumParser.parseAlbumInfo(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().contains("Deezer")) {
                try {
                    alf = DeezerAlbumParser.parseAlbumInfo(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (getDlnaTrackSource().contains("newTuneIn")) {
                try {
                    alf = TuneInAlbumParser.parseAlbumInfo(strDlnaTrackMetaData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    alf = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.mapAlbumInfo(strDlnaTrackMetaData);
                    // For a remote-local source, every "n.n.n.n:port" in the current album art URI
                    // is rewritten to this phone's local IP and MediaServerConfig.port. The path
                    // is kept, so ".../cover.jpg" keeps its file part with the new host. A URI
                    // without an explicit port does not match and stays unchanged.
                    if (getDlnaTrackSource() != null && (albumInfo.sourceType.equals(SourceClassifier.REMOTE_LOCAL))) {
                        if (!StringUtils.isEmpty(albumInfo.albumArtURI)) {
                            String localIp = DeviceIdUtils.getLocalIp(WAApplication.instance);
                            String replacedStr = localIp + ":" + MediaServerConfig.port;
                            String url = albumInfo.albumArtURI.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", replacedStr);
                            albumInfo.albumArtURI = url;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Douban and IHeartRadio results keep their subclass fields. If albumInfo is not yet
            // that subclass, a new instance is built with parse(alf) plus the subclass-only
            // fields; otherwise alf simply replaces it. Rhapsody and Deezer results replace
            // albumInfo directly. Any other result is copied into the existing object via parse.
            // Every branch then stamps the current track source.
            if (alf != null) {
                DebugLog.logWarn("UpdateUI 2", "update metadata parse  albumInfo ok ");
                // Both strings are built before the merge so they compare the old track with the
                // new one. For example, old "SongA"+"Artist1" against new "SongA"+"Artist2"
                // differ, and an extra "album cover update" broadcast is sent.
                String strTitleArtist_a = albumInfo.title + albumInfo.artist;
                String strTitleArtist_b = alf.title + alf.artist;
                if (albumInfo != null) {
                    if (alf instanceof DoubanAlbumInfo) {
                        if (!(albumInfo instanceof DoubanAlbumInfo)) {
                            DoubanAlbumInfo info = new DoubanAlbumInfo();
                            info.parse(alf);
                            DoubanAlbumInfo to_alf = (DoubanAlbumInfo) alf;
                            info.StationID = to_alf.StationID;
                            info.SongID = to_alf.SongID;
                            info.Songlike = to_alf.Songlike;
                            albumInfo = info;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        } else {
                            albumInfo = alf;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        }
                    } else if (alf instanceof IHeartRadioAlbumInfo) {
                        if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
                            IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
                            info.parse(alf);
                            IHeartRadioAlbumInfo to_alf = (IHeartRadioAlbumInfo) alf;
                            info.parseChildItem(to_alf);
                            albumInfo = info;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        } else {
                            albumInfo = alf;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        }
                    } else if (alf instanceof IHeartRadioAlbumInfo) {
                        if (!(albumInfo instanceof IHeartRadioAlbumInfo)) {
                            IHeartRadioAlbumInfo info = new IHeartRadioAlbumInfo();
                            info.parse(alf);
                            info.StationID = ((IHeartRadioAlbumInfo) alf).StationID;
                            albumInfo = info;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        } else {
                            albumInfo = alf;
                            albumInfo.sourceType = this.getDlnaTrackSource();
                        }
                    } else if (alf instanceof RhapsodyAlbumInfo) {
                        albumInfo = alf;
                        albumInfo.sourceType = this.getDlnaTrackSource();
                    } else if (alf instanceof DeezerAlbumInfo) {
                        albumInfo = alf;
                        albumInfo.sourceType = this.getDlnaTrackSource();
                    } else {
                        albumInfo.parse(alf);
                        albumInfo.sourceType = this.getDlnaTrackSource();
                    }
                }
                // Mirrors the parsed URIs into the dlna fields; setDlnaAlbumArtURI sends its own
                // cover notifications when the art URI changes.
                setDlnaTrackURI(alf.playUri);
                setDlnaAlbumArtURI(alf.albumArtURI);
                if (!strTitleArtist_a.equals(strTitleArtist_b)) {
                    updateUI("album cover update ");
                }
            }
            // Runs for every changed metadata string, even when parsing failed, so the previous
            // albumInfo may be offered to history again.
            addHistory(albumInfo);
            updateDragUI("Action_Update_DragUI_AlbumInfo");
            updateUI("album info update ");
        }
        // Sits outside the change check, so the art URI host rewrite is applied on every call,
        // including repeats of unchanged metadata.
        if (getDlnaTrackSource() != null && (albumInfo.sourceType.equals(SourceClassifier.REMOTE_LOCAL))) {
            if (!StringUtils.isEmpty(albumInfo.albumArtURI)) {
                String localIp = DeviceIdUtils.getLocalIp(WAApplication.instance);
                String replacedStr = localIp + ":" + MediaServerConfig.port;
                String url = albumInfo.albumArtURI.replaceAll("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}:\\d+", replacedStr);
                albumInfo.albumArtURI = url;
            }
        }
    }

    public void setDlnaTrackURI(String strDlnaTrackURI) {
        if (this.dlnaTrackURI.equals(strDlnaTrackURI))
            ;
        else {
            this.dlnaTrackURI = strDlnaTrackURI;
        }
    }

    /**
     * A remote loop-mode report is dropped while mLoopModeDelayedTimer is not valid on firmware
     * below 1000; setDlnaPlayModeByLocal has no such gate.
     */
    public void setDlnaPlayMode(int iDlnaPlayMode) {
        if (!mLoopModeDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }
        if (this.dlnaPlayMode == iDlnaPlayMode)
            ;
        else {
            this.dlnaPlayMode = iDlnaPlayMode;
            updateUI("play mode update ");
        }
    }

    public void setDlnaPlayModeByLocal(int iDlnaPlayMode) {
        if (this.dlnaPlayMode == iDlnaPlayMode)
            ;
        else {
            this.dlnaPlayMode = iDlnaPlayMode;
            updateUI("play mode update ");
        }
    }

    /**
     * Unstamped remote volume, gated by mVolumeDelayedTimer on firmware below 1000; on a change it
     * notifies both the selected-device broadcast and the drag UI.
     */
    public synchronized void setDlnaCurrentVolume(int iDlnaCurrentVolume) {
        if (!mVolumeDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }
        if (this.dlnaCurrentVolume == iDlnaCurrentVolume)
            ;
        else {
            this.dlnaCurrentVolume = iDlnaCurrentVolume;
            updateUI("volume update ");
            updateDragUI("Action_Update_DragUI_Volume");
        }
    }

    /**
     * Stamps are parsed as ints. If they are more than 60000 apart, the baseline resets to 0 so a
     * large jump is not blocked. After that, a nonzero stamp older than the baseline is ignored,
     * and stamp 0 always passes. Example: with lastStamp "5000", stamp "4000" is dropped. With
     * stamp "70000", the gap is 65000, the baseline becomes 0, the report is accepted and
     * lastStamp becomes "70000". An equal volume leaves lastStamp unchanged.
     */
    public synchronized  void setDlnaCurrentVolume(int iDlnaCurrentVolume, String stamp) {
        int a = Integer.parseInt(stamp);
        int b = Integer.parseInt(lastStamp);
        if (Math.abs(b - a) > 60000) {
            lastStamp = "0";
            b = Integer.parseInt(lastStamp);
        }
        if (this.dlnaCurrentVolume == iDlnaCurrentVolume)
            ;
        else if (a < b && a != 0)
            ;
        else {
            lastStamp = stamp;
            this.dlnaCurrentVolume = iDlnaCurrentVolume;
            updateUI("volume update ");
            updateDragUI("Action_Update_DragUI_Volume");
        }
    }

    /**
     * Same as the remote setter but with no timer or stamp checks, and it also tells group-volume
     * observers.
     */
    public synchronized void setDlnaCurrentVolumeByLocal(int iDlnaCurrentVolume) {
        if (this.dlnaCurrentVolume == iDlnaCurrentVolume)
            ;
        else {
            this.dlnaCurrentVolume = iDlnaCurrentVolume;
            updateUI("volume update ");
            updateDragUI("Action_Update_DragUI_Volume");
            updateDragUI_Group_Volume();
        }
    }

    /**
     * Overwrites the stamp baseline directly. Later stamped volume or channel reports with a
     * smaller nonzero stamp are then rejected.
     */
    public synchronized void setTimeStamp(String stamp) {
        lastStamp = stamp;
    }

    /**
     * groupOpt runs before the equality check, so every report, even an unchanged one, is checked
     * against a pending group join. The stored string is updated before parsing, so a malformed
     * report is still remembered and will not be retried when repeated.
     */
    public void setDlnaSlaveList(String strDlnaSlaveList, String stamp) {
        String strDlnaSlaveList_old = this.dlnaSlaveList;
        groupOpt(strDlnaSlaveList);
        if (strDlnaSlaveList_old.equals(strDlnaSlaveList))
            ;
        else {
            this.dlnaSlaveList = strDlnaSlaveList;

            try {
                JSONObject jsonObject = new JSONObject(strDlnaSlaveList);
                int slaves = jsonObject.getInt("slaves");
                List<DeviceItem> currentDeviceList = new ArrayList<>();
                List<DeviceItem> slaveDevices = new ArrayList<>();

                // With a "slaves" count of 0, currentDeviceList stays empty, and the loops below
                // mark and then remove every cached slave of this master.
                if (slaves >= 1) {
                    JSONArray slave_list = jsonObject.getJSONArray("slave_list");
                    for (int j = 0; j < slave_list.length(); j++) {
                        JSONObject job_slave = slave_list.getJSONObject(j);
                        DeviceItem deviceItem = DeviceItem.withJsonConvert(job_slave);
                        // Router ties each reported slave to this master, and getDevicesByRouter
                        // uses it to find the cache entries.
                        deviceItem.Router = deviceUUID;
                        currentDeviceList.add(deviceItem);

                        // In offline mode each reported slave is also refreshed through the device
                        // service.
                        if (WAApplication.instance.offline) {
                            WAApplication.deviceService.refreshDevice(deviceItem.uuid);
                        }

                    }

                }

                // Mark-and-sweep: every cached slave of this router is marked needremoved=1. Each
                // one still present in the report is updated and cleared to 0. Reported slaves not
                // in the cache are added. Whatever is still marked afterwards is removed. The
                // finally block releases the lock even if a JSON access throws.
                boolean isChecking = false;
                SlaveDeviceManager.getInstance().lockDevices();
                try {
                List<DeviceItem> cachedSlaveList = SlaveDeviceManager.getInstance().getDevicesByRouter(deviceUUID);
                int s_size = cachedSlaveList.size();
                for (int j = 0; j < s_size; j++) {
                    cachedSlaveList.get(j).needremoved = 1;
                }
                int s_sub_size = currentDeviceList.size();
                for (int j = 0; j < s_sub_size; j++) {
                    DeviceItem newItem = currentDeviceList.get(j);
                    boolean bFinded = false;
                    for (int k = 0; k < cachedSlaveList.size(); k++) {
                       DeviceItem cacheItem = cachedSlaveList.get(k);
                        if (cacheItem.uuid.equals(newItem.uuid)) {
                            cacheItem.pendMask = newItem.pendMask;
                            // When online, the main DeviceManager copy also receives the new
                            // pendMask and Router. A changed pendMask sets isChecking, which sends
                            // one mask notification after the lock is released.
                            if(!WAApplication.instance.offline){
                            	DeviceItem dev = DeviceManager.getInstance().getDeviceItem(cacheItem.uuid);
                                if(dev !=null){
                            		if(!dev.pendMask.equals(cacheItem.pendMask)) {
                            			dev.pendMask = cacheItem.pendMask;
                            			isChecking = true;
                            		}
		                            dev.Router = cacheItem.Router;
                            	}
                            }
                            cacheItem.devInfoExt.setDlnaChannel(newItem.devInfoExt.getDlnaChannel());
                            // Uses the stamped setter, so an older per-slave volume report cannot
                            // overwrite a newer one.
                            cacheItem.devInfoExt.setDlnaCurrentVolume(newItem.devInfoExt.getDlnaCurrentVolume(), stamp);
                            cacheItem.devInfoExt.setDlnaDesireMute(newItem.devInfoExt.getDlnaDesireMute());
                            cacheItem.needremoved = 0;
                            updateSlaveDragUI(cacheItem.uuid);
                            bFinded = true;
                            break;
                        }
                    }

                    if (!bFinded) {
                        SlaveDeviceManager.getInstance().addDeviceItem(newItem.uuid, newItem);
                        slaveDevices.add(newItem);
                        AddSlaveDragUI(newItem.uuid);
                    }
                }
                for (int j = 0; j < cachedSlaveList.size(); j++) {
                    DeviceItem cacheItem = cachedSlaveList.get(j);
                    if (cacheItem.needremoved == 1) {
                        DebugLog.logDebug("slaveConfig", " isChecking ...devinfoExt remove #1" + cacheItem.ssidName + ",uuid==>" + cacheItem.uuid);
                        SlaveDeviceManager.getInstance().removeDeviceItem(cacheItem.uuid);
                        RemoveSlaveDragUI(cacheItem.uuid);
                    }
                }
                } finally {
                    SlaveDeviceManager.getInstance().unlockDevices();
                }

                if (isChecking)
                    updateMaskDragUI();

            } catch (Exception e) {
                e.printStackTrace();
            }

          {
                // Posted after every changed slave list, including one whose JSON failed to parse.
                RightFragMessageData message = new RightFragMessageData();
                message.action = "Action_Device_Added";
                message.enabled = false;
                RightFragObservable.getInstance().postMessageData(message);
            }

        }

    }

    /**
     * Acts only while this device is the pending group master, a join is pending and no report has
     * been sent yet.
     */
    private void groupOpt(String strDlnaSlaveList) {
        if (deviceUUID != null && deviceUUID.equals(SpeakerGroupFragment.pendingMasterUuid) && !SpeakerGroupFragment.reportSent && SpeakerGroupFragment.joinPending)
            exitGroupOpt(strDlnaSlaveList);
    }

    private void exitGroupOpt(String strDlnaSlaveList) {
        // Checks the raw JSON text as a substring. Once the pending slave's UUID no longer appears
        // in this master's list, masterReady is set.
        if (strDlnaSlaveList.contains(SpeakerGroupFragment.pendingSlaveUuid)) {

        } else {
            SpeakerGroupFragment.masterReady = true;
        }
    }

    /**
     * Stores the duration without any notification; views read it through getDlnaTotalTime.
     */
    public void setDlnaTotalTime(long iDlnaTotalTime) {
        if (this.dlnaTotalTime == iDlnaTotalTime)
            ;
        else {
            this.dlnaTotalTime = iDlnaTotalTime;
        }
    }

    /**
     * Remote position report, dropped while mProgressDelayedTimer is not valid on firmware below
     * 1000; that timer is restarted by local seeks and reset on new metadata.
     */
    public synchronized void setDlnaTickTime(long iDlnaTickTime) {
        if (!mProgressDelayedTimer.isValidate() && upnp_version < 1000) {
            return;
        }
        if (this.dlnaTickTime == iDlnaTickTime)
            ;
        else {
            this.dlnaTickTime = iDlnaTickTime;
            updateUI("tick time update ");
        }
    }

    /**
     * Two gates apply: nothing is accepted while mProgressDelayedTimer reports refreshing, and
     * then mProgressAutoDelayedTimer applies the usual firmware-dependent check.
     */
    public synchronized void setDlnaTickTimeByAuto(long iDlnaTickTime) {
        if(mProgressDelayedTimer.isRefreshing()){
            return;
        }
        if(!mProgressAutoDelayedTimer.isValidate() && upnp_version < 1000){
            return;
        }
        if (this.dlnaTickTime == iDlnaTickTime)
            ;
        else {
            this.dlnaTickTime = iDlnaTickTime;
            updateUI("tick time update ");
        }
    }

    public synchronized void setDlnaTickTimeByLocal(long iDlnaTickTime) {
        // Restarts the progress timer before storing, so remote position reports that follow are
        // subject to its gate.
        mProgressDelayedTimer.updateStartTime();
        if (this.dlnaTickTime == iDlnaTickTime)
            ;
        else {
            this.dlnaTickTime = iDlnaTickTime;
            updateUI("tick time update ");
        }
    }
    public boolean isTuneInPlay()
    {
        // The match is trimmed and case-insensitive, so " newtunein " counts, while
        // setDlnaTrackMetaData's parser choice uses a case-sensitive substring.
        if(dlnaTrackSource==null)
            return false;

        if(dlnaTrackSource.trim().toUpperCase().equals("NEWTUNEIN"))
            return true;
        else
            return false;
    }
    /**
     * lastPlayStatus is captured before any update, so the TuneIn post and the wasPlaying check
     * below see the previous status, not strPlayStatus. Observer notifications fire only when this
     * object belongs to the application's current device. The stored status and UI broadcasts
     * change afterwards, and only on a real change.
     */
    public void setDlnaPlayStatus(String strPlayStatus) {
        if(!mPausePlayDelayedTimer.isValidate() && upnp_version < 1000){
            return;
        }

        String lastPlayStatus = dlnaPlayStatus;

        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if(currentDevice != null){
            String currentUUID = currentDevice.devInfoExt.deviceUUID;
            if (!TextUtils.isEmpty(deviceUUID) && !TextUtils.isEmpty(currentUUID) && deviceUUID.equals(currentUUID)){
                if (AppConfig.tuneInEnabled && currentDevice.devInfoExt.isTuneInPlay()) {
                    // Builds the notifier line by inserting albumInfo.tuneIn_songid and the
                    // previous status into a fixed JSON template with String.format; the values
                    // are inserted as-is.
                    String str = String.format("TUNEIN_PLAY_STATUS:{\"songID\":\"%s\",\"playstatus\":\"%s\"}", albumInfo.tuneIn_songid, lastPlayStatus);
                    TuneInNotifier.getInstance().post(str);
                }else{
                    // Whenever this selected device is not playing TuneIn, or TuneIn is disabled,
                    // the shared TuneInStatus is reset to an empty song and "STOPPED".
                    TuneInStatus.songId="";
                    TuneInStatus.playStatus="STOPPED";
                }
                // AppContext.lastTrackSource is the last track source notified. A change,
                // or an empty source, fires TRACK_SOURCE_CHANGED.
                if (TextUtils.isEmpty(dlnaTrackSource) || !dlnaTrackSource.equalsIgnoreCase(AppContext.lastTrackSource)) {
                    AppContext.lastTrackSource = dlnaTrackSource;
                    LPDeviceObserverManager.getInstance().notifyMediaInfoObserver(new  LPNotification.NotifiyBuilder().setType(LPNotificationType.TRACK_SOURCE_CHANGED).build());
                }

                // AppContext.lastSongId is the last song_id notified. A different id
                // fires CURRENT_QUEUE_CHANGED.
                if (!String.valueOf(albumInfo.song_id).equalsIgnoreCase(AppContext.lastSongId)) {
                    AppContext.lastSongId = String.valueOf(albumInfo.song_id);
                    LPDeviceObserverManager.getInstance().notifyMediaInfoObserver(new  LPNotification.NotifiyBuilder().setType(LPNotificationType.CURRENT_QUEUE_CHANGED).build());
                }

                // wasPlaying follows whether the previous status was "PLAYING". For example, if it
                // was false and lastPlayStatus is "PLAYING", it flips to true and
                // TRANSPORT_STATE_CHANGED fires once; a repeat does not fire again.
                if (AppContext.wasPlaying != "PLAYING".equalsIgnoreCase(lastPlayStatus)) {
                    AppContext.wasPlaying = !AppContext.wasPlaying;
                    LPDeviceObserverManager.getInstance().notifyMediaInfoObserver(new  LPNotification.NotifiyBuilder().setType(LPNotificationType.TRANSPORT_STATE_CHANGED).build());
                }

            }
        }

        if (lastPlayStatus.equals(strPlayStatus))
            ;
        else {
            this.dlnaPlayStatus = strPlayStatus;
            updateUI("play status update");
            updateDragUI("play status update");
            MenuSlideManager.getInstance().notifyFragmentHide();

        }

    }

    public void setDlnaPlayStatusByLocal(String strPlayStatus) {
        // Restarts mPausePlayDelayedTimer so that remote status reports arriving just after a
        // local play/pause are subject to its gate.
        mPausePlayDelayedTimer.updateStartTime();
        if (this.dlnaPlayStatus.equals(strPlayStatus))
            ;
        else {
            this.dlnaPlayStatus = strPlayStatus;
            updateUI("play status update");
            updateDragUI("play status update");
            MenuSlideManager.getInstance().notifyFragmentHide();
        }

    }

    public void setDlnaDesireMute(String strDlnaDesireMute) {
        if (this.dlnaDesireMute.equals(strDlnaDesireMute))
            ;
        else {
            this.dlnaDesireMute = strDlnaDesireMute;
            updateUI("mute update ");
        }
    }

    // 更新电池信息
    public void setBatteryPercent(int iBatteryFlag, int iBatteryPercent) {
        // A nonzero percent stores the flag and clamps to 100 (120 becomes 100; negatives are
        // stored as given). A zero percent stores 0 and leaves the previous flag. The drag UI is
        // notified on every call, changed or not.
        int iWithBattery = 0;
        if (iBatteryPercent != 0) {
            this.batteryFlag = iBatteryFlag;
            iWithBattery = this.batteryFlag;
            if (iBatteryPercent >= 100) {
                this.batteryPercent = 100;
            } else
                this.batteryPercent = iBatteryPercent;
        } else if (iBatteryPercent == 0) {
            this.batteryPercent = iBatteryPercent;
        }
        updateDragUI("Action_Update_DragUI_Battery");
    }

    /**
     * @return the batteryPercent
     */
    public int getBatteryPercent() {
        return batteryPercent;
    }

    /**
     * @return the batteryFlag
     */
    public int getBatteryFlag() {
        return batteryFlag;
    }

    /**
     * No change check: every call notifies the drag UI.
     */
    public void setVerUpdateFlag(int iVerUpdateFlag) {
        this.verUpdateFlag = iVerUpdateFlag;
        updateDragUI("Action_Update_DragUI_Version");
    }

    /**
     * @return the verUpdateFlag
     */
    public int getVerUpdateFlag() {
        return verUpdateFlag;
    }

    /**
     * For an unchanged medium with no local override pending, the selected device's menu bar is
     * resynced when its value differs. For a changed medium after a local change, this one report
     * is dropped and the flag cleared. Otherwise the medium is stored and broadcast, and the menu
     * bar is updated only for the selected device.
     */
    public void setDlnaPlayMedium(String strDlnaPlayMedium) {
        if (this.dlnaPlayMedium.equals(strDlnaPlayMedium)) {
            if(atomicPlayMedium.get()==0){
                if (isSelectedUUID()) {
                    int iSourceType = MenuBarFeatureUtils.parseSourceType(strDlnaPlayMedium);
                    if (iSourceType != MenuSlideManager.getInstance().getMenuBarState().getValue()) {
                        // setValueIfNotPending leaves the menu bar alone while a pending value
                        // exists; the local setter uses setValue instead.
                        MenuSlideManager.getInstance().getMenuBarState().setValueIfNotPending(iSourceType);
                    }
                }
            }
        } else {
            if(atomicPlayMedium.get()==1){
                atomicPlayMedium.set(0);
                return;
            }
            this.dlnaPlayMedium = strDlnaPlayMedium;
            updateUI("tracksource update ");

            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (currentDevice == null)
                return;
            if (getDeviceUUID().length() == 0)
                return;
            if (!getDeviceUUID().equals(currentDevice.uuid))
                return;

            int iSourceType = MenuBarFeatureUtils.parseSourceType(strDlnaPlayMedium);
            MenuSlideManager.getInstance().getMenuBarState().setValueIfNotPending(iSourceType);
        }
    }

    /**
     * No change check. The flag is set first so the next differing remote medium is ignored, and
     * the menu bar and broadcast are updated on every call.
     */
    public void setDlnaPlayMediumByLocal(String strDlnaPlayMedium) {
        atomicPlayMedium.set(1);
        this.dlnaPlayMedium = strDlnaPlayMedium;
        int source=MenuBarFeatureUtils.parseSourceType(strDlnaPlayMedium);
        MenuSlideManager.getInstance().getMenuBarState().setValue(source);
        updateUI("tracksource update ");
    }

    public void setDlnaChannel(int iDlnaChannel) {
        if (this.dlnaChannel == iDlnaChannel)
            ;
        else {
            this.dlnaChannel = iDlnaChannel;
            updateUI("channel update ");
            updateDragUI("Action_Update_DragUI_Channel");
        }
    }

    /**
     * Same stamp rules as the stamped volume setter and shares lastStamp with it, so an accepted
     * volume stamp also raises the baseline for channel reports.
     */
    public synchronized void setDlnaCurrentChannle(int iDlnaCurrentChannle, String stamp) {
        int a = Integer.parseInt(stamp);
        int b = Integer.parseInt(lastStamp);
        if (Math.abs(b - a) > 60000) {
            lastStamp = "0";
            b = Integer.parseInt(lastStamp);
        }

        if (this.dlnaChannel == iDlnaCurrentChannle)
            ;
        else if (a < b && a != 0)
            ;
        else {
            lastStamp = stamp;
            this.dlnaChannel = iDlnaCurrentChannle;
            updateUI("channel update ");
            updateDragUI("Action_Update_DragUI_Channel");
        }
    }

    public void setDlnaTrackSource(String strDlnaTrackSource) {
        // albumInfo.sourceType is overwritten on every call, even when the source is unchanged;
        // only a real change stores the field and broadcasts.
        String strDlnaTrackSource_Old = dlnaTrackSource;
        albumInfo.sourceType = strDlnaTrackSource;
        if (strDlnaTrackSource_Old.equals(strDlnaTrackSource))
            ;
        else {
            this.dlnaTrackSource = strDlnaTrackSource;
            updateUI("tracksource update ");
        }
    }

    /**
     * A changed art URI refreshes the drag UI cover and sends a broadcast; an identical one does
     * nothing.
     */
    public void setDlnaAlbumArtURI(String strDlnaAlbumArtURI) {
        if (this.dlnaAlbumArtURI.equals(strDlnaAlbumArtURI))
            ;
        else {
            this.dlnaAlbumArtURI = strDlnaAlbumArtURI;
            DebugLog.logWarn("UpdateUI 4", "updateDragUI , setDlnaAlbumArtURI =" + getDeviceUUID());
            updateDragUI("Action_Update_DragUI_AlbumCover");
            updateUI("album cover update ");
        }
    }

    /**
     * True only when currentDevice exists and its uuid equals this object's non-empty UUID, so a
     * device with no UUID never counts as selected.
     */
    boolean isSelectedUUID() {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null)
            return false;
        if (getDeviceUUID().length() == 0)
            return false;
        if (!getDeviceUUID().equals(currentDevice.uuid))
            return false;
        return true;
    }

    /**
     * The Intent action is the given text itself, with the UUID as the "DeviceUUID" extra; nothing
     * is sent for a device that is not selected.
     */
    private void updateUI(String strAction) {
        if (!isSelectedUUID())
            return;
        Intent itt = new Intent();
        itt.setAction(strAction);
        itt.putExtra("DeviceUUID", getDeviceUUID());
        WAApplication.instance.sendBroadcast(itt);
    }

    /**
     * Builds a message holding only this device's UUID and sends it to all drag-UI observers; an
     * empty UUID sends nothing.
     */
    public void updateDragUI(String strAction) {
        if (getDeviceUUID().length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyDragUIAll(message);
    }

    public void updateDragUI_Group_Volume() {
        if (getDeviceUUID().length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyDragUIGroupVolume(message);
    }

    public void updateDragUI_PlayStatus() {
        if (getDeviceUUID().length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyPlayStatusUpdated(message);
    }

    private void updateMaskDragUI() {
        if (getDeviceUUID().length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = getDeviceUUID();
        RightFragObservable.getInstance().notifyDragUISlaveAdded(message);
    }

    /**
     * Refreshes both the slave's general drag-UI entry and its album cover; a null or empty UUID
     * sends nothing.
     */
    private void updateSlaveDragUI(String slaveUUID) {
        if (slaveUUID == null || slaveUUID.length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = slaveUUID;
        RightFragObservable.getInstance().notifyDragUIAll(message);
        updateDragUICover(slaveUUID);
    }

    private void updateDragUICover(String slaveUUID) {
        if (slaveUUID == null || slaveUUID.length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = slaveUUID;
        RightFragObservable.getInstance().notifyDragUIAlbumCover(message);
    }

    private void RemoveSlaveDragUI(String slaveUUID) {
        if (slaveUUID == null || slaveUUID.length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = slaveUUID;
        RightFragObservable.getInstance().notifyDragUISlaveRemoved(message);
    }

    private void AddSlaveDragUI(String slaveUUID) {
        if (slaveUUID == null || slaveUUID.length() == 0)
            return;
        MessageDataItem message = new MessageDataItem();
        message.strDevUUID = slaveUUID;
        RightFragObservable.getInstance().notifyDragUISlaveAdded(message);
    }

    // get method
    public String getDeviceUUID() {
        return deviceUUID;
    }

    public String getDlnaSlaveList() {
        return dlnaSlaveList;
    }

    public String getDlnaTrackMetaData() {
        return dlnaTrackMetaData;
    }

    public long getDlnaTotalTime() {
        return dlnaTotalTime;
    }

    public long getDlnaTickTime() {
        return dlnaTickTime;
    }

    public int getDlnaPlayMode() {
        return dlnaPlayMode;
    }

    public int getDlnaCurrentVolume() {
        return dlnaCurrentVolume;
    }

    public String getDlnaTrackURI() {
        return dlnaTrackURI;
    }

    public String getDlnaDesireMute() {
        return dlnaDesireMute;
    }

    public String getDlnaAlbumArtURI() {
        return dlnaAlbumArtURI;
    }

    public int getDlnaChannel() {
        return dlnaChannel;
    }

    public String getDlnaPlayStatus() {
        return dlnaPlayStatus;
    }

    public AlbumInfo getAlbumInfo() {
        return albumInfo;
    }

    public AlbumInfo getNextAlbumInfo() {
        return nextAlbumInfo;
    }

    public String getDlnaPlayMedium() {
        return dlnaPlayMedium;
    }

    public String getDlnaTrackSource() {
        return dlnaTrackSource;
    }

    public boolean isAlexaMedium() {
        // Trimmed and case-insensitive match against three exact medium names; null is false.
        if (dlnaPlayMedium == null)
            return false;
        if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA"))
            return true;
        if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_PANDORA"))
            return true;
        if (dlnaPlayMedium.trim().toUpperCase().equals("ALEXA_AUDIBLE"))
            return true;
        return false;
    }

    public boolean isStatusPlaying() {
        if (dlnaPlayStatus == null)
            return false;
        if (dlnaPlayStatus.equals("PLAYING"))
            return true;
        return false;
    }

    public boolean isStatusPlayingOrPaused() {
        if (dlnaPlayStatus == null)
            return false;
        // "PAUSED_PLAYBACK" counts along with "PLAYING"; any other value, such as "STOPPED", is
        // false.
        if (dlnaPlayStatus.equals("PLAYING") || dlnaPlayStatus.equals("PAUSED_PLAYBACK"))
            return true;
        return false;
    }

    private void addHistory(AlbumInfo albumInfo) {
        // Only tracks with a non-blank play URI whose source is remote-local or TianTian are saved
        // through AlbumUtils.addAlbum. The non-short-circuit | evaluates both classifier calls.
        String strLowerUrl = albumInfo.playUri.trim();
        if (strLowerUrl.length() > 0) {
            String strSource = albumInfo.getSourceType();
            if (SourceClassifier.isRemoteLocal(strSource) | SourceClassifier.isTianTian(strSource)) {
                AlbumUtils.addAlbum(albumInfo);
                DebugLog.logWarn("UpdateUI 3", "update metadata parse over ,保存本地或者天天动听的音乐 " + strSource);
            }
        }
    }

    /**
     * Returns the same value as serialVersionUID.
     */
    public static long getSerialversionuid() {
        return 1L;
    }

    // Integer mute values are ignored.
    public void setDlnaDesireMute(int iDlnaDesireMute) {
    }
}
