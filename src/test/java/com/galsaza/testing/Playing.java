package com.galsaza.testing;

import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A stand-in speaker chosen as the current device, and its player and presets as the speaker reports them. */
public class Playing {
    /** Waits until the app controls the speaker at ip, and selects it as the device list does on a tap. */
    public static DeviceItem select(String ip) throws Exception {
        Await.until("a controller for " + ip, 20000, () -> find(ip) != null
                && ServiceManager.getInstance().getController(find(ip).uuid) != null);
        DeviceItem item = find(ip);
        WAApplication.instance.setDeviceController(ServiceManager.getInstance().getController(item.uuid));
        WAApplication.instance.currentDevice = item;
        WAApplication.instance.selectedDeviceUuid = item.uuid;
        return item;
    }

    /** The speaker's own player state (httpapi getPlayerStatus). */
    public static JSONObject player(String ip) throws Exception {
        return new JSONObject(SpeakerStandIn.command(ip, "getPlayerStatus"));
    }

    public static void awaitPlayer(String ip, String what, String key, String value) throws Exception {
        Await.until(what, 10000, () -> value.equals(player(ip).optString(key)));
    }

    /** Name of the speaker's preset (httpapi getPresetInfo) at that index, "" when there is none. */
    public static String presetName(String ip, int index) throws Exception {
        JSONObject info = new JSONObject(SpeakerStandIn.command(ip, "getPresetInfo"));
        return info.getJSONArray("preset_list").length() > index
                ? info.getJSONArray("preset_list").getJSONObject(index).getString("name") : "";
    }

    public static List<AlbumInfo> tracks(String... titles) {
        List<AlbumInfo> l = new ArrayList<AlbumInfo>();
        for (String t : titles) {
            AlbumInfo a = new AlbumInfo();
            a.title = t;
            a.artist = "Band";
            a.playUri = "http://127.0.0.1:9/" + t + ".mp3";
            l.add(a);
        }
        return l;
    }

    static DeviceItem find(String ip) {
        for (DeviceItem d : DeviceManager.getInstance().getDeviceList())
            if (ip.equals(d.IP))
                return d;
        return null;
    }
}
