/**
 * UPnP action wrappers. Each wrapper invokes one action through Cling on the speaker's service and
 * hands the output arguments to {@link com.galsaza.service.callback.ServiceCallback#onSuccess} as a
 * Map (output argument name -> value as String); a failed invocation goes to onFailure.
 *
 * ACTION LIST (service: Action(input args) -> output args  [wrapper / caller]).
 * InstanceID is always "0". Values are strings on the wire.
 *
 * AVTransport (urn:schemas-upnp-org:service:AVTransport:1, serviceId urn:upnp-org:serviceId:AVTransport)
 *   Play(InstanceID, Speed="1") -> none                         [TransportActions.play]
 *   Pause(InstanceID) -> none                                   [TransportActions.pause]
 *   Stop(InstanceID) -> none                                    [TransportActions.stop]
 *   Next(InstanceID) -> none                                    [TransportActions.next]
 *   Previous(InstanceID) -> none                                [TransportActions.previous, "prev" button]
 *   Seek(InstanceID, Unit="REL_TIME", Target="HH:MM:SS") -> none [TransportActions.seek]
 *   GetMediaInfo(InstanceID) -> NrTracks, MediaDuration, CurrentURI, CurrentURIMetaData, NextURI,
 *       NextURIMetaData, PlayMedium, RecordMedium, WriteStatus, TrackSource (vendor extra: source
 *       name such as "Tidal", "iHeartRadio", "Prime")          [TransportActions.getTrackInfo]
 *   GetPlayStatus(InstanceID) (vendor) -> CurrentTransportState (PLAYING|PAUSED_PLAYBACK|STOPPED|
 *       TRANSITIONING|NO_MEDIA_PRESENT), TrackDuration ("HH:MM:SS"), TrackMetaData (DIDL-Lite),
 *       TrackURI, RelTime ("HH:MM:SS"), LoopMode (int, see SetQueueLoopMode), CurrentVolume (0-100),
 *       CurrentChannel (0 both, 1 left, 2 right), SlaveList (JSON {"slaves":n,"slave_list":[...]}),
 *       TrackSource, TimeStamp (int), SubNum (number of live GENA subscriptions of this control
 *       point), PlayMedium, InternetAccess ("1"/"0"), BatteryFlag, BatteryPercent,
 *       VerUpdateFlag ("1" = new firmware)                      [TransportActions.getStatus]
 *
 * RenderingControl (urn:schemas-upnp-org:service:RenderingControl:1, serviceId urn:upnp-org:serviceId:RenderingControl)
 *   SetVolume(InstanceID, Channel="Master", DesiredVolume 0-100) -> none
 *                                                  [SystemActions.setVolume / DeviceController.setVolume]
 *   SetChannel(InstanceID, Channel 0 both|1 left|2 right) (vendor) -> none
 *                                                  [SystemActions.setChannel / DeviceController.setChannel]
 *   GetControlDeviceInfo(InstanceID) (vendor) -> MultiType ("1" master, "0" slave), SlaveMask
 *       ("1" masked), Status (JSON as httpapi getStatusEx), SlaveList (JSON as above)
 *                                                  [SystemActions.getDeviceInfo]
 *   GetAlarmList(InstanceID) (vendor) -> AlarmContext (XML <Item1><AlarmInfo>..</AlarmInfo></Item1>
 *       <Item2>..., one AlarmInfo.convert2AlarmXml body per item; the wrapper hands the
 *       List<AlarmInfo> of AlarmInfoParser.parseAlarmList under "AlarmContext")
 *                                                  [SettingsActions.getAlarmList]
 *   SetAlarm(InstanceID, AlarmContext = AlarmInfo.convert2AlarmXml) (vendor) -> none; an alarm of
 *       the same Name is replaced                  [SettingsActions.setAlarm]
 *   DeleteAlarm(InstanceID, AlarmName) (vendor) -> none   [SettingsActions.deleteAlarm]
 *
 * PlayQueue (vendor; urn:schemas-ixbenix-com:service:PlayQueue:1, serviceId urn:ixbenix-com:serviceId:PlayQueue)
 *   QueueContext below is a PlayList XML (PlayListXmlBuilder / QueueContextXml; the queue name is
 *   its ListName); queue indexes are 1-based.
 *   BrowseQueue(QueueName) -> QueueContext (PlayList XML of that queue; QueueName "TotalQueue"
 *       gives the TotalQueue XML listing all queues, see PlayQueueParser). Names used:
 *       any queue name [browsequeue.BrowseNamedQueue], "CurrentQueue" [BrowseCurrentQueue, and
 *       QueueActions.browseQueue = refresh of the current queue], "Pandora" [BrowsePandoraQueue
 *       (Pandora source)], "TotalQueue" [BrowseTotalQueue],
 *       "USBDiskQueue" [QueueActions.getQueueContext]
 *   CreateQueue(QueueContext) -> none: creates (replaces) the named queue [QueueActions.createQueue]
 *   AppendQueue(QueueContext) -> none: appends the tracks to the named queue, creating it if
 *       missing                                    [QueueActions.appendQueue]
 *   BackUpQueue(QueueContext) -> none: stores the queue (backup of a source/preset queue)
 *                                                  [QueueActions.backUpQueue]
 *   ReplaceQueue(QueueContext) -> none: replaces the tracks of the named queue without changing
 *       playback                                   [QueueActions.replaceQueue]
 *   DeleteQueue(QueueName) -> none                 [QueueActions.deleteQueue]
 *   PlayQueueWithIndex(QueueName, Index) -> none: makes that queue current and plays track Index
 *                                                  [QueueActions.playIndex]
 *   GetQueueIndex(QueueName) -> CurrentIndex (index of the playing track) [QueueActions.getQueueIndex]
 *   InsertQueueTracks(QueueContext, CurrentIndex, Position) -> none: inserts the tracks into
 *       "CurrentQueue" at CurrentIndex+Position (1 = play next) [QueueActions.insertQueueTracks]
 *   RemoveQueueTracks(QueueName, RangeStart, RangeEnd) -> none: removes tracks RangeStart..RangeEnd
 *                                                  [QueueActions.removeQueueTracks]
 *   SetQueueLoopMode(LoopMode 0 loop list|1 loop single|2 shuffle|3 shuffle once|4 normal) -> none
 *                                                  [QueueActions.setLoopMode / DeviceController.setLoopMode]
 *   GetKeyMapping() -> QueueContext (KeyList XML, KeyMappingXml) [PresetActions.getKeyMapping]
 *   SetKeyMapping(QueueContext = KeyList XML) -> none [PresetActions.setPresetList]; a Key mapped to
 *       what is playing (its Source, no Url, a Name that holds no queue) gets the playing queue under
 *       that Name (DeviceController.savePresetQueue sends only the key for such sources)
 *   SetSpotifyPreset(KeyIndex) -> Result (non-blank on success) [PresetActions.selectPreset]
 *   Login(UserName, Password, SessionId, Region) -> Result [QueueActions.setAccountInfo]
 *   Logout(ServiceName) -> Result                  [QueueActions.logout, Tidal logout]
 *   GetUserInfo(ServiceName, Version) -> Result (JSON: {"msg":"not login","clientId":..,
 *       "redirectURI":..} or the user info with access_token) [QueueActions.getUserInfo, Tidal "2"]
 *   SetDeviceName(DeviceName) -> none              [QueueActions.renameDevice]
 *
 * Events (GENA LastChange, one element per line, see LastChangeParser): AVTransport, RenderingControl
 * and PlayQueue as listed in LastChangeParser.
 */
package com.galsaza.service.dlna;
