package com.galsaza.action;

import com.galsaza.http.HttpClient2;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiroomApi {
    /**
     * Asks devItem, acting as master, for its slaves and delivers them as DeviceItems through
     * callback.onGroups, or delivers the failure through callback.onError.
     */
    public static void getSlaveList(final DeviceItem devItem, final GroupListCallback callback){
        String url = "http://"+devItem.IP+ "/httpapi.asp?command=multiroom:getSlaveList";
        DebugLog.logVerbose("CheckingGroup","url:"+url);

        // The anonymous EmptyCallback adapts HttpClient2's untyped reply to GroupListCallback; the
        // super calls keep EmptyCallback's own handling.
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                // A null reply is turned into a failure by calling this handler's own onFailure,
                // so the caller sees onError rather than an empty group list.
                if(object == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resultBaseItem = (OkHttpResponseItem) object;
                if (resultBaseItem == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                List<DeviceItem> groups = new ArrayList<DeviceItem>();
                try {
                    JSONObject json = new JSONObject(resultBaseItem.body);
                    // A body without slave_list yields an empty list, which is still passed to
                    // onGroups.
                    if (json.has("slave_list")) {
                        JSONArray slaveListArr = json.getJSONArray(
                                "slave_list");
                        for (int i = 0; i < slaveListArr.length(); ++i) {
                            DeviceItem slaveItem = new DeviceItem();
                            JSONObject slaveListJson = slaveListArr
                                    .getJSONObject(i);

                            // Every field is optional; an absent key leaves that DeviceItem field
                            // at its default.
                            if (slaveListJson.has("ip")) {
                                slaveItem.IP = slaveListJson.getString(
                                        "ip");
                            }
                            if (slaveListJson.has("mask")) {
                                String strmask = slaveListJson.getString(
                                        "mask");
                                // A mask value of 0 maps to unmask and any other value maps to
                                // mask; pendSlave is set only when the mask key is present.
                                if (strmask.equals("0"))
                                    slaveItem.pendMask = "unmask";
                                else
                                    slaveItem.pendMask = "mask";
                                slaveItem.pendSlave = "slave";
                            }
                            if (slaveListJson.has("version")) {
                                slaveItem.Version = slaveListJson
                                        .getString("version");
                            }
                            if (slaveListJson.has("uuid")) {
                                slaveItem.uuid = slaveListJson.getString(
                                        "uuid");
                            }
                            if (slaveListJson.has("name")) {
                                slaveItem.Name = slaveListJson.getString(
                                        "name");
                            }
                            if (slaveListJson.has("ssid")) {
                                slaveItem.ssidName = slaveListJson
                                        .getString("ssid");
                            }
                            // Each slave is linked to the master it was fetched from through the
                            // master's uuid and name.
                            slaveItem.Router = devItem.uuid;
                            slaveItem.RouterAlias = devItem.Name;
                            // Missing volume or channel keys default to 0 before being copied into
                            // devInfoExt along with the slave's uuid.
                            int volume =slaveListJson.has("volume")?slaveListJson.getInt("volume"):0;//dlna volume
                            String mute =slaveListJson.has("mute")?slaveListJson.getString("mute"):"";
                            int channel =slaveListJson.has("channel")?slaveListJson.getInt("channel"):0;
                            slaveItem.devInfoExt.setDeviceUUID(slaveItem.uuid);
                            slaveItem.devInfoExt.setDlnaChannel(channel);
                            slaveItem.devInfoExt.setDlnaCurrentVolume(volume);

                            groups.add(slaveItem);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                if(callback!=null){
                    callback.onGroups(groups);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Sends a rename with the name UTF-8 URL-encoded; both handlers only run the EmptyCallback
     * defaults, so the caller learns nothing of the outcome.
     */
    public static void setDeviceName(DeviceItem devItem,String name){
        String devIp = devItem.IP;
        String url = "";
        try {
            url = "http://" + devIp + "/httpapi.asp?command=setDeviceName:"+ URLEncoder.encode(name,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }


    /**
     * Sends the same request as the two-argument overload, but the caller's callback receives the
     * outcome directly.
     */
    public static void setDeviceName(DeviceItem devItem,String name,final EmptyCallback callback){
        String devIp = devItem.IP;
        String url = "";
        try {
            url = "http://" + devIp + "/httpapi.asp?command=setDeviceName:"+ URLEncoder.encode(name,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpClient2.getAsync(url, callback);
    }

    /**
     * Dissolves the group by sending multiroom:Ungroup to the master; the callback is handed to
     * HttpClient2 unchanged.
     */
    public static void ungroup(DeviceItem masterItem,EmptyCallback callback){
        String deviceId = masterItem.IP;
        String strUrlHead = "http://" + deviceId + "/httpapi.asp?command=";
        String strUrl = strUrlHead + "multiroom:Ungroup";
        HttpClient2.getAsync(strUrl,callback);
    }
    /**
     * Names the group on the master, with the name UTF-8 URL-encoded.
     */
    public static void setGroupName(DeviceItem masterItem,String name,EmptyCallback callback){
        String deviceId = masterItem.IP;
        String strUrlHead = "http://" + deviceId + "/httpapi.asp?command=";
        String url = "";
        try {
            url = strUrlHead + "setGroupName:"+ URLEncoder.encode(name,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpClient2.getAsync(url,callback);
    }

    /**
     * Renames a slave through its master; the one-argument URLEncoder.encode used here encodes
     * with the platform default charset rather than an explicit UTF-8.
     */
    public static void setSlaveDeviceName(DeviceItem masterItem,DeviceItem slave,String name,EmptyCallback callback){
        String strUrlHead = "http://" + masterItem.IP + "/httpapi.asp?command=";
        String strUrl = strUrlHead + "multiroom:SlaveDeviceName:" + slave.IP + ":" + URLEncoder.encode(name);
        HttpClient2.getAsync(strUrl,callback);
    }

    /**
     * Asks the master to unmask the given slave with multiroom:SlaveUnMask:<slave IP>; the raw
     * reply body goes to callback.onResult, and a null reply or transport error goes to
     * callback.onError.
     */
    public static void unmaskSlave(String masterIp,String slaveIp,final StringCallback callback){
        String strUrlHead = "http://" + masterIp + "/httpapi.asp?command=";
        String strUrl = strUrlHead + "multiroom:" + "SlaveUnMask" + ":" + slaveIp;

        HttpClient2.getAsync(strUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if(object == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resultBaseItem = (OkHttpResponseItem) object;
                if (resultBaseItem == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                if(callback!=null){
                    callback.onResult(resultBaseItem.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }


    /**
     * Follows the same flow as unmaskSlave, using the SlaveMask command.
     */
    public static void maskSlave(String masterIp,String slaveIp,final StringCallback callback){
        String strUrlHead = "http://" + masterIp + "/httpapi.asp?command=";
        String strUrl = strUrlHead + "multiroom:" + "SlaveMask" + ":" + slaveIp;

        HttpClient2.getAsync(strUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if(object == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resultBaseItem = (OkHttpResponseItem) object;
                if (resultBaseItem == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                if(callback!=null){
                    callback.onResult(resultBaseItem.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Asks the master to remove the slave from the group with SlaveKickout, reporting in the same
     * way as unmaskSlave.
     */
    public static void kickoutSlave(String masterIp,String slaveIp,final StringCallback callback){
        String strUrlHead = "http://" + masterIp + "/httpapi.asp?command=";

        String strUrl = strUrlHead + "multiroom:" + "SlaveKickout" + ":" + slaveIp;

        HttpClient2.getAsync(strUrl, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if(object == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resultBaseItem = (OkHttpResponseItem) object;
                if (resultBaseItem == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                if(callback!=null){
                    callback.onResult(resultBaseItem.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reads the device's network settings and reports the securemode value through
     * callback.onSecurity, together with the psk when the mode is 1.
     */
    public static void getNetworkSecurity(DeviceItem devItem,final SecurityCallback callback){
        String deviceId = devItem.IP;
        String strUrlHead = "http://" + deviceId + "/httpapi.asp?command=";
        String url= strUrlHead + "getNetwork";
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                if(object == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem resultBaseItem = (OkHttpResponseItem) object;
                if (resultBaseItem == null) {
                    this.onFailure(new Exception("err"));
                    return;
                }
                String pwd="";
                String mode = "";
                // notified prevents a second onSecurity call, because finally also runs after the
                // return in the mode 0 branch.
                boolean notified = false;
                try {
                    // securemode is read as a string, so a missing key gives an empty mode that
                    // falls through to the finally branch.
                    JSONObject root = new JSONObject(resultBaseItem.body);
                    mode = root.has("securemode") ? root.getString("securemode"):"";
                    // Mode 0 reports an empty password; mode 1 reports psk, or an empty string if
                    // that key is absent.
                    if(mode.equals("0")){
                        if(callback!=null){
                            callback.onSecurity(pwd,mode);
                        }
                        notified = true;
                        return;
                    }else if(mode.equals("1")){
                        pwd = root.has("psk") ? root.getString("psk"):"";
                        if(callback!=null){
                            callback.onSecurity(pwd,mode);
                        }
                        notified = true;
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    // the callback is notified here unless one of the calls above already did
                    if(callback!=null && !notified){
                        callback.onSecurity(pwd,mode);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if(callback!=null){
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Passes no callback, so the caller gets no reply; channel 1 produces the command
     * multiroom:SlaveChannel:<slave IP>:1.
     */
    public static void setSlaveChannel(DeviceItem master,DeviceItem slave,int channel){
        String strUrlHead = "http://" + master.IP + "/httpapi.asp?command=";

        final String strUrl = strUrlHead + "multiroom:" + "SlaveChannel" + ":" + slave.IP + ":" + channel;
        HttpClient2.getAsync(strUrl,null);
    }

    /**
     * Sets a slave's volume the same way; for example, volume 30 becomes
     * multiroom:SlaveVolume:<slave IP>:30.
     */
    public static void setSlaveVolume(DeviceItem master,DeviceItem slave,int volume){
        String strUrlHead = "http://" + master.IP + "/httpapi.asp?command=";
        final String strUrl = strUrlHead + "multiroom:" + "SlaveVolume" + ":" + slave.IP + ":" + volume;
        HttpClient2.getAsync(strUrl,null);
    }

    /**
     * Receives the password and securemode strings read by getNetworkSecurity, or the request
     * failure.
     */
    public interface SecurityCallback {
        void onSecurity(String psk,String mode);
        void onError(Throwable t);
    }
    /**
     * Receives the slaves parsed by getSlaveList, or the request failure.
     */
    public interface GroupListCallback {
        void onGroups(List<DeviceItem> device);
        void onError(Throwable t);
    }
    /**
     * Receives the raw reply body of the mask, unmask and kickout commands, or the request
     * failure.
     */
    public interface StringCallback {
        void onResult(String result);
        void onError(Throwable t);
    }
}
