package com.galsaza.service.dlna.queue;

import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.service.dlna.DlnaInvoker;

import org.teleal.cling.model.meta.Device;

/**
 * PlayQueue actions (see com.galsaza.service.dlna package-info). QueueContext arguments are
 * PlayList XML documents; indexes are 1-based.
 */
public class QueueActions {
    private static final String S = DlnaInvoker.PLAY_QUEUE;

    /** Re-reads the named queue on the speaker ("CurrentQueue" refreshes a live station). */
    public static void browseQueue(Device device, String queueName, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "BrowseQueue", cb, "QueueName", queueName);
    }

    public static void playIndex(String queueName, int index, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "PlayQueueWithIndex", cb, "QueueName", queueName, "Index", index);
    }

    /** Loop mode: 0 loop list, 1 loop single, 2 shuffle, 3 shuffle once, 4 normal. */
    public static void setLoopMode(int loopMode, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetQueueLoopMode", cb, "LoopMode", loopMode);
    }

    public static void replaceQueue(String queueContext, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "ReplaceQueue", cb, "QueueContext", queueContext);
    }

    /** The speaker's TF-card / USB queue, under "QueueContext". */
    public static void getQueueContext(Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "BrowseQueue", cb, "QueueName", "USBDiskQueue");
    }

    /** Appends the tracks of the PlayList XML to the queue it names. */
    public static void appendQueue(String queueContext, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "AppendQueue", cb, "QueueContext", queueContext);
    }

    /** Index of the playing track, under "CurrentIndex". */
    public static void getQueueIndex(String queueName, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetQueueIndex", cb, "QueueName", queueName);
    }

    /** Inserts the tracks into the current queue at currentIndex + position. */
    public static void insertQueueTracks(String queueContext, int currentIndex, int position, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "InsertQueueTracks", cb, "QueueContext", queueContext,
                "CurrentIndex", currentIndex, "Position", position);
    }

    /** Removes tracks rangeStart..rangeEnd from the named queue. */
    public static void removeQueueTracks(String queueName, int rangeStart, int rangeEnd, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "RemoveQueueTracks", cb, "QueueName", queueName,
                "RangeStart", rangeStart, "RangeEnd", rangeEnd);
    }

    /** Creates (replaces) the queue the PlayList XML names. */
    public static void createQueue(String queueContext, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "CreateQueue", cb, "QueueContext", queueContext);
    }

    public static void backUpQueue(String queueContext, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "BackUpQueue", cb, "QueueContext", queueContext);
    }

    public static void deleteQueue(String queueName, Device device, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "DeleteQueue", cb, "QueueName", queueName);
    }

    public static void setAccountInfo(Device device, String userName, String password, String sessionId,
                                      String region, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Login", cb, "UserName", userName, "Password", password,
                "SessionId", sessionId, "Region", region);
    }

    /** Answer under "Result". */
    public static void logout(Device device, String serviceName, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "Logout", cb, "ServiceName", serviceName);
    }

    public static void renameDevice(Device device, String name, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "SetDeviceName", cb, "DeviceName", name);
    }

    /** The speaker's account state for a music service (JSON under "Result"). */
    public static void getUserInfo(Device device, String serviceName, String version, ServiceCallback cb) {
        DlnaInvoker.invoke(device, S, "GetUserInfo", cb, "ServiceName", serviceName, "Version", version);
    }
}
