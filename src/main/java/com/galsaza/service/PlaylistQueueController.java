/*
 * Static helpers that turn source items and album lists into play-list XML through
 * PlayListXmlBuilder and hand it to a DeviceController, to start playback or to edit, browse or
 * replace the device's play queue. The controller comes from WAApplication, or from ServiceManager
 * by device uuid in playDeezerQueue and fetchDeviceQueueContext. When no controller is found, many
 * methods return silently, while others report the failure to their callback. Replies arrive
 * asynchronously through ServiceCallback or the queue callbacks. Some of these wrappers turn a
 * key-mapping map into a queue item list, and others chain a second request, such as reading the
 * current index before inserting tracks.
 */
package com.galsaza.service;

import com.zentalia.lpmdpkit.bean.LPPlayMediaData;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.statisticslibrary.StatisticManager;
import com.zentalia.statisticslibrary.bean.MusicServiceBean;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.AlbumUtils;
import com.galsaza.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.PlayListXmlBuilder;

public class PlaylistQueueController {
    /**
     * Receives the parsed key-mapping list from fetchKeyMapping and fetchDeviceQueueContext. It
     * receives an error instead when the controller is missing, the request fails, or parsing
     * throws.
     */
    public interface QueueCallback {
        void onError(Throwable throwable);

        void onQueueLoaded(List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> queueItems);
    }

    /**
     * The index i is zero-based and the controller gets it plus one, so i = 0 asks the device for
     * queue position 1. Nothing happens without a controller.
     */
    public static void playQueueAt(String queueName, int i) {
        if (WAApplication.instance.getDeviceController() != null) {
            WAApplication.instance.getDeviceController().playQueueWithIndex(queueName, i + 1);
        }
    }

    /**
     * Only the REMOTE_LOCAL source is rewritten. A new AlbumInfo is filled by parse from the
     * input, and its play and album-art URIs get hostPort swapped in, so the caller's item is left
     * as it was. Any other source returns the same object unchanged, and hostPort may then be
     * null. The source must be non-null because equals is called on it.
     */
    public static AlbumInfo resolveAlbumUris(String source, String hostPort, AlbumInfo albumInfo) {
        if (source.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL)) {
            AlbumInfo resolved = new AlbumInfo();
            resolved.parse(albumInfo);
            resolved.playUri = AlbumUtils.replaceHostAndPort(hostPort, resolved.playUri);
            resolved.albumArtURI = AlbumUtils.replaceHostAndPort(hostPort, resolved.albumArtURI);
            return resolved;
        }
        return albumInfo;
    }

    /**
     * Statistics are reported before playback starts. The first play-data entry is sent, or an
     * empty string when the play data is null or empty, with the play index taken from mediaData.
     */
    public static void playMediaData(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItemBase, LPPlayMediaData mediaData) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        reportPlayStatistics(sourceItemBase);
        listener.makeDlnaPlaySegment((mediaData.getPlayData() == null || mediaData.getPlayData().isEmpty()) ? "" : mediaData.getPlayData().get(0), "Tidal 2.0", sourceItemBase.name, mediaData.getPlayIndex());
    }

    /**
     * The device uid falls back to the literal "unknow" when no current device is set. The bean
     * fields are filled straight from the source item: count, source, extra and version.
     */
    private static void reportPlayStatistics(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sItem) {
        String deviceUid;
        DeviceItem deviceInfo = WAApplication.instance.currentDevice;
        if (deviceInfo != null) {
            deviceUid = deviceInfo.devStatus.uuid;
        } else {
            deviceUid = "unknow";
        }
        MusicServiceBean musicServiceBean = new MusicServiceBean();
        musicServiceBean.setDeviceUid(deviceUid);
        musicServiceBean.setIsLogin(sItem.count);
        musicServiceBean.setSource(sItem.source);
        musicServiceBean.setUserId(sItem.extra);
        musicServiceBean.setVersion(sItem.version);
        StatisticManager.getInstance().startPlayMusic(musicServiceBean);
    }

    /**
     * A single empty-list XML string is passed as both the initial and the appended context,
     * together with the caller's position unchanged.
     */
    public static void playQueueItem(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sItem, int position) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        String queueItemsContext = PlayListXmlBuilder.buildEmptyPlayList(sItem);
        listener.makeDlnaPlaySegment(queueItemsContext, queueItemsContext, sItem.name, position);
    }

    /**
     * Nothing is sent without a controller, for a null or empty list, or when i is past the end. A
     * negative i is not rejected here.
     */
    public static void playAlbumList(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItemBase, List<AlbumInfo> list, int i) {
        if (WAApplication.instance.getDeviceController() == null || list == null || list.size() <= 0 || i >= list.size()) {
            return;
        }
        ArrayList orderedAlbums = new ArrayList();
        String hostPort = null;
        // Only REMOTE_LOCAL needs the host and port. For other sources hostPort stays null, and
        // resolveAlbumUris ignores it.
        if (sourceItemBase.source.equals(org.teleal.cling.support.playqueue.callback.source.SourceClassifier.REMOTE_LOCAL)) {
            hostPort = DeviceIdUtils.getHostPort(WAApplication.instance);
        }
        // At most 100 items are sent, starting at the selected one and wrapping around to the start
        if (list.size() <= 100) {
            // This rotates the whole list so the selected item comes first. For example, 5 items
            // with i = 2 become the order 2, 3, 4, 0, 1.
            ArrayList<AlbumInfo> fromIndexAlbums = new ArrayList();
            ArrayList<AlbumInfo> beforeIndexAlbums = new ArrayList();
            for (int j = 0; j < list.size(); j++) {
                if (j >= i) {
                    fromIndexAlbums.add(resolveAlbumUris(sourceItemBase.source, hostPort, list.get(j)));
                } else {
                    beforeIndexAlbums.add(resolveAlbumUris(sourceItemBase.source, hostPort, list.get(j)));
                }
            }
            orderedAlbums.addAll(fromIndexAlbums);
            orderedAlbums.addAll(beforeIndexAlbums);
        } else {
            // Lists over 100 items send exactly 100. With 150 items and i = 10, items 10 to 109
            // are sent. With i = 120, the 30 items from 120 to 149 are followed by the first 70
            // items, 0 to 69.
            List<AlbumInfo> remaining = list.subList(i, list.size());
            if (remaining.size() >= 100) {
                for (AlbumInfo albumInfo : remaining.subList(0, 100)) {
                    orderedAlbums.add(resolveAlbumUris(sourceItemBase.source, hostPort, albumInfo));
                }
            } else if (remaining.size() < 100) {
                // The wrapped part fills the gap up to 100, so remaining plus wrapped always adds
                // up to 100.
                List<AlbumInfo> wrapped = list.subList(0, 100 - remaining.size());
                for (AlbumInfo albumInfo : remaining) {
                    orderedAlbums.add(resolveAlbumUris(sourceItemBase.source, hostPort, albumInfo));
                }
                for (AlbumInfo albumInfo : wrapped) {
                    orderedAlbums.add(resolveAlbumUris(sourceItemBase.source, hostPort, albumInfo));
                }
            }
        }
        // The first two items form the initial context, the rest is appended
        ArrayList headAlbums = new ArrayList();
        ArrayList tailAlbums = new ArrayList();
        // A single item is put in the head twice so the head still has two entries, and the tail
        // stays empty.
        if (orderedAlbums.size() == 1) {
            headAlbums.add((AlbumInfo) orderedAlbums.get(0));
            headAlbums.add((AlbumInfo) orderedAlbums.get(0));
        } else {
            headAlbums.add((AlbumInfo) orderedAlbums.get(0));
            headAlbums.add((AlbumInfo) orderedAlbums.get(1));
            for (int j = 2; j < orderedAlbums.size(); j++) {
                tailAlbums.add((AlbumInfo) orderedAlbums.get(j));
            }
        }
        // The controller is read and checked again before the XML is built and sent.
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        String albumListContext = null;
        String appendedContext;
        // The source picks the builder. Tidal uses the account builder and iHeartRadio the
        // conditional builder, both with separate head and tail XML. Rhapsody and Deezer get one
        // list-free string used for both contexts. Every other source uses the track builder.
        if (sourceItemBase.source.equals("Tidal")) {
            albumListContext = PlayListXmlBuilder.buildAccountPlayList(sourceItemBase, headAlbums);
            appendedContext = PlayListXmlBuilder.buildAccountPlayList(sourceItemBase, tailAlbums);
        } else if (sourceItemBase.source.equals("iHeartRadio")) {
            albumListContext = PlayListXmlBuilder.buildConditionalPlayList(sourceItemBase, headAlbums);
            appendedContext = PlayListXmlBuilder.buildConditionalPlayList(sourceItemBase, tailAlbums);
        } else if (sourceItemBase.source.equals("Rhapsody")) {
            albumListContext = PlayListXmlBuilder.buildLoginPlayList(sourceItemBase);
            appendedContext = albumListContext;
        } else if (!sourceItemBase.source.equals("Deezer")) {
            albumListContext = PlayListXmlBuilder.buildTrackPlayList(sourceItemBase, headAlbums);
            appendedContext = PlayListXmlBuilder.buildTrackPlayList(sourceItemBase, tailAlbums);
        } else {
            albumListContext = PlayListXmlBuilder.buildUserNamePlayList(sourceItemBase);
            appendedContext = albumListContext;
        }
        // The Rhapsody and Deezer contexts do not carry the rotated list, so the caller's index
        // plus one is sent for them. The other sources start at 1 because their rotated list
        // already begins with the selected item.
        if (sourceItemBase.source.equals("Rhapsody") || sourceItemBase.source.equals("Deezer")) {
            listener.makeDlnaPlaySegment(albumListContext, appendedContext, sourceItemBase.name, i + 1);
        } else {
            listener.makeDlnaPlaySegment(albumListContext, appendedContext, sourceItemBase.name, 1);
        }
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null) {
            // The track URI recorded is the selected item of the caller's list.
            deviceItem.devInfoExt.setDlnaTrackURI(list.get(Math.max(i, 0)).playUri);
        }
    }

    /**
     * Only a Deezer source sends anything: the full list becomes one queue XML used as both
     * contexts, starting at i plus one. Other sources log empty strings and send nothing, but
     * still record the track URI. list.get(i) needs a valid i.
     */
    public static void playDeezerQueue(DeviceItem deviceItem, org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItemBase, List<AlbumInfo> list, int i) {
        // The controller is looked up per device by uuid rather than taken from the application.
        DeviceController service = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (service == null) {
            return;
        }
        String appendedContext = "";
        String queueContext = "";
        if (sourceItemBase.source.equals("Deezer")) {
            queueContext = PlayListXmlBuilder.buildQueuePlayList(sourceItemBase, list);
            appendedContext = queueContext;
        }
        DebugLog.logVerbose("RHAPSODY", "queueContext:" + queueContext);
        DebugLog.logVerbose("RHAPSODY", "queueContextAppended:" + appendedContext);
        if (sourceItemBase.source.equals("Deezer")) {
            service.makeDlnaPlaySegment(queueContext, appendedContext, sourceItemBase.name, i + 1);
        }
        if (deviceItem != null) {
            deviceItem.devInfoExt.setDlnaTrackURI(list.get(i).playUri);
        }
    }

    /**
     * Forwards to the controller's browse, and returns without calling the callback when there is
     * no controller.
     */
    public static void browseQueue(String queueName, DeviceController.QueueCallback callback) {
        if (WAApplication.instance.getDeviceController() == null) {
            return;
        }
        WAApplication.instance.getDeviceController().browseQueueItems(queueName, callback);
    }

    /**
     * Hands the preset queue to savePresetQueue. Without a controller the callback is never
     * called.
     */
    public static void sendQueueToDevice(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueItem, List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> albumInfos, int i, ServiceCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener != null) {
            listener.savePresetQueue(queueItem, albumInfos, i, callback);
        }
    }

    /**
     * Forwards the album list and queue items to makeDlnaQueueWithAlbums. Without a controller the
     * callback is never called.
     */
    public static void replaceQueue(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueItem, List<AlbumInfo> list, List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> albumInfos, int i, ServiceCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        listener.makeDlnaQueueWithAlbums(queueItem, list, albumInfos, i, callback);
    }

    /**
     * Like replaceQueue, but the queue comes from an XML context string that is already built, not
     * from an album list.
     */
    public static void replaceQueueFromContext(org.teleal.cling.support.playqueue.callback.model.QueueItemInfo queueItemInfo, String queueContext, List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> list, int index, ServiceCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        listener.makeDlnaQueueFromContext(queueItemInfo, queueContext, list, index, callback);
    }

    /**
     * Unlike most helpers, this one reports a missing controller to the callback, so the callback
     * must be non-null.
     */
    public static void setPresetListWithIndex(List<org.teleal.cling.support.playqueue.callback.keymap.QueueItem> queueItems, int length, ServiceCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            callback.onFailure(new Throwable("Set Spotify Preset Failed."));
            return;
        }
        listener.setPresetListWithIndex(queueItems, length, callback);
    }

    /**
     * The "QueueContext" entry of the reply is parsed with KeyMappingXml.parseKeyList. A null
     * queueCallback is allowed; the request still goes out, and its result is dropped.
     */
    public static void fetchKeyMapping(final QueueCallback queueCallback) {
        if (WAApplication.instance.getDeviceController() == null) {
            if (queueCallback != null) {
                queueCallback.onError(new Exception(" has no dlna provider"));
                return;
            }
            return;
        }
        WAApplication.instance.getDeviceController().getKeyMapping(new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                if (queueCallback == null) {
                    return;
                }
                try {
                    // A missing "QueueContext" key makes toString throw. Both that and a parse
                    // failure are caught below.
                    queueCallback.onQueueLoaded(org.teleal.cling.support.playqueue.callback.keymap.KeyMappingXml.parseKeyList(result.get("QueueContext").toString()));
                } catch (Exception e) {
                    e.printStackTrace();
                    // This calls the anonymous callback's own onFailure, so parse errors reach
                    // queueCallback.onError by the same path as device errors.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                if (queueCallback != null) {
                    queueCallback.onError(error);
                }
            }
        });
    }

    /**
     * Same flow as fetchKeyMapping, but the controller is found by the device's uuid. A null
     * device or a missing controller is reported as an IllegalArgumentException.
     */
    public static void fetchDeviceQueueContext(DeviceItem deviceItem, final QueueCallback callback) {
        if (deviceItem == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Device operation is  null"));
                return;
            }
            return;
        }
        DeviceController service = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (service == null) {
            if (callback != null) {
                callback.onError(new IllegalArgumentException("Device operation dlnaSerivceProvider is  null"));
            }
        } else {
            service.getKeyMapping(new ServiceCallback() {
                @Override
                public void onSuccess(Map result) {
                    if (callback == null) {
                        return;
                    }
                    try {
                        callback.onQueueLoaded(org.teleal.cling.support.playqueue.callback.keymap.KeyMappingXml.parseKeyList(result.get("QueueContext").toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(e);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (callback != null) {
                        callback.onError(error);
                    }
                }
            });
        }
    }

    /**
     * Browses the device's current queue and passes the result to the caller first. When the queue
     * has tracks, its list name is remote-local, and wifiConnected is set, the tracks get their
     * URIs fixed and are sent back as a track play list that replaces the queue. Other sources
     * stop after the browse result.
     */
    public static void replaceLocalQueue(final boolean disabled, DeviceController.QueueCallback callback) {
        final DeviceController dlnaProvider = WAApplication.instance.getDeviceController();
        final DeviceController.QueueCallback queueCallback = callback;
        if (dlnaProvider == null) {
            if (queueCallback != null) {
                queueCallback.onError(new Exception("queryCurrentQueueAndReplaceLocalQueue Failed."));
                return;
            }
            return;
        }
        dlnaProvider.browseQueueCurrent(new DeviceController.QueueCallback() {

            @Override
            public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result) {
                if (queueCallback != null) {
                    queueCallback.onBrowseResult(result);
                }
                // result.tracks must be non-null here, while an empty queue skips the replacement.
                if (result.tracks.size() > 0) {
                    String source = result.listName;
                    List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                    for (int i = 0; i < result.tracks.size(); i++) {
                        AlbumInfo item = result.tracks.get(i);
                        // Each item is the same object held in result.tracks, so the source type
                        // is also written into the browse result the caller received.
                        item.sourceType = source;
                        list.add(item);
                    }
                    if (!org.teleal.cling.support.playqueue.callback.source.SourceClassifier.isRemoteLocal(source)) {
                        return;
                    }
                    if (WAApplication.instance.wifiConnected) {
                        list = AlbumUtils.fixAlbumUris(list);
                        org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                        sourceItem.name = source;
                        sourceItem.source = source;
                        sourceItem.searchUrl = "";
                        sourceItem.disabled = disabled;
                        String videoXml = PlayListXmlBuilder.buildTrackPlayList(sourceItem, list);
                        if (dlnaProvider == null) {
                            if (queueCallback != null) {
                                queueCallback.onError(new Exception("queryCurrentQueueAndReplaceLocalQueue provider is null."));
                            }
                        } else {
                            dlnaProvider.replaceQueue(videoXml, new ServiceCallback() {
                                @Override
                                public void onSuccess(Map information) {
                                    // Clearing the flag on success stops later browses from
                                    // replacing the queue again until the flag is set elsewhere. A
                                    // failed replace leaves the flag set.
                                    WAApplication.instance.wifiConnected = false;
                                }

                                @Override
                                public void onFailure(Throwable error) {
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable error) {
                if (queueCallback != null) {
                    queueCallback.onError(error);
                }
            }
        });
    }

    /**
     * "CurrentIndex" must hold a decimal integer string. The device's current index and the
     * requested position are both passed to insertQueueTracks (position 1 plays the track next).
     */
    public static void insertIntoCurrentQueue(final AlbumInfo albumInfo, final boolean disabled, final int position, ServiceCallback serviceCallback) {
        final DeviceController dlnaProvider = WAApplication.instance.getDeviceController();
        if (dlnaProvider == null) {
            return;
        }
        dlnaProvider.getCurrentQueueIndex(new ServiceCallback() {

            @Override
            public void onSuccess(Map information) {
                // "CurrentIndex" must be present and numeric. Otherwise parseInt or toString
                // throws inside onSuccess, and this method does not catch it or pass it to
                // serviceCallback.
                int queueIndex = Integer.parseInt(information.get("CurrentIndex").toString());
                // A new source item named "CurrentQueue" with an empty source wraps the single
                // track, and disabled comes from the caller.
                org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItem = new org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase();
                sourceItem.name = "CurrentQueue";
                sourceItem.source = "";
                sourceItem.searchUrl = "";
                sourceItem.disabled = disabled;
                String queueContext;
                // The album's sourceType picks the builder, so it must be non-null. Tidal uses the
                // account list, Rhapsody the quality list and Deezer the queue list, each wrapping
                // the one album. Any other value uses the single-track builder.
                if (albumInfo.sourceType.equals("Tidal")) {
                    queueContext = PlayListXmlBuilder.buildAccountPlayList(sourceItem, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else if (albumInfo.sourceType.equals("Rhapsody")) {
                    queueContext = PlayListXmlBuilder.buildQualityPlayList(sourceItem, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else if (albumInfo.sourceType.equals("Deezer")) {
                    queueContext = PlayListXmlBuilder.buildQueuePlayList(sourceItem, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else {
                    queueContext = PlayListXmlBuilder.buildSingleTrackPlayList(sourceItem, albumInfo);
                }
                dlnaProvider.insertQueueTracks(queueContext, queueIndex, position, serviceCallback);
            }

            @Override
            public void onFailure(Throwable error) {
                // The device's own error is replaced by a fixed message, so the caller never sees
                // the underlying cause.
                serviceCallback.onFailure(new Exception("GetQueueIndex Failed."));
            }
        });
    }

    /**
     * Same as the other insertIntoCurrentQueue, except the caller's source item is used instead of
     * a fresh "CurrentQueue" one.
     */
    public static void insertIntoCurrentQueue(final org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItemBase, final AlbumInfo albumInfo, final int position, ServiceCallback serviceCallback) {
        final DeviceController dlnaProvider = WAApplication.instance.getDeviceController();
        if (dlnaProvider == null) {
            return;
        }
        dlnaProvider.getCurrentQueueIndex(new ServiceCallback() {

            @Override
            public void onSuccess(Map information) {
                // The index is parsed the same way as in the other overload, and a bad value
                // throws here just the same.
                int queueIndex = Integer.parseInt(information.get("CurrentIndex").toString());
                String queueContext = null;
                if (albumInfo.sourceType.equals("Tidal")) {
                    queueContext = PlayListXmlBuilder.buildAccountPlayList(sourceItemBase, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else if (albumInfo.sourceType.equals("Rhapsody")) {
                    queueContext = PlayListXmlBuilder.buildQualityPlayList(sourceItemBase, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else if (albumInfo.sourceType.equals("Deezer")) {
                    queueContext = PlayListXmlBuilder.buildQueuePlayList(sourceItemBase, Arrays.asList(new AlbumInfo[]{albumInfo}));
                } else {
                    queueContext = PlayListXmlBuilder.buildSingleTrackPlayList(sourceItemBase, albumInfo);
                }
                LpmdUtils.log("JAM-UI", "queueContext: " + queueContext);
                dlnaProvider.insertQueueTracks(queueContext, queueIndex, position, serviceCallback);
            }

            @Override
            public void onFailure(Throwable error) {
                serviceCallback.onFailure(new Exception("GetQueueIndex Failed."));
            }
        });
    }

    /**
     * A missing controller is reported as onError(null). A device error is replaced by a generic
     * exception, so the original cause is dropped.
     */
    public static void browseCurrentQueue(DeviceController.QueueCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            if (callback != null) {
                callback.onError(null);
                return;
            }
            return;
        }
        listener.browseQueueCurrent(new DeviceController.QueueCallback() {
            @Override
            public void onBrowseResult(org.teleal.cling.support.playqueue.callback.browsequeue.playlist.ParsedPlayList result) {
                if (callback != null) {
                    callback.onBrowseResult(result);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (callback != null) {
                    callback.onError(new Exception("Browse Current Queue Failed."));
                }
            }
        });
    }

    /**
     * A missing controller is reported as onFailure(null). The wrapper lets serviceCallback be
     * null and forwards results unchanged.
     */
    public static void removeQueueTracks(String queueName, int rangeStart, int rangeEnd, ServiceCallback serviceCallback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            if (serviceCallback != null) {
                serviceCallback.onFailure(null);
                return;
            }
            return;
        }
        listener.removeQueueTracks(queueName, rangeStart, rangeEnd, new ServiceCallback() {
            @Override
            public void onSuccess(Map object) {
                if (serviceCallback != null) {
                    serviceCallback.onSuccess(object);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                if (serviceCallback != null) {
                    serviceCallback.onFailure(e);
                }
            }
        });
    }

    /**
     * The callback must be non-null, because both branches call it directly. With no controller,
     * nothing is called at all.
     */
    public static void removeCurrentQueueTracks(int rangeStart, int rangeEnd, final ServiceCallback callback) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        listener.removeCurrentQueueTracks(rangeStart, rangeEnd, new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /**
     * A radio play list with no tracks is sent as both contexts, at index 0 rather than the
     * one-based positions the other play calls send.
     */
    public static void playRadioQueue(org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase sourceItemBase) {
        DeviceController listener = WAApplication.instance.getDeviceController();
        if (listener == null) {
            return;
        }
        String liveContext = PlayListXmlBuilder.buildRadioPlayListNoTracks(sourceItemBase);
        listener.makeDlnaPlaySegment(liveContext, liveContext, sourceItemBase.name, 0);
    }
}
