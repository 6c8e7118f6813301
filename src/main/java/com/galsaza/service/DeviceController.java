/*
 * Controls one speaker found over UPnP. It holds the speaker's DeviceItem and looks up the
 * matching cling Device by uuid before each request. It sends transport, queue, preset, settings
 * and account actions through helper classes, and copies replies and event values into
 * deviceItem.devInfoExt and devStatus. startPolling runs two timers: a five-second status poll
 * through refreshStatus, and a one-second local tick that advances the playback position between
 * polls. refreshSubscriptions opens GENA subscriptions for AVTransport, RenderingControl and the
 * PlayQueue service, whose events write the same fields and post messages to observers. release
 * stops both timers and the UART client; it does not end the subscriptions.
 */
package com.galsaza.service;

import android.util.Log;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.utils.PrimeObervableInstaller;
import com.zentalia.tuneIn.utils.TuneInNotifier;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.tuneIn.TuneInDialogHelper;
import com.galsaza.action.tuneIn.bean.DeviceTokenInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceListManager;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menuslide.MenuSlideManager;
import com.galsaza.model.rightfrag_obervable.RightFragObservable;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.model.tidal.obervable.TidalMessageBus;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.upnp.event.LastChangeParser;
import com.galsaza.service.dlna.queue.PresetActions;
import com.galsaza.service.dlna.queue.QueueActions;
import com.galsaza.service.dlna.setting.SettingsActions;
import com.galsaza.service.dlna.setting.SystemActions;
import com.galsaza.service.dlna.transport.TransportActions;
import com.galsaza.utils.AlbumListCache;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.MCUDispatchRegistry;
import com.galsaza.utils.mcu.jam.NIOUartClient;
import com.galsaza.view.pagesmsccontent.IndicatorFragmentActivity;
import com.galsaza.view.pagesmsccontent.SpeakerGroupFragment;
import com.ixbenix.util.LogUtil;

import config.AppConfig;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseCurrentQueue;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowsePandoraQueue;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;
import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class DeviceController {
    /**
     * Set only by release and never reset, and both timer tasks test it before doing any work.
     * Calling startPolling again after release therefore schedules tasks that return at once, so a
     * released controller cannot be revived and a new one has to be built.
     */
    private boolean stopped = false;
    /**
     * Cache written by every resolveDevice call and read directly by the three subscribe methods
     * after they call resolveDevice. It is null whenever DeviceListManager has no device for
     * deviceItem.uuid.
     */
    Device device;

    /**
     * Created lazily by startPolling and cancelled and nulled by release. Nulling matters because
     * a cancelled java.util.Timer refuses new tasks, so the next startPolling must build a fresh
     * Timer rather than reuse this one.
     */
    public Timer pollTimer;
    public Timer tickTimer;
    /**
     * Set from outside through setUartClient. release shuts it down but keeps the reference, so
     * getUartClient can still return the closed client afterwards.
     */
    private NIOUartClient uartClient;

    public AlbumListCache eventHub = new AlbumListCache();

    private int lastSeekRequest = -1;
    /**
     * Set only in the constructor; the field is private and nothing else here writes it.
     * refreshStatus measures against it, so the InternetAccess flag from a poll is copied into
     * devStatus only once more than internetTimeoutMs has passed since construction, and on every
     * poll after that.
     */
    private long lastUpdateTime = 0;
    /**
     * Grace period in milliseconds. With the five-second poll starting at once, the runs at 0 ms
     * and 5000 ms leave the internet flag alone and the run at 10000 ms is the first to apply it.
     */
    private final long internetTimeoutMs = 9000;
    /**
     * Cleared only on the upnp_version >= 1000 path of refreshStatus, after that path has taken
     * volume, loop mode and channel once. The below-1000 path never reads or clears it.
     */
    private boolean firstUpdate = true;

    /**
     * Set by the poll task while SpeakerGroupFragment.volumeOnlyMode is true. The first run after
     * the mode is switched off sleeps six seconds on the timer thread and then clears it. Because
     * the poll is scheduled at a fixed rate, runs delayed by the sleep are then executed back to
     * back to catch up.
     */
    boolean pendingSleep = false;

    /**
     * Used only by setVolume as the time of the last accepted volume request. A request less than
     * or equal to 150 ms after this time is dropped.
     */
    long lastSeekTime = 0;

    /**
     * Full service id of the PlayQueue service. The browse methods and subscribePlayQueue look the
     * service up by this id; ServiceLocator uses the same literal.
     */
    final String playQueueServiceId = "urn:ixbenix-com:serviceId:PlayQueue";

    /**
     * Consecutive failed AVTransport subscription attempts. Any received event resets it to 0, and
     * so does the call that finds it above maxRetries.
     */
    int avTransportRetries = 0;
    /**
     * Same retry count as avTransportRetries, but for the RenderingControl subscription.
     */
    int renderRetries = 0;

    /**
     * The retry checks use greater-than, so a count of 4 still allows an attempt. Traced from 0:
     * attempts run at counts 0, 1, 2, 3 and 4; the fifth failure raises it to 5, and the next call
     * resets it to 0 and gives up. That is five attempts in all.
     */
    final int maxRetries = 4;

    private final int retryLimit = 2;

    private volatile int subscriptionFlag = 0;
    private volatile int pendingState = 0;

    /**
     * The shared model object this controller reads and writes; every reply and event handler
     * stores into its devInfoExt or devStatus. Many handlers check it for null, but release, the
     * tick task and the RenderingControl handlers dereference it without a check, so it is
     * expected to be non-null.
     */
    private DeviceItem deviceItem;

    /**
     * Only stores the item and starts the internet grace period. No timer or subscription starts
     * here; startPolling and refreshSubscriptions must be called separately. refreshStatus itself
     * builds a controller this way when none is registered.
     */
    public DeviceController(DeviceItem devItm) {
        this.deviceItem = devItm;
        lastUpdateTime = System.currentTimeMillis();
    }

    public void setUartClient(NIOUartClient client) {
        uartClient = client;
    }

    public NIOUartClient getUartClient() {
        return uartClient;
    }

    /**
     * stopped is set first so that a task already inside run sees it at its next check.
     * Timer.cancel does not interrupt a task that is already executing. The heart-thread entry in
     * MCUDispatchRegistry is removed by uuid, which needs deviceItem to be non-null.
     */
    public void release() {
        stopped = true;

        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        if (tickTimer != null) {
            tickTimer.cancel();
            tickTimer = null;
        }

        if(uartClient != null){
            uartClient.shutdown();
        }

        MCUDispatchRegistry.removeNioHeartThread(deviceItem.uuid);
    }

    /**
     * Meant to be called once per controller. When the timers already exist they are reused, and
     * another pair of tasks is added to them, so a second call doubles both the poll rate and the
     * tick rate.
     */
    public void startPolling() {
        if (pollTimer == null) {
            pollTimer = new Timer();
        }

        TimerTask pollTask = new TimerTask() {
            @Override
            public void run() {

                // While volume-only mode is on, polling is skipped entirely. Each skipped run sets
                // pendingSleep, so a six-second pause follows once the mode ends.
                if(SpeakerGroupFragment.volumeOnlyMode){
                    pendingSleep = true;
                    return;
                }

                // The sleep blocks this Timer's only thread, so no other poll task scheduled on
                // pollTimer can run during those six seconds.
                if (pendingSleep) {
                    try {
                        Thread.sleep(1000 * 6);
                        pendingSleep = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // Checked after the sleep, so a release that happens during the pause still stops
                // this run.
                if(stopped || deviceItem == null) {
                    return;
                }

                // A master is polled on every run. A slave is polled only while the app is online
                // and its pendMask is "mask". pendSlave and pendMask must be non-null here: an
                // exception thrown from a TimerTask ends the Timer's thread and cancels all later
                // runs.
                if(deviceItem.pendSlave.equals("master")){
                    refreshStatus(null);
                }else if(deviceItem.pendSlave.equals("slave") && !WAApplication.instance.offline
                        && deviceItem.pendMask.equals("mask")){
                    refreshStatus(null);
                }

            }
        };

        // First run immediately, then every 5000 ms. Each poll overwrites the tick time from the
        // speaker's RelTime, correcting any drift the one-second tick built up.
        pollTimer.scheduleAtFixedRate(pollTask, 0, 1000 * 5);

        if (tickTimer == null) {
            tickTimer = new Timer();
        }

        TimerTask tickTask = new TimerTask() {
            @Override
            public void run() {
                if (!stopped) {
                    // Ticking happens only when loadCount is exactly 2 or the mini bar is
                    // suppressed. It also applies only to the device whose uuid equals
                    // selectedDeviceUuid.
                    if (WAApplication.loadCount == 2
                            || IndicatorFragmentActivity.miniBarSuppressed) {

                        if (deviceItem.uuid.equals(WAApplication.instance.selectedDeviceUuid)) {
                            DeviceInfoExt info = deviceItem.devInfoExt;

                                // Counting stops once the tick reaches the total. For example,
                                // tick 179 and total 180 becomes 180, and the next second 180 <
                                // 180 fails. For a source that SourceClassifier.isNewTuneIn
                                // accepts, the total is ignored and the count keeps running.
                                if (info.getDlnaTickTime() < info.getDlnaTotalTime() || org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isNewTuneIn(info.getDlnaTrackSource())) {
                                    if (info.getDlnaPlayStatus().equals("PLAYING")) {
                                        // Only a PLAYING status advances the position, so paused
                                        // or stopped tracks hold still between polls and events.
                                        info.setDlnaTickTimeByAuto(info.getDlnaTickTime() + 1);
                                    }
                                }

                        }
                    }
                }
            }
        };

        // Ticks every 1000 ms, adding one second per run, so the devInfoExt tick time is in whole
        // seconds.
        tickTimer.scheduleAtFixedRate(tickTask, 0, 1000);
    }

    /**
     * Used only by the browse methods. When the UPnP service has not started, or the action is
     * null, nothing is sent and no failure callback runs.
     */
    private void execute(org.teleal.cling.controlpoint.ActionCallback action) {
        if (WAApplication.instance.upnpService == null || action == null)
            return;

        WAApplication.instance.upnpService.getControlPoint().execute(action);
    }


    /**
     * Looks the device up again on every call, so a device found again after a network change
     * replaces a stale one. It also overwrites the device field, which the subscribe methods rely
     * on. A miss returns null, and the helper classes then receive that null.
     */
    private Device resolveDevice() {
        device = DeviceListManager.getInstance().findDevice(deviceItem.uuid);
        return device;
    }

    /**
     * Static lookups on a given Device. AVTransport and RenderingControl are found by UDA service
     * type, while the PlayQueue service is found by its full service id, matching
     * playQueueServiceId.
     */
    public static class ServiceLocator {
        public static org.teleal.cling.model.meta.Service getAvTransportService(Device device) {
            return device.findService(new UDAServiceType("AVTransport"));
        }

        public static org.teleal.cling.model.meta.Service getRenderingControlService(Device device) {
            return device.findService(new UDAServiceType("RenderingControl"));
        }

        public static org.teleal.cling.model.meta.Service getPlayQueueService(Device device) {
            return device.findService(ServiceId.valueOf("urn:ixbenix-com:serviceId:PlayQueue"));
        }
    }

    /**
     * Fire and forget: both callbacks are empty and exceptions are caught and dropped, so the
     * caller gets no result. The new transport state reaches devInfoExt only through the next poll
     * or an AVTransport event.
     */
    public void play() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.play(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as play: the pause outcome is not reported, and the new state arrives later
     * through the poll or events.
     */
    public void pause() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.pause(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Same pattern as play. No local state is reset here, so the position and status stay as they
     * were until the device reports new values.
     */
    public void stop() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.stop(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the full transport status in one action and parses it into devInfoExt. The raw map
     * goes to callback before any parsing, so the caller gets its result even when parsing later
     * fails. That parse-time exception is only printed, and fields already written by then keep
     * their new values.
     */
    public void refreshStatus(final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                    if(callback != null){
                        callback.onSuccess(result);
                    }

                    // Records this uuid in the app-wide string cache on every successful reply,
                    // but only while WAApplication.networkReady is true.
                    if(WAApplication.networkReady){
                        WAApplication.stringCache.put(deviceItem.uuid, deviceItem.uuid);
                    }

                    try {
                        // These seven keys are required. If any one is missing, toString on null
                        // throws, the catch below is reached and nothing in devInfoExt is updated
                        // from this reply.
                        String playStatus = result.get("CurrentTransportState").toString();
                        String trackDuration = result.get("TrackDuration").toString();
                        String trackMetadata = result.get("TrackMetaData").toString();
                        String trackSource = result.get("TrackURI").toString();
                        String tickTime = result.get("RelTime").toString();
                        String playmode = result.get("LoopMode").toString();
                        String currentVolume = result.get("CurrentVolume").toString();
                        // Defaults to "0" when the reply has no TimeStamp. It is passed along with
                        // the volume, the slave list and the channel setters.
                        String timeStamp = "0";
                        if (result.containsKey("TimeStamp")) {
                            timeStamp = result.get("TimeStamp").toString();
                        }

                        // A SubNum below 2 renews all three event subscriptions through the
                        // controller registered for this uuid, creating and registering one first
                        // if none exists. That controller may be a different instance from this
                        // one. For example, "1" resubscribes and "2" does not. A non-numeric value
                        // throws and ends the update here.
                        if (result.containsKey("SubNum")) {
                            int subnum = Integer.parseInt(result.get("SubNum").toString());

                            if (subnum < 2 && deviceItem != null) {
                                DeviceController ctrl = ServiceManager.getInstance().getController(deviceItem.uuid);
                                if (ctrl == null) {
                                    ctrl = new DeviceController(deviceItem);
                                    ServiceManager.getInstance().putController(deviceItem.uuid, ctrl);
                                }

                                ctrl.refreshSubscriptions();

                                // Runs after the subscriptions are renewed and only on the SubNum
                                // < 2 path. It resets the item's stored timestamp to "0".
                                deviceItem.devInfoExt.setTimeStamp("0");

                            }
                        }

                        // Also required, but read after the SubNum branch, so a reply lacking
                        // either key still triggers the resubscription before the parse fails.
                        String currentChannel = result.get("CurrentChannel").toString();
                        String slaveListJson = result.get("SlaveList").toString();

                        String playSource = result.get("TrackSource").toString();
                        String playMedium = "";
                        if (result.containsKey("PlayMedium")) {
                            playMedium = result.get("PlayMedium").toString();
                        }
                        // Defaults for optional keys: InternetAccess "1", BatteryFlag "0",
                        // BatteryPercent "0" and VerUpdateFlag "0". They are used when the device
                        // does not send the key.
                        String internet = "1";
                        if (result.containsKey("InternetAccess")) {
                            internet = result.get("InternetAccess").toString();
                        }

                        String battery = "0";
                        if (result.containsKey("BatteryFlag")) {
                            battery = result.get("BatteryFlag").toString();
                        }

                        String percent = "0";
                        if (result.containsKey("BatteryPercent")) {
                            percent = result.get("BatteryPercent").toString();
                        }

                        String versionUpdate = "0";
                        if (result.containsKey("VerUpdateFlag")) {
                            versionUpdate = result.get("VerUpdateFlag").toString();
                        }

                        // The version flag is copied on every poll. When it is "1", observers are
                        // notified on each five-second poll for as long as the device keeps
                        // reporting it.
                        if(deviceItem != null) {
                            deviceItem.devStatus.VersionUpdate = versionUpdate;
                            boolean fetchInfo = false;
                            if (versionUpdate.equals("1")) {
                                deviceItem.devInfoExt.setVerUpdateFlag(1);
                                RightFragObservable.getInstance().notifyFirmwareUpdate(deviceItem);
                                // Device info is fetched only when the known new version is empty
                                // or starts with "0". Once a real version string is stored, later
                                // polls skip the extra request.
                                if (StringUtils.isEmpty(deviceItem.devStatus.NewVer) || deviceItem.devStatus.NewVer.startsWith("0")){
                                    fetchInfo = true;
                                }

                                if(fetchInfo){
                                    fetchDeviceInfo(resolveDevice(), new ServiceCallback() {
                                        @Override
                                        public void onSuccess(Map result) {
                                            if (result.containsKey("Status")) {
                                                String json = result.get("Status").toString();
                                                // Replaces devStatus with a new object parsed from
                                                // the Status JSON. Every field of devStatus,
                                                // including upnp_version and uuid, then comes from
                                                // that JSON, and values set on the old object are
                                                // lost.
                                                DeviceProperty devStatus = DeviceProperty.withJsonConvert(json);
                                                deviceItem.devStatus = devStatus;
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t) {
                                        }
                                    });
                                }

                            } else {
                                deviceItem.devInfoExt.setVerUpdateFlag(0);
                            }

                            LogUtil.logGeneral(" DD   " + deviceItem.Name + "  ==  " + deviceItem.devStatus.hasNewVersion());
                        }

                        if(deviceItem != null){
                            DeviceInfoExt info = deviceItem.devInfoExt;

                            // The flag is parsed before the time check, so a non-numeric
                            // InternetAccess aborts the update even during the grace period. For
                            // example, a poll 5000 ms after construction skips setInternet, and
                            // one at 10000 ms applies it.
                            int ca = Integer.parseInt(internet);
                            if (System.currentTimeMillis() - lastUpdateTime > internetTimeoutMs) {
                                deviceItem.devStatus.setInternet(ca);
                            }

                            // upnp_version must be numeric; otherwise the update stops here. Below
                            // 1000, volume, loop mode and channel are taken from every poll. At
                            // 1000 or above they are taken only once, so later changes must come
                            // from events.
                            int upnpVersation = Integer.parseInt(deviceItem.devStatus.upnp_version);
                            if (upnpVersation < 1000) {
                                info.setDlnaTrackSource(playSource);
                                info.setDlnaPlayMedium(playMedium);
                                info.setDlnaTrackURI(trackSource);
                                info.setDlnaPlayStatus(playStatus);
                                info.setDlnaCurrentVolume(Integer.parseInt(currentVolume), timeStamp);
                                info.setDlnaPlayMode(Integer.parseInt(playmode));

                                // For sources containing "Prime", RelTime is stored only while
                                // PLAYING, so a paused track keeps its local position. Every other
                                // source takes RelTime on every poll.
                                if (playSource.contains("Prime")) {
                                    if (playStatus.equals("PLAYING")) {
                                        // fromTimeString turns an H:MM:SS string into seconds; for
                                        // example "00:03:25" becomes 205.
                                        info.setDlnaTickTime(org.teleal.cling.model.ModelUtil.fromTimeString(tickTime));
                                    }
                                } else {
                                    info.setDlnaTickTime(org.teleal.cling.model.ModelUtil.fromTimeString(tickTime));
                                }

                                info.setDlnaTotalTime(org.teleal.cling.model.ModelUtil.fromTimeString(trackDuration));

                                // The slave list is stored before it is parsed. If the JSON lacks
                                // "slaves", getInt throws, and the metadata and channel setters
                                // after it are skipped for this poll. Example: {"slaves":2} sets
                                // hasGroup true, and {"slaves":0} sets it false.
                                info.setDlnaSlaveList(slaveListJson, timeStamp);
                                JSONObject json = new JSONObject(slaveListJson);
                                int slave = json.getInt("slaves");
                                if (slave >= 1) {
                                    deviceItem.hasGroup = true;
                                } else {
                                    deviceItem.hasGroup = false;
                                }
                                info.setDlnaTrackMetaData(trackMetadata);
                                info.setDlnaCurrentChannle(Integer.parseInt(currentChannel), timeStamp);

                            } else if (upnpVersation >= 1000) {
                                // Same order as the branch above, except that volume, loop mode
                                // and channel are left out here. The first poll on this branch
                                // sets them below.
                                info.setDlnaTrackSource(playSource);
                                info.setDlnaPlayMedium(playMedium);
                                info.setDlnaTrackURI(trackSource);
                                info.setDlnaPlayStatus(playStatus);

                                if (playSource.contains("Prime")) {
                                    if (playStatus.equals("PLAYING")) {
                                        info.setDlnaTickTime(org.teleal.cling.model.ModelUtil.fromTimeString(tickTime));
                                    }
                                } else {
                                    info.setDlnaTickTime(org.teleal.cling.model.ModelUtil.fromTimeString(tickTime));
                                }

                                info.setDlnaTotalTime(org.teleal.cling.model.ModelUtil.fromTimeString(trackDuration));

                                info.setDlnaSlaveList(slaveListJson, timeStamp);
                                JSONObject json = new JSONObject(slaveListJson);
                                int slave = json.getInt("slaves");
                                if (slave >= 1) {
                                    deviceItem.hasGroup = true;
                                } else {
                                    deviceItem.hasGroup = false;
                                }
                                info.setDlnaTrackMetaData(trackMetadata);

                                // Volume, loop mode and channel are taken from the status poll only once
                                if (firstUpdate) {
                                    firstUpdate = false;
                                    info.setDlnaCurrentVolume(Integer.parseInt(currentVolume), timeStamp);
                                    info.setDlnaPlayMode(Integer.parseInt(playmode));
                                    info.setDlnaCurrentChannle(Integer.parseInt(currentChannel), timeStamp);
                                }
                            }
                       }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Action failures reach the caller unchanged. An exception raised while
                    // building or sending the request reaches the caller through the catch below.
                    if(callback != null){
                        callback.onFailure(t);
                    }
                }
            };

            TransportActions.getStatus(device, cb);
        } catch (Exception e) {
            if(callback != null){
                callback.onFailure(e);
            }
        }
    }

    /**
     * Asks for the current track info and writes only the keys present in the reply, leaving play
     * status, times and volume alone. It sends no result to callers, and failures are dropped.
     */
    public void refreshTrackInfo() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if(deviceItem == null){return;}
                    DeviceInfoExt info = deviceItem.devInfoExt;

                    if(result.containsKey("TrackSource")){
                        String trackSource = result.get("TrackSource").toString();
                        info.setDlnaTrackSource(trackSource);
                    }

                    if(result.containsKey("CurrentURI")){
                        String trackUri = result.get("CurrentURI").toString();
                        info.setDlnaTrackURI(trackUri);
                        DebugLog.logDebug("JAM-UI", "CurrentTrackURI:" + trackUri);
                    }

                    if(result.containsKey("CurrentURIMetaData")){
                        String trackMetaData = result.get("CurrentURIMetaData").toString();
                        info.setDlnaTrackMetaData(trackMetaData);
                    }

                    if(result.containsKey("PlayMedium")){
                        String playMedium = result.get("PlayMedium").toString();
                        info.setDlnaPlayMedium(playMedium);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.getTrackInfo(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * On success the tick time is reset to 0 so the position restarts at once instead of waiting
     * up to five seconds for the next poll. nextTrack does not reset it.
     */
    public void previousTrack() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if(deviceItem != null) {
                        deviceItem.devInfoExt.setDlnaTickTime(0);
                    }
                    onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.previous(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Unlike previousTrack, the local position is kept until the next poll or AVTransport event
     * replaces it.
     */
    public void nextTrack() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.next(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Success and failure of the action are forwarded. An exception thrown while sending is caught
     * and not reported, so in that case callback is never called.
     */
    public void browseQueue(String queueName, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.browseQueue(device, queueName, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Splits seconds into a zero-padded H:MM:SS target. For example, 3725 gives hr 1, restSeconds
     * 125, mi 2, se 5 and "01:02:05". %02d is a minimum width, so 360000 seconds gives
     * "100:00:00". The local tick is not changed; the new position arrives by event or poll.
     */
    public void seekToTime(int time) {
        try {
            Device device = resolveDevice();
            int hr = time / 3600;
            int restSeconds = time - hr * 3600;
            int mi = restSeconds / 60;
            int se = restSeconds - mi * 60;

            String rel_time = String.format("%02d:%02d:%02d", hr, mi, se);
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.seek(rel_time, device, cb);
        } catch (Exception e) {
        }
    }

    public void setVolume(final int volume) {
        try {
            // Throttle: a request within 150 ms of the last accepted one is discarded, not
            // delayed. During a fast slider drag the final value can therefore be dropped unless
            // it is sent again later.
            if (System.currentTimeMillis() - lastSeekTime <= 150) {
                return;
            }

            // The time is recorded before sending, so a request that fails still holds off the
            // next 150 ms.
            lastSeekTime = System.currentTimeMillis();

            Device device = resolveDevice();

            SystemActions.setVolume(volume, device, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                }

                @Override
                public void onFailure(Throwable t) {

                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Plays the named queue from the given index. On success, total and tick are zeroed so the
     * progress shows the start until the next poll fills in real values.
     */
    public void playQueueWithIndex(final String queueName, int index) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    DebugLog.logVerbose("MUZO-UI", "makeDlnaPlayQueueWithIndex onSuccess QueueName: "+queueName);
                    if(deviceItem != null) {
                        deviceItem.devInfoExt.setDlnaTotalTime(0);
                        deviceItem.devInfoExt.setDlnaTickTime(0);
                    }
                    onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t) {
                    DebugLog.logVerbose("MUZO-UI", "makeDlnaPlayQueueWithIndex onSuccess onFailure: "+queueName+" "+t);
                }
            };
            QueueActions.playIndex(queueName, index, device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Nothing is stored locally. For devices whose upnp_version is 1000 or more the poll reads
     * loop mode only once, so the new mode shows up only through the PlayQueue LoopMode event.
     */
    public void setLoopMode(int loopMode) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            QueueActions.setLoopMode(loopMode, device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards both outcomes. Unlike browseQueue, an exception while sending is also reported
     * through onFailure.
     */
    public void replaceQueue(String queueContext, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.replaceQueue(queueContext, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Receives the parsed result of browseQueueSource, or an Exception whose message names the
     * step that failed.
     */
    public interface PandoraSourceCallback {
        void onBrowseResult(SourceItemPandora result);

        void onError(Throwable t);
    }

    ;

    /**
     * Receives the parsed result of browseQueueTotal, or an Exception describing the failure.
     */
    public interface TotalQueueCallback {
        void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueue result);

        void onError(Throwable t);
    }

    ;

    /**
     * Shared by browseQueueItems, browseQueueCurrent and getQueueContext. All three deliver a
     * ParsedPlayList.
     */
    public interface QueueCallback {
        void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result);

        void onError(Throwable t);
    }

    ;

    /**
     * Checks three things in order: the device, the PlayQueue service and its BrowseQueue action.
     * Each failure gives its own message. callback must be non-null, because these early error
     * paths call it without a check while the asynchronous handlers do check.
     */
    public void browseQueueSource(final PandoraSourceCallback callback) {
        Device mediaRender = resolveDevice();
        if (mediaRender == null) {
            callback.onError(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        final Service playQueueSvr = mediaRender.findService(ServiceId.valueOf(playQueueServiceId));
        if (playQueueSvr == null) {
            callback.onError(new Exception("BrowseQueue findService Failed."));
            return;
        }

        if (playQueueSvr.getAction("BrowseQueue") == null) {
            callback.onError(new Exception("BrowseQueue getAction Failed."));
            return;
        }

        // The reply is converted with toString and parsed by PandoraQueueParser before it is
        // handed over. A parse exception is not sent to onError.
        BrowsePandoraQueue cb = new BrowsePandoraQueue(playQueueSvr) {

            @Override
            public void failure(org.teleal.cling.model.action.ActionInvocation invocation, org.teleal.cling.model.message.UpnpResponse operation, String defaultMsg) {
                if (callback != null) {
                    callback.onError(new Exception(defaultMsg));
                }
            }

            @Override
            public void received(String actionName, Object result) {
                SourceItemPandora list = org.teleal.cling.support.playqueue.callback.browsequeue.pandora.PandoraQueueParser.parsePandoraQueue(result.toString());
                if (callback != null) {
                    callback.onBrowseResult(list);
                }
            }
        };
        execute(cb);
    }

    /**
     * Same three checks and messages as browseQueueSource. Only the browse callback and the parser
     * differ, so callback must be non-null here as well.
     */
    public void browseQueueTotal(final TotalQueueCallback callback) {
        Device mediaRender = resolveDevice();
        if (mediaRender == null) {
            callback.onError(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        final Service playQueueSvr = mediaRender.findService(ServiceId.valueOf(playQueueServiceId));
        if (playQueueSvr == null) {
            callback.onError(new Exception("BrowseQueue findService Failed."));
            return;
        }

        if (playQueueSvr.getAction("BrowseQueue") == null) {
            callback.onError(new Exception("BrowseQueue getAction Failed."));
            return;
        }

        // BrowseTotalQueue replies are parsed with PlayQueueParser into the total PlayQueue model.
        org.teleal.cling.support.playqueue.callback.browsequeue.BrowseTotalQueue cb = new org.teleal.cling.support.playqueue.callback.browsequeue.BrowseTotalQueue(playQueueSvr) {

            @Override
            public void failure(org.teleal.cling.model.action.ActionInvocation invocation, org.teleal.cling.model.message.UpnpResponse operation, String defaultMsg) {
                if (callback != null) {
                    callback.onError(new Exception(defaultMsg));
                }
            }

            @Override
            public void received(String actionName, Object result) {
                org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueue list = org.teleal.cling.support.playqueue.callback.browsequeue.total.PlayQueueParser.parsePlayQueue(result.toString());
                if (callback != null) {
                    callback.onBrowseResult(list);
                }
            }
        };
        execute(cb);
    }

    /**
     * Browses one named queue. The reply is parsed only when a callback exists, so a null callback
     * skips the parsing; the early checks still need it non-null.
     */
    public void browseQueueItems(final String queueName, final QueueCallback callback) {
        Device mediaRender = resolveDevice();
        if (mediaRender == null) {
            callback.onError(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        final Service playQueueSvr = mediaRender.findService(ServiceId.valueOf(playQueueServiceId));
        if (playQueueSvr == null) {
            callback.onError(new Exception("BrowseQueue findService Failed."));
            return;
        }

        if (playQueueSvr.getAction("BrowseQueue") == null) {
            callback.onError(new Exception("BrowseQueue getAction Failed."));
            return;
        }

        org.teleal.cling.support.playqueue.callback.browsequeue.BrowseNamedQueue cb = new org.teleal.cling.support.playqueue.callback.browsequeue.BrowseNamedQueue(playQueueSvr, queueName) {

            @Override
            public void failure(org.teleal.cling.model.action.ActionInvocation invocation, org.teleal.cling.model.message.UpnpResponse operation, String defaultMsg) {
                if (callback != null) {
                    callback.onError(new Exception(defaultMsg));
                }
            }

            @Override
            public void received(String actionName, Object result) {
                if (callback != null) {
                    org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList list = org.teleal.cling.support.playqueue.callback.browsequeue.playlist.PlayListParser.parsePlayList(result.toString());
                    callback.onBrowseResult(list);
                }
            }
        };
        execute(cb);
    }

    /**
     * Same as browseQueueItems, but it browses the current queue and needs no name.
     */
    public void browseQueueCurrent(final QueueCallback callback) {
        Device mediaRender = resolveDevice();
        if (mediaRender == null) {
            callback.onError(new Exception("BrowseQueue mediaRender Failed."));
            return;
        }
        final Service playQueueSvr = mediaRender.findService(ServiceId.valueOf(playQueueServiceId));
        if (playQueueSvr == null) {
            callback.onError(new Exception("BrowseQueue findService Failed."));
            return;
        }

        if (playQueueSvr.getAction("BrowseQueue") == null) {
            callback.onError(new Exception("BrowseQueue getAction Failed."));
            return;
        }

        BrowseCurrentQueue cb = new BrowseCurrentQueue(playQueueSvr) {

            @Override
            public void failure(org.teleal.cling.model.action.ActionInvocation invocation, org.teleal.cling.model.message.UpnpResponse operation, String defaultMsg) {
                if (callback != null) {
                    callback.onError(new Exception(defaultMsg));
                }
            }

            @Override
            public void received(String actionName, Object result) {
                if (callback != null) {
                    callback.onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.PlayListParser.parsePlayList(result.toString()));
                }
            }
        };
        execute(cb);
    }

    /**
     * QueueContext is required in the reply. A reply without it throws inside onSuccess and does
     * not reach onError. Failures from sending are reported through onError.
     */
    public void getQueueContext(final QueueCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        String context = result.get("QueueContext").toString();
                        callback.onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.PlayListParser.parsePlayList(context));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            };
            QueueActions.getQueueContext(device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        }
    }

    /**
     * Fire-and-forget append, used by makeDlnaPlaySegment. No result or failure is passed on.
     */
    public void appendQueue(String queueContext) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            QueueActions.appendQueue(queueContext, device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same AppendQueue action as appendQueue(queueContext) but forwards the outcome.
     * Exceptions while sending are swallowed and do not reach callback.
     */
    public void appendQueue(String queueContext, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.appendQueue(queueContext, device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * The index of the playing track in "CurrentQueue", under "CurrentIndex".
     */
    public void getCurrentQueueIndex(final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.getQueueIndex("CurrentQueue", device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    /**
     * queueContext, currentIndex and position are passed to QueueActions.insertQueueTracks
     * unchanged, and both outcomes, including send exceptions, are forwarded.
     */
    public void insertQueueTracks(String queueContext, final int currentIndex, final int position, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.insertQueueTracks(queueContext, currentIndex, position, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    /**
     * Removes the given range from the named queue. The bounds are forwarded as given, with no
     * check here that rangeStart is not after rangeEnd.
     */
    public void removeQueueTracks(String queueName, final int rangeStart, final int rangeEnd, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.removeQueueTracks(queueName, rangeStart, rangeEnd, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    /**
     * Same as removeQueueTracks with the queue name fixed to "CurrentQueue". rangeStart and
     * rangeEnd are passed on unchanged.
     */
    public void removeCurrentQueueTracks(final int rangeStart, final int rangeEnd, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.removeQueueTracks("CurrentQueue", rangeStart, rangeEnd, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    /**
     * After the segment queue is created, the play request for the queue named uri is sent first.
     * Then, for any source other than "Tidal 2.0" (case-insensitive), appendQueue(source) is sent.
     * Neither request waits for the other.
     */
    public void makeDlnaPlaySegment(String sourceQueue, final String source, final String uri, final int index) {
        DebugLog.logVerbose("MUZO-UI", "makeDlnaPlaySegement QueueName: "+uri);
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    DebugLog.logVerbose("MUZO-UI", "makeDlnaPlaySegement CreateQueue onSuccess: "+uri);
                    playQueueWithIndex(uri, index);
                    // The literal is the receiver, so a null source does not throw here; it is
                    // treated as a non-Tidal source and appendQueue(null) is sent.
                    if (!"Tidal 2.0".equalsIgnoreCase(source)) {
                        appendQueue(source);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    DebugLog.logVerbose("MUZO-UI", "makeDlnaPlaySegement CreateQueue onFailure: "+t);
                }
            };
            // If creating the queue fails, nothing is played or appended. The failure is only
            // logged and never reported to a caller, since this method takes no callback.
            QueueActions.createQueue(sourceQueue, device, cb);
        } catch (Exception e) {
            DebugLog.logVerbose("MUZO-UI", "makeDlnaPlaySegement Exception: "+e);
        }
    }

    /**
     * The building block of the queue chains. It has no try block, so an exception from resolving
     * or sending reaches the caller directly instead of onFailure.
     */
    public void backUpQueue(String queueContext, final ServiceCallback callback) {
        Device device = resolveDevice();
        ServiceCallback cb = new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    callback.onFailure(t);
                }
            }
        };
        QueueActions.backUpQueue(queueContext, device, cb);
    }

    /**
     * Deletes the named queue and forwards the outcome. It is the first step of the make and save
     * chains whenever the queue name is not blank.
     */
    public void deleteQueue(String queueName, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            QueueActions.deleteQueue(queueName, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }

        }
    }

    /**
     * Picks the backup XML builder by source: Rhapsody, iHeartRadio and newTuneIn each have their
     * own, and any other source uses the generic one. It backs the queue up, then sets the presets
     * from list. queueInfo.source must be non-null, because equals is called on it.
     */
    public void makeDlnaBackUpQueue(final org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo,
                                   final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> list,
                                   final int index, final ServiceCallback callback) {
        String xml = null;
        if(queueInfo.source.equals("Rhapsody")){
            xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRhapsodyBackupQueueXml(queueInfo);
        } else if(queueInfo.source.equals("iHeartRadio")){
            xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getIheartRadioBackupQueueXml(queueInfo);
        } else if(queueInfo.source.equals("newTuneIn")){
            xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRadioBackupQueueXmlForUser(queueInfo);
        }else{
            xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getBackupQueueXml(queueInfo);
        }
        DebugLog.logVerbose("IHEART_NEW", "backup.xml: "+xml);
        // The presets are set only after the backup succeeds. A backup failure goes to callback
        // and skips setPresetList.
        backUpQueue(xml, new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                DebugLog.logVerbose("IHEART_NEW", "makeDlnaBackUpQueue  onSuccess");
                setPresetList(list, callback);
            }

            @Override
            public void onFailure(Throwable t) {
                if (callback != null) {
                    DebugLog.logVerbose("IHEART_NEW", "makeDlnaBackUpQueue  onFailure");
                    callback.onFailure(t);
                }
            }
        });
    }

    /**
     * Returns without calling callback when queueInfo or its name is null. A non-blank name
     * deletes that queue first; a blank name goes straight to building. The builder table appears
     * in both branches, so a new source must be added to both.
     */
    public void makeDlnaQueueWithAlbums(final org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo, final List<AlbumInfo> list, final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items, final int index, final ServiceCallback callback) {
        if (queueInfo == null)
            return;
        String queueName = queueInfo.name;
        if (queueName == null) {
            return;
        }

        // A name of only spaces trims to length 0 and counts as blank, so no delete is sent.
        if (queueName.trim().length() > 0) {
            deleteQueue(queueName, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    String xml = null;
                    // Example: "RecentlyQueue" uses getOtherCustomBackupQueueXml, and any unlisted
                    // source falls through to getTtpodBackupQueueXml. Here iHeartRadio uses
                    // getRadioBackupQueueXml, while makeDlnaBackUpQueue uses
                    // getIheartRadioBackupQueueXml.
                    if (queueInfo.source.equals("Tidal")) {
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTidalBackupQueueXml(queueInfo, list);
                    } else if (queueInfo.source.equals("MyFavouriteQueue")
                            || queueInfo.source.equals(org.teleal.cling.support.playqueue.callback.source.SourceNames.TTPOD_SEARCH)
                            || queueInfo.source.equals("Qingtingfm")
                            || queueInfo.source.equals("IxbenixCustomList")
                            || queueInfo.source.equals("RecentlyQueue")) {
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getOtherCustomBackupQueueXml(queueInfo, list);
                    } else if (queueInfo.source.equals("USBDiskQueue")) {
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTfCardBackupQueueXml(queueInfo, list);
                    } else if (queueInfo.source.equals("iHeartRadio")){
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRadioBackupQueueXml(queueInfo);
                    } else if (queueInfo.source.equals("newTuneIn")){
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRadioBackupQueueXmlForUser(queueInfo);
                    } else {
                        xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTtpodBackupQueueXml(queueInfo, list);
                    }

                    // The three steps run in order: delete, back up, then set presets from items,
                    // with each step started from the previous one's success. The first failure
                    // stops the chain and goes to callback.
                    backUpQueue(xml, new ServiceCallback() {
                        @Override
                        public void onSuccess(Map result) {
                            setPresetList(items, callback);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            });
        } else {
            String xml = null;
            if (queueInfo.source.equals("Tidal")) {
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTidalBackupQueueXml(queueInfo, list);
            } else if (queueInfo.source.equals("MyFavouriteQueue")
                    || queueInfo.source.equals(org.teleal.cling.support.playqueue.callback.source.SourceNames.TTPOD_SEARCH)
                    || queueInfo.source.equals("Qingtingfm")
                    || queueInfo.source.equals("IxbenixCustomList")
                    || queueInfo.source.equals("RecentlyQueue")) {
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getOtherCustomBackupQueueXml(queueInfo, list);
            } else if (queueInfo.source.equals("USBDiskQueue")) {
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTfCardBackupQueueXml(queueInfo, list);
            } else if (queueInfo.source.equals("iHeartRadio")){
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRadioBackupQueueXml(queueInfo);
            } else if (queueInfo.source.equals("newTuneIn")){
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getRadioBackupQueueXmlForUser(queueInfo);
            } else {
                xml = org.teleal.cling.support.playqueue.callback.backup.QueueContextXml.getTtpodBackupQueueXml(queueInfo, list);
            }
            backUpQueue(xml, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    setPresetList(items, callback);
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            });
        }
    }

    /**
     * Same delete, back-up, preset chain as makeDlnaQueueWithAlbums, but the caller's queueContext
     * XML is stored as given instead of being built from the source. The context is written to the
     * error log before the checks.
     */
    public void makeDlnaQueueFromContext(final org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo, final String queueContext, final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> items, final int index, final ServiceCallback callback) {
        Log.e("PresetMusics", "queueContext = " + queueContext);
        if (queueInfo == null)
            return;
        String queueName = queueInfo.name;
        if (queueName == null) {
            return;
        }

        if (queueName.trim().length() > 0) {
            deleteQueue(queueName, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                    backUpQueue(queueContext, new ServiceCallback() {
                        public void onSuccess(Map result) {
                            setPresetList(items, callback);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            t.printStackTrace();
                            if (callback != null) {
                                callback.onFailure(t);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            });
        } else {
            backUpQueue(queueContext, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    setPresetList(items, callback);
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            });

        }
    }

    /**
     * Selects the preset at index and, only when the reply's Result is non-blank, replaces the
     * preset list. Example: a Result of "" gives onFailure("Set Spotify Preset Failed."). callback
     * is used without a null check in both handlers, so it is required, and a reply without Result
     * throws inside onSuccess.
     */
    public void setPresetListWithIndex(final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> list, int index, final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    String value = result.get("Result").toString();
                    if (value != null && value.trim().length() > 0) {
                        setPresetList(list, callback);
                        return;
                    }
                    callback.onFailure(new Exception("Set Spotify Preset Failed."));
                }

                @Override
                public void onFailure(Throwable t) {
                    callback.onFailure(t);
                }
            };
            PresetActions.selectPreset(device, index, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * A non-blank queue name is deleted first. iHeartRadio, newTuneIn and Rhapsody then rebuild
     * their queue through makeDlnaBackUpQueue before the presets are set. Every other source only
     * sets the presets.
     */
    public void savePresetQueue(final org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueInfo, final List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> list, final int index, final ServiceCallback callback) {
        // A null queueInfo or name returns silently and never calls callback, so a caller waiting
        // on it gets no answer.
        if (queueInfo == null)
            return;
        String queueName = queueInfo.name;
        if (queueName == null) {
            return;
        }

        if (queueName.trim().length() > 0) {
            deleteQueue(queueName, new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if(queueInfo.source.equals("iHeartRadio")){
                        makeDlnaBackUpQueue(queueInfo, list, index, callback);
                    } else if (queueInfo.source.equals("newTuneIn")){
                        makeDlnaBackUpQueue(queueInfo, list, index, callback);
                    } else if(queueInfo.source.equals("Rhapsody")){
                        makeDlnaBackUpQueue(queueInfo, list, index, callback);
                    } else {
                        setPresetList(list, callback);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    t.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            });
        } else {
            if(queueInfo.source.equals("iHeartRadio")){
                makeDlnaBackUpQueue(queueInfo, list, index, callback);
            } else if (queueInfo.source.equals("newTuneIn")){
                makeDlnaBackUpQueue(queueInfo, list, index, callback);
            } else if(queueInfo.source.equals("Rhapsody")){
                makeDlnaBackUpQueue(queueInfo, list, index, callback);
            } else {
                setPresetList(list, callback);
            }
        }
    }

    /**
     * The only method here that checks for a missing device before sending, reporting it as
     * "getKeyMapping device is null" rather than passing null on.
     */
    public void getKeyMapping(final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            if (device == null) {
                if (callback != null) {
                    callback.onFailure(new Exception("getKeyMapping device is null"));
                }
                return;
            }

            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            PresetActions.getKeyMapping(device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }


    /**
     * The last step of every preset chain. The list is turned into XML before the device is
     * resolved, so an exception from building the XML goes to onFailure and no request is sent.
     */
    public void setPresetList(List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> presetList, final ServiceCallback callback) {
        try {
            String xmlPresets = org.teleal.cling.support.playqueue.callback.keymap.KeyMappingXml.toXml(presetList);
            DebugLog.logVerbose("JAM-UI", "preset.xml: " + xmlPresets);

            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            PresetActions.setPresetList(xmlPresets, device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Nothing is stored locally. The new channel reaches devInfoExt through the RenderingControl
     * Channel event, or through the poll on devices below upnp_version 1000.
     */
    public void setChannel(int channel) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {

                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            SystemActions.setChannel(channel, device, cb);
        } catch (Exception e) {
        }
    }


    /**
     * Static, so the caller supplies the device. The callback is passed straight to SystemActions
     * without wrapping; refreshStatus uses this with resolveDevice() to refill devStatus.
     */
    public static void fetchDeviceInfo(Device dev, final ServiceCallback callback) {
        try {
            SystemActions.getDeviceInfo(dev, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Sends the same device-info action as fetchDeviceInfo, but for this controller's own device
     * and with the outcome wrapped and forwarded.
     */
    public void getDeviceSettings(final ServiceCallback callback) {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                    if (callback != null) {
                        callback.onFailure(t);
                    }
                }
            };
            SystemActions.getDeviceInfo(device, cb);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }




    /**
     * Subscribes to AVTransport, RenderingControl and PlayQueue in that order. Each subscription
     * returns quietly when the device or its service is not found, so one missing service does not
     * stop the others. refreshStatus calls this when SubNum is below 2.
     */
    public void refreshSubscriptions() {
        subscribeAvTransport();
        subscribeRenderingControl();
        subscribePlayQueue();
    }

    /**
     * On failure the count is raised and the subscription is tried again at once, with no delay,
     * for at most five attempts. The first received event resets the count, so later failures
     * start a fresh series.
     */
    public void subscribeAvTransport() {
        if(avTransportRetries > maxRetries){
            avTransportRetries = 0;
            return;
        }

        resolveDevice();

        // Reads the field set by resolveDevice just above, not a return value.
        if (device == null)
            return;

        org.teleal.cling.model.meta.Service avTransportService = device.findService(new UDAServiceId("AVTransport"));
        if (avTransportService == null)
            return;

        org.teleal.cling.controlpoint.SubscriptionCallback subscription = new org.teleal.cling.controlpoint.SubscriptionCallback(
                avTransportService) {
            @Override
            protected void failed(org.teleal.cling.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:failed +" + deviceItem);

                avTransportRetries++;
                subscribeAvTransport();
            }

            @Override
            protected void eventsMissed(org.teleal.cling.model.gena.GENASubscription subscription, int numberOfMissedEvents) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:missed:" + subscription.getSubscriptionId());
            }

            // synchronized on this callback object, so events for this subscription are handled
            // one at a time. The LastChange payload is parsed into a flat key map, and a null map
            // means there is nothing to apply.
            @Override
            protected synchronized void eventReceived(org.teleal.cling.model.gena.GENASubscription subscription) {
                avTransportRetries = 0;

                DebugLog.logInfo("subscription",
                        "AVTransport:Subscription:eventReceived:");

                Map<String, String> result = LastChangeParser.parseAvTransport(subscription);
                if (result == null)
                    return;


                try {
                    // A full track change needs both duration and metadata. It sets medium,
                    // source, metadata and status, restarts the tick at 0 and stores the new
                    // total. Example: "00:04:00" gives total 240 and tick 0.
                    if (result.containsKey("CurrentTrackDuration") && result.containsKey("CurrentTrackMetaData")) {
                        String playbackStorageMedium = result.get("PlaybackStorageMedium");
                        String transportState = result.get("TransportState");
                        String trackSource = result.get("TrackSource");
                        String trackMetaData = result.get("CurrentTrackMetaData");
                        String trackDuration = result.get("CurrentTrackDuration");
                        // Parsed before the deviceItem check, so a malformed duration throws to
                        // the outer catch and none of the fields below are written.
                        long trackDurationSeconds = org.teleal.cling.model.ModelUtil.fromTimeString(trackDuration);

                        try {

                            if (deviceItem != null) {
                                if (playbackStorageMedium != null) {
                                    deviceItem.devInfoExt.setDlnaPlayMedium(playbackStorageMedium);
                                }

                                if (trackSource != null) {
                                    // The track source arrives escaped in the event and is
                                    // unescaped before storing, and the metadata is XML-decoded.
                                    // The values then match what the status poll stores.
                                    trackSource = org.teleal.cling.support.playqueue.callback.source.TextUtils2.unescapeText(trackSource);
                                    deviceItem.devInfoExt.setDlnaTrackSource(trackSource);
                                }

                                if (trackMetaData != null) {
                                    deviceItem.devInfoExt.setDlnaTrackMetaData(org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.decodeXml(trackMetaData));
                                }

                                // Written even when TransportState is absent from the event, which
                                // stores null as the play status.
                                deviceItem.devInfoExt.setDlnaPlayStatus(transportState);
                                deviceItem.devInfoExt.setDlnaTickTime(0);
                                deviceItem.devInfoExt.setDlnaTotalTime(trackDurationSeconds);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (result.containsKey("TransportState")) {
                        // State-only events are checked in order: a seek target moves the tick to
                        // that position (for example "00:01:30" gives 90), a duration updates only
                        // the total, and anything else only updates the state.
                        if (result.containsKey("A_ARG_TYPE_SeekTarget")) {
                            String transportState = result.get("TransportState");
                            String a_arg_type_time = result.get("A_ARG_TYPE_SeekTarget");
                            long seekTargetSeconds = org.teleal.cling.model.ModelUtil.fromTimeString(a_arg_type_time);
                            if (deviceItem != null) {
                                deviceItem.devInfoExt.setDlnaPlayStatus(transportState);
                                deviceItem.devInfoExt.setDlnaTickTime(seekTargetSeconds);
                            }
                        } else if (result.containsKey("CurrentTrackDuration")) {
                            String transportState = result.get("TransportState");
                            String trackDuration = result.get("CurrentTrackDuration");
                            long trackDurationSeconds = org.teleal.cling.model.ModelUtil.fromTimeString(trackDuration);

                            if (deviceItem != null) {
                                deviceItem.devInfoExt.setDlnaPlayStatus(transportState);
                                deviceItem.devInfoExt.setDlnaTotalTime(trackDurationSeconds);
                            }
                        } else {
                            String transportState = result.get("TransportState");
                            if (deviceItem != null) {
                                // For a source containing "Prime", STOPPED is not stored. The tick
                                // goes to 0 and the total to -1, and the previous play status
                                // stays in place.
                                if (transportState.equals("STOPPED") && deviceItem.devInfoExt.getDlnaTrackSource().contains("Prime")) {
                                    deviceItem.devInfoExt.setDlnaTickTime(0);
                                    deviceItem.devInfoExt.setDlnaTotalTime(-1);
                                } else {
                                    deviceItem.devInfoExt.setDlnaPlayStatus(transportState);
                                }
                            }
                        }
                    } else if (result.containsKey("TransportState")) {
                        if (result.containsKey("A_ARG_TYPE_SeekTarget")) {

                        }
                    }
                } catch (Exception e) {
                }

                DebugLog.logInfo("subscription",
                        "\nAVTransport:Subscription:received---- parse end---");

            }

            @Override
            protected void established(org.teleal.cling.model.gena.GENASubscription subscription) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
            }

            @Override
            protected void ended(org.teleal.cling.model.gena.GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
            }
        };
        if (WAApplication.instance.upnpService != null) {
            WAApplication.instance.upnpService.getControlPoint().execute(subscription);
        }
    }

    public void setTransportPending() {
        pendingState = 2;
    }

    /**
     * Adds 2 only while the flag is below 2. From 0 it becomes 2, from 1 it becomes 3, and from 2
     * or more it stays the same, so repeated calls change it at most once.
     */
    public void markSubscribed() {
        if (subscriptionFlag < 2) {
            subscriptionFlag += 2;
        }
    }

    /**
     * Same retry scheme as subscribeAvTransport, using renderRetries, with up to five attempts and
     * a reset on any received event. Unlike the AVTransport version, missing device or service is
     * logged.
     */
    private void subscribeRenderingControl() {
        if(renderRetries > maxRetries){
            renderRetries = 0;
            return;
        }

        resolveDevice();

        if (device == null){
            DebugLog.logVerbose("UPNP-SEARCH", "mediaRender is null makeDlnaSubscriptionRenderingControl");
            return;
        }

        org.teleal.cling.model.meta.Service renderingControlService = device.findService(new UDAServiceId("RenderingControl"));
        if (renderingControlService == null){
            DebugLog.logVerbose("UPNP-SEARCH", "service is null makeDlnaSubscriptionRenderingControl");
            return;
        }
        org.teleal.cling.controlpoint.SubscriptionCallback sub = new org.teleal.cling.controlpoint.SubscriptionCallback(
                renderingControlService) {
            @Override
            protected void failed(org.teleal.cling.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                // Uses deviceItem.ssidName without a null check, so deviceItem must be set for
                // this handler.
                DebugLog.logInfo("subscription",
                        "RenderingControl Subscription failed  :" + deviceItem.ssidName);
                renderRetries++;
                subscribeRenderingControl();
            }

            @Override
            protected void eventsMissed(org.teleal.cling.model.gena.GENASubscription subscription, int numberOfMissedEvents) {
                DebugLog.logInfo("subscription", "RenderingControl:Subscription:missed:" + subscription.getSubscriptionId());
            }

            // Only the first matching key is handled, in the order Mute with Volume, slave_rm,
            // slave_add, SlaveMask, Channel, Slave and GroupName. An event carrying both Volume
            // with Mute and Channel updates the volume only.
            @Override
            protected void eventReceived(org.teleal.cling.model.gena.GENASubscription subscription) {
                renderRetries = 0;
                Map<String, String> result = LastChangeParser.parseRenderingControl(subscription);
                if (result == null)
                    return;

                try {

                    if (result.containsKey("Mute") && result.containsKey("Volume")) {
                        String Volume = result.get("Volume");
                        int curvolume = Integer.parseInt(Volume);

                        String timeStamp = "0";
                        if (result.containsKey("TimeStamp")) {
                            timeStamp = result.get("TimeStamp").toString();
                        }
                        // upnp_version is parsed before the null check on deviceItem, and both
                        // branches store the volume. Events therefore update the volume on every
                        // version, unlike the poll, which takes it only once at 1000 or above.
                        int upnpVersation = Integer.parseInt(deviceItem.devStatus.upnp_version);
                        if (upnpVersation < 1000) {
                            if (deviceItem != null) {
                                deviceItem.devInfoExt.setDlnaCurrentVolume(curvolume, timeStamp);
                            }
                        } else if (upnpVersation >= 1000) {
                            if (deviceItem != null) {
                                deviceItem.devInfoExt.setDlnaCurrentVolume(curvolume, timeStamp);
                            }
                        }
                    } else if (result.containsKey("slave_rm")) {
                        String rm_slave = result.get("slave_rm");
                    } else if (result.containsKey("slave_add")) {
                        String rm_slave = result.get("slave_add");
                    } else if (result.containsKey("SlaveMask")) {
                        // "0" becomes "unmask" and any other value becomes "mask". It is applied
                        // to the SlaveDeviceManager entry with this uuid, and only while this item
                        // is a slave. That value decides whether the poll task keeps polling a
                        // slave.
                        String mask = result.get("SlaveMask");
                        if (deviceItem != null && deviceItem.pendSlave.equals("slave")) {
                            DeviceItem slave = SlaveDeviceManager.getInstance().getDeviceItem(deviceItem.uuid);
                            if(slave != null) {
                                slave.pendMask = mask.equals("0") ? "unmask" : "mask";
                            }
                        }

                    } else if (result.containsKey("Channel")) {
                        // "0" maps to 0 and "1" maps to 1; any other value, for example "2", maps
                        // to 2.
                        String channel_mode = result.get("Channel");
                        if (deviceItem != null) {
                            int mode = 0;
                            if (channel_mode.equals("0")) {
                                mode = 0;
                            } else if (channel_mode.equals("1")) {
                                mode = 1;
                            } else {
                                mode = 2;
                            }
                            deviceItem.devInfoExt.setDlnaChannel(mode);
                        }
                    } else if (result.containsKey("Slave")) {
                        DebugLog.logVerbose("JAM-UI", "MC.containsKey(Slave)");

                        // Changes reported for a grouped speaker are applied to the
                        // SlaveDeviceManager entry for slaveUUID, not to this item. volumechange
                        // is checked before channelchange, so an event with both updates the
                        // volume only, and each uses its own timestamp.
                        if (result.containsKey("slaveUUID")) {
                            String slaveUUID = result.get("slaveUUID");
                            if (result.containsKey("volumechange")) {
                                String value = result.get("volumechange");
                                String timeStamp = result.get("volumechangeTimeStamp");

                                if (deviceItem != null) {
                                    DeviceItem dev = SlaveDeviceManager.getInstance().getDeviceItem(slaveUUID);
                                    if(dev != null) {
                                        DebugLog.logVerbose("JAM-UI", "dev != null");
                                        dev.devInfoExt.setDlnaCurrentVolume(Integer.parseInt(value), timeStamp);
                                    }
                                }

                            } else if (result.containsKey("channelchange")) {
                                String value = result.get("channelchange");
                                String timeStamp = result.get("channelchangeTimeStamp");

                                if (deviceItem != null) {
                                    DeviceItem dev = SlaveDeviceManager.getInstance().getDeviceItem(slaveUUID);
                                    if(dev != null) {
                                        dev.devInfoExt.setDlnaCurrentChannle(Integer.parseInt(value), timeStamp);
                                    }
                                }
                            }
                        }
                    } else if (result.containsKey("GroupName")) {
                        // DeviceName and GroupName are each optional. Both observers are notified
                        // after either update, even when only GroupName was present.
                        if (result.containsKey("DeviceName")) {
                            String name = result.get("DeviceName");
                            if (deviceItem != null) {
                                deviceItem.Name = name;
                            }
                        }
                        if (result.containsKey("GroupName")) {
                            String groupName = result.get("GroupName");
                            if (deviceItem != null) {
                                deviceItem.devStatus.groupName = groupName;
                            }
                        }
                        RightFragObservable.getInstance().notifyTopMiniBarUpdate();
                        RightFragObservable.getInstance().notifyGroupOrDeviceNameUpdated(deviceItem);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void established(org.teleal.cling.model.gena.GENASubscription subscription) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
            }

            @Override
            protected void ended(org.teleal.cling.model.gena.GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                DebugLog.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
            }
        };
        if (WAApplication.instance.upnpService != null) {
            WAApplication.instance.upnpService.getControlPoint().execute(sub);
        }
    }

    /**
     * Unlike the other two subscriptions, failures here are neither counted nor retried; failed
     * and eventsMissed do nothing. Any exception while setting up is caught and dropped.
     */
    public void subscribePlayQueue() {
        try {
            resolveDevice();

            if (device == null){
                DebugLog.logVerbose("UPNP-SEARCH", "mediaRender is null makeDlnaSubscriptionPlayQueue");
                return;
            }

            org.teleal.cling.model.meta.Service playQueueService = device.findService(ServiceId.valueOf(playQueueServiceId));
            if (playQueueService == null){
                DebugLog.logVerbose("UPNP-SEARCH", "service is null makeDlnaSubscriptionPlayQueue");
                return;
            }

            org.teleal.cling.controlpoint.SubscriptionCallback subscription = new org.teleal.cling.controlpoint.SubscriptionCallback(
                    playQueueService) {
                @Override
                protected void failed(org.teleal.cling.model.gena.GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg) {
                }

                @Override
                protected void eventsMissed(org.teleal.cling.model.gena.GENASubscription subscription, int numberOfMissedEvents) {

                }

                @Override
                protected void eventReceived(org.teleal.cling.model.gena.GENASubscription subscription) {
                    Map<String, String> result = LastChangeParser
                            .parsePlayList(subscription);
                    if (result == null)
                        return;

                    PlayQueueMessage message = null;
                    DeviceItem device = null;
                    if (deviceItem != null) {
                        device = deviceItem;
                        String strIP = device.uuid;

                        // message is reassigned by the CurrentIndex check below, so when an event
                        // has both keys only the CurrentIndex message is posted.
                        if (result.containsKey("CurretPlayListName")) {
                            String name = result.get("CurretPlayListName");
                            message = new PlayQueueMessage(strIP,
                                    PlayQueueMessage.PlayQueueMessageType.CurretPlayListName,
                                    name);
                        }

                        // Both keys are read, with "LoopMpde" tried first. A non-numeric value
                        // throws out of eventReceived, and the online and account handling below
                        // is skipped for that event.
                        if (result.containsKey("LoopMpde") || result.containsKey("LoopMode")) {
                            if (deviceItem != null) {
                                if (result.containsKey("LoopMpde")) {
                                    String mode = result.get("LoopMpde");
                                    deviceItem.devInfoExt.setDlnaPlayMode(Integer.parseInt(mode));
                                } else if (result.containsKey("LoopMode")) {
                                    String mode = result.get("LoopMode");
                                    deviceItem.devInfoExt.setDlnaPlayMode(Integer.parseInt(mode));
                                }
                            }
                        }

                        if (result.containsKey("CurrentIndex")) {
                            String name = result.get("CurrentIndex");
                            message = new PlayQueueMessage(strIP,
                                    PlayQueueMessage.PlayQueueMessageType.CurrentIndex,
                                    name);

                        }

                        if (message != null) {
                            MenuSlideManager.getInstance().notifyPlayQueueChanged(message);
                        }

                        // Matched by substring in the order tidal, iheartradio, rhapsody, deezer,
                        // primemusic and tunein, and only the first match is handled. A userinfo
                        // of "logout" means logged out; any other value means logged in.
                        if (result.containsKey("online")) {
                            String online = result.get("online");
                            if (online.contains("tidal")) {
                                if (result.containsKey("userinfo")) {
                                    String accound = result.get("userinfo");
                                    // Tidal posts two messages built the same way: the login
                                    // status through post and the new Tidal status through
                                    // postNow. Both carry the raw userinfo as the account.
                                    MessageItem etMsg = new MessageItem(MessageType.Type_Tidal_Login_Status);
                                    LoginStatusMessage loginStatus = new LoginStatusMessage();
                                    if (accound.equals("logout")) {
                                        loginStatus.loggedIn = false;
                                    } else {
                                        loginStatus.loggedIn = true;
                                    }
                                    loginStatus.account = accound;
                                    etMsg.setMessage(loginStatus);
                                    TidalMessageBus.getInstance().post(etMsg);

                                    MessageItem newTidal = new MessageItem(MessageType.Type_New_Tidal_Status);
                                    LoginStatusMessage newTidalLog = new LoginStatusMessage();
                                    if (accound.equals("logout")) {
                                        newTidalLog.loggedIn = false;
                                    } else {
                                        newTidalLog.loggedIn = true;
                                    }
                                    newTidalLog.account = accound;
                                    newTidal.setMessage(newTidalLog);
                                    TidalMessageBus.getInstance().postNow(newTidal);
                                }
                            } else if (online.contains("iheartradio")) {
                                if (result.containsKey("userinfo")) {
                                    String accound = result.get("userinfo");
                                    // The iHeartRadio and rhapsody messages carry only the
                                    // logged-in flag, with no account. Deezer adds the XML-decoded
                                    // account only when logged in.
                                    MessageItem etMsg = new MessageItem(MessageType.Type_iHeartRadio_Login_Status);
                                    LoginStatusMessage loginStatus = new LoginStatusMessage();
                                    if (accound.equals("logout")) {
                                        loginStatus.loggedIn = false;
                                    } else {
                                        loginStatus.loggedIn = true;
                                    }
                                    etMsg.setMessage(loginStatus);
                                    TidalMessageBus.getInstance().post(etMsg);
                                }
                            } else if (online.contains("rhapsody")) {
                                if (result.containsKey("userinfo")) {
                                    String accound = result.get("userinfo");
                                    MessageItem etMsg = new MessageItem(MessageType.Type_Napster_Login_Status);
                                    LoginStatusMessage loginStatus = new LoginStatusMessage();
                                    if (accound.equals("logout")) {
                                        loginStatus.loggedIn = false;
                                    } else {
                                        loginStatus.loggedIn = true;
                                    }
                                    etMsg.setMessage(loginStatus);
                                    TidalMessageBus.getInstance().post(etMsg);
                                }
                            } else if (online.contains("deezer")) {
                                if (result.containsKey("userinfo")) {
                                    String accound = result.get("userinfo");
                                    MessageItem etMsg = new MessageItem(MessageType.Type_Deezer_Login_Status);
                                    LoginStatusMessage loginStatus = new LoginStatusMessage();
                                    if (accound.equals("logout")) {
                                        loginStatus.loggedIn = false;
                                    } else {
                                        loginStatus.loggedIn = true;
                                        loginStatus.account = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.decodeXml(accound);
                                    }
                                    etMsg.setMessage(loginStatus);
                                    TidalMessageBus.getInstance().post(etMsg);
                                }
                            } else if (online.contains("primemusic")) {
                                if (result.containsKey("userinfo")) {
                                    String accound = result.get("userinfo");
                                    // On logout, the album info is refreshed from the status
                                    // action before the prime status is posted. Otherwise the
                                    // decoded account is appended to "PRIMEMUSIC"; for example the
                                    // account "x" gives "PRIMEMUSICx".
                                    if(accound.equals("logout")){
                                        fetchAlbumInfo();
                                        PrimeObervableInstaller.me().notifyPrimeStatus( "PRIMEMUSIC_LOGOUT");
                                    }else{
                                        accound = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.decodeXml(accound);
                                        PrimeObervableInstaller.me().notifyPrimeStatus( "PRIMEMUSIC"+ accound);
                                    }
                                }
                            } else if (online.contains("tunein")) {
                                if (result.containsKey("userinfo")) {
                                    String userInfo = result.get("userinfo");
                                    // A key present with a null value ends the whole event handler
                                    // here, not just the tunein branch.
                                    if(userInfo == null)
                                        return;

                                    // The three tests are separate ifs, so one userinfo value can
                                    // post more than one message. "207" is posted only when this
                                    // device is the app's current device and
                                    // AppConfig.tuneInEnabled is true.
                                    if(userInfo.equals("207") && deviceItem.devStatus.uuid.equals(WAApplication.instance.currentDevice.devStatus.uuid) && AppConfig.tuneInEnabled){
                                        TuneInNotifier.getInstance().post("newTuneIn"+userInfo);
                                    }
                                    if(userInfo.contains("logout")){
                                        TuneInNotifier.getInstance().post("TuneIn_Account_Logout");
                                    }
                                    // The value is XML-decoded and read as JSON into
                                    // DeviceTokenInfo, and the token, refresh token and expiry are
                                    // saved for this device's uuid. TuneIn_Account_Changed is
                                    // posted even when decoding or parsing failed and nothing was
                                    // saved.
                                    if(userInfo.contains("refresh_token") && AppConfig.tuneInEnabled){
                                        final String deviceId = deviceItem.devStatus.uuid;
                                        DeviceTokenInfo deviceTokenInfo = null;
                                        String accound = "";
                                        String refreshToken = "";
                                        String token = "";
                                        int expiresIn = 0;
                                        try {
                                            accound = org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder.XmlEscaper.decodeXml(userInfo);

                                            Gson gson = new Gson();
                                            deviceTokenInfo = gson.fromJson(accound, DeviceTokenInfo.class);
                                            if(deviceTokenInfo != null) {
                                                refreshToken = deviceTokenInfo.getRefresh_token();
                                                token = deviceTokenInfo.getToken();
                                                expiresIn = deviceTokenInfo.getExpires_in();
                                                TuneInDialogHelper.saveAccountTokens(WAApplication.instance, deviceId, token, refreshToken, expiresIn);
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }

                                        TuneInNotifier.getInstance().post("TuneIn_Account_Changed");
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                protected void established(org.teleal.cling.model.gena.GENASubscription subscription) {
                    DebugLog.logInfo("subscription", "AVTransport:Subscription:established:" + subscription.getSubscriptionId());
                }

                @Override
                protected void ended(org.teleal.cling.model.gena.GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus) {
                    DebugLog.logInfo("subscription", "AVTransport:Subscription:ended:" + subscription.getSubscriptionId());
                }
            };
            if (WAApplication.instance.upnpService != null) {
                WAApplication.instance.upnpService.getControlPoint().execute(subscription);
            }
        } catch (Exception r) {
        }
    }



    /**
     * Uses the status action but takes only TrackMetaData, which is optional here. The album info
     * of deviceItem itself, not of a copy, is updated in place before DeviceManager is told.
     */
    public void fetchAlbumInfo() {
        try {
            Device device = resolveDevice();
            ServiceCallback cb = new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    try {
                        AlbumInfo album;
                        String trackMetadata = "";

                        // Without TrackMetaData the mapper is given an empty string instead of
                        // being skipped.
                        if (result.containsKey("TrackMetaData")) {
                            trackMetadata = result.get("TrackMetaData").toString();
                        }
                        album = org.teleal.cling.support.playqueue.callback.source.AlbumInfoMapper.mapAlbumInfo(trackMetadata);
                        deviceItem.devInfoExt.albumInfo.parse(album);
                        DeviceManager.getInstance().updateDeviceItem(deviceItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {

                }
            };
            TransportActions.getStatus(device, cb);
        } catch (Exception e) {
        }
    }

    /**
     * Thin pass-through with no try block. The caller's callback goes to SettingsActions
     * unwrapped, and an exception while sending reaches the caller directly.
     */
    public void getAlarmList(final ServiceCallback callback) {
        Device device = resolveDevice();
        SettingsActions.getAlarmList(device, callback);
    }

    /**
     * All four values are passed to QueueActions.setAccountInfo unchanged, with the caller's
     * callback; an exception while sending reaches the caller.
     */
    public void setAccountInfo(String streamUserName, String streamPassword, String sessionId, String region, final ServiceCallback callback) {
        Device device = resolveDevice();
        QueueActions.setAccountInfo(device, streamUserName, streamPassword, sessionId, region, callback);
    }


    /**
     * The service is named by serviceName and forwarded unchanged. This method adds no validation
     * and no result handling.
     */
    public void logout(String serviceName, final ServiceCallback callback) {
        Device device = resolveDevice();
        QueueActions.logout(device, serviceName, callback);
    }

    /**
     * The name goes to the device unchanged. deviceItem.Name is updated later, when the
     * RenderingControl GroupName event reports DeviceName.
     */
    public void renameDevice(String name, final ServiceCallback callback) {
        Device device = resolveDevice();
        QueueActions.renameDevice(device, name, callback);
    }

    /**
     * serviceName and version are forwarded unchanged, and the reply map goes straight to the
     * caller's callback.
     */
    public void getUserInfo(String serviceName, String version, final ServiceCallback callback) {
        Device device = resolveDevice();
        QueueActions.getUserInfo(device, serviceName, version, callback);
    }

    /**
     * Deletes the alarm named alarmName; the outcome goes straight to the caller's callback.
     */
    public void deleteAlarm(String alarmName, final ServiceCallback callback) {
        Device device = resolveDevice();
        SettingsActions.deleteAlarm(device, alarmName, callback);
    }

    // Alarm
    public void setAlarm(AlarmInfo info, final ServiceCallback callback) {
        // The AlarmInfo object is passed to SettingsActions unchanged, with no checks here.
        Device device = resolveDevice();
        SettingsActions.setAlarm(device, info, callback);
    }

    /**
     * Empty hook, run after a successful previous track, next track or indexed play.
     */
    private void onRefreshComplete() {
    }

}
