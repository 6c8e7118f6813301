/*
 * Wraps the device's HTTP command interface: each static method builds a GET to
 * /httpapi.asp?command=... on the device IP and sends it through HttpClient2.getAsync. Calls that
 * need a result cast the response to OkHttpResponseItem and either parse its body (status into
 * DeviceProperty, the Wi-Fi scan into ApScanItem objects) or pass the body on as text, reporting a
 * null response or a parse failure through the caller's onError. Fire-and-forget commands pass a
 * null or do-nothing callback. redirectUpdateServer chains two commands, reading the device's
 * update server and writing back a rewritten one.
 */
package com.galsaza.action;

import com.galsaza.action.log.core.DebugLog;
import com.galsaza.http.HttpClient2;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeviceApi {

    /**
     * Receives both the raw status body and its parsed form; onError covers transport errors, a
     * null response and parse failures.
     */
    public interface DevicePropertyCallback {
        void onPropertyReceived(String rawJson, DeviceProperty property);
        void onError(Throwable throwable);
    }

    /**
     * onApListReceived gets the possibly rebuilt body and whatever entries parsed, possibly none;
     * onError covers only transport errors and a null response.
     */
    public interface ApListCallback {
        void onApListReceived(String rawJson, List<ApScanItem> items);
        void onError(Throwable throwable);
    }

    public interface TextCallback {
        void onResult(String result);
        void onError(Throwable throwable);
    }

    /**
     * Apart from taking the address from deviceItem.IP and logging failures, this matches
     * fetchDevicePropertyByIp.
     */
    public static void fetchDeviceProperty(DeviceItem deviceItem, final DevicePropertyCallback callback) {
        String url = "http://" + deviceItem.IP + "/httpapi.asp?command=getStatusEx";
        DebugLog.logWarn("DeviceProperty", "url==>" + url);
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response == null) {
                    // Routed through this object's onFailure so the caller sees a single error
                    // path.
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                // Only the parsing runs inside this try, so an exception thrown by
                // onPropertyReceived does not reach onFailure.
                DeviceProperty property;
                try {
                    property = DeviceProperty.withJsonConvert(responseItem.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    callback.onPropertyReceived(responseItem.body, property);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                DebugLog.logWarn("DeviceProperty", "DeviceProperty==>failure==>" + e.getMessage());
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Same flow as fetchDeviceProperty for a bare IP, without the failure log.
     */
    public static void fetchDevicePropertyByIp(String ip, final DevicePropertyCallback callback) {
        String url = "http://" + ip + "/httpapi.asp?command=getStatusEx";
        DebugLog.logWarn("DeviceProperty", "url==>" + url);
        HttpClient2.getAsync(url, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                DeviceProperty property;
                try {
                    property = DeviceProperty.withJsonConvert(responseItem.body);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(e);
                    return;
                }
                if (callback != null) {
                    callback.onPropertyReceived(responseItem.body, property);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * All handling of the outcome is left to userCallback.
     */
    public static void restoreDefault(DeviceItem item, EmptyCallback userCallback) {
        HttpClient2.getAsync("http://" + item.IP + "/httpapi.asp?command=restoreToDefault", userCallback);
    }

    public static void getApList(DeviceItem deviceItem, final ApListCallback callback) {
        HttpClient2.getAsync("http://" + deviceItem.IP + "/httpapi.asp?command=wlanGetApListEx", new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }

                // A null body is treated as empty, which then fails both parses and yields an
                // empty list.
                String rawBody = responseItem.body == null ? "" : responseItem.body;
                boolean isJsonObjectError = false;
                try {
                    new JSONObject(rawBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    isJsonObjectError = true;
                }
                // A truncated list is cut after its last complete entry and closed again
                if (isJsonObjectError && rawBody.lastIndexOf("},") != -1) {
                    // Keeps everything up to and including the last complete "}" and appends "]}";
                    // {"aplist":[{"ssid":"a"},{"ssid":"b"},{"ss becomes
                    // {"aplist":[{"ssid":"a"},{"ssid":"b"}]}.
                    rawBody = rawBody.substring(0, rawBody.lastIndexOf("},") + 1) + "]}";
                }

                List<ApScanItem> list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(rawBody);
                    JSONArray apListArray = jsonObject.getJSONArray("aplist");
                    for (int i = 0; i < apListArray.length(); i++) {
                        // Each entry has its own try, so one bad entry is skipped while the rest
                        // still load; fields absent from an entry keep ApScanItem's defaults.
                        try {
                            JSONObject item = apListArray.getJSONObject(i);
                            ApScanItem scanItem = new ApScanItem();
                            if (item.has("auth")) {
                                scanItem.auth = item.getString("auth");
                            }
                            if (item.has("bssid")) {
                                scanItem.bssid = item.getString("bssid");
                            }
                            if (item.has("channel")) {
                                scanItem.channel = item.getInt("channel");
                            }
                            if (item.has("encry")) {
                                scanItem.encryption = item.getString("encry");
                            }
                            if (item.has("rssi")) {
                                scanItem.rssi = item.getInt("rssi");
                            }
                            if (item.has("ssid")) {
                                scanItem.ssid = item.getString("ssid");
                            }
                            if (item.has("extch")) {
                                scanItem.extChannel = item.getInt("extch");
                            }
                            list.add(scanItem);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (callback != null) {
                    callback.onApListReceived(rawBody, list);
                }
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * The language text is placed after setLanguage: exactly as given.
     */
    public static void setLanguage(DeviceItem deviceItem, String language, EmptyCallback userCallback) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=setLanguage:%s", deviceItem.IP, language), userCallback);
    }

    public static void setNetwork(DeviceItem deviceItem, String userName) {
        // The first field is 1 for a non-empty userName and 0 for an empty one: "home" gives
        // setNetwork:1:home and "" gives setNetwork:0:. userName must not be null, since length()
        // is called on it.
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=setNetwork:%s:%s", deviceItem.IP, userName.length() > 0 ? "1" : "0", userName), null);
    }

    public static void switchMode(DeviceItem deviceItem, String mode) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=setPlayerCmd:switchmode:%s", deviceItem.IP, mode), null);
    }

    public static void startCheck(DeviceItem item) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=StartCheck", item.IP), null);
    }

    /**
     * Both outcomes are ignored.
     */
    public static void sendKeyShortClick(DeviceItem deviceItem, int key) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d", deviceItem.IP, key), new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    /**
     * Same command as sendKeyShortClick with an extra count field; key 3 and count 2 give
     * MCUKeyShortClick:3:2.
     */
    public static void sendKeyPress(DeviceItem deviceItem, int key, int count) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=MCUKeyShortClick:%d:%d", deviceItem.IP, key, count), null);
    }

    public static void setSsid(DeviceItem deviceItem, String ssid, EmptyCallback userCallback) {
        HttpClient2.getAsync("http://" + deviceItem.IP + "/httpapi.asp?command=setSSID:" + ssid, userCallback);
    }

    public static void setShutdown(DeviceItem device, int seconds, final TextCallback callback) {
        // Zero seconds is sent as -1 and any other value as given: 0 gives setShutdown:-1, 30
        // gives setShutdown:30.
        int delay = seconds == 0 ? -1 : seconds;
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=setShutdown:%d", device.IP, delay), new EmptyCallback() {
            // The body is not parsed here; it reaches onResult as raw text.
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onResult(responseItem.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Returns the getShutdown body as raw text, with the same null checks as setShutdown.
     */
    public static void getShutdown(DeviceItem deviceItem, final TextCallback callback) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=getShutdown", deviceItem.IP), new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    onFailure(new Exception("err"));
                    return;
                }
                if (callback != null) {
                    callback.onResult(responseItem.body);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Failures and null responses are dropped silently. When the returned text contains the legacy
     * host and port in any letter case, every occurrence is replaced by the current one and the
     * whole rewritten body is sent back through setUpdateServer; otherwise nothing more is sent.
     */
    public static void redirectUpdateServer(final String ip) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=GetUpdateServer", ip), new EmptyCallback() {
            @Override
            public void onFailure(Exception e) {
            }

            @Override
            public void onSuccess(Object response) {
                if (response == null) {
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    return;
                }
                DebugLog.logVerbose("FIRMWARE-UPDATE", "获取GetUpdateServer返回数据:" + responseItem.body);
                // The match ignores case, and so does the replacement below.
                if (responseItem.body.toLowerCase().contains("update-legacy.example:8020".toLowerCase())) {
                    String tUrl = responseItem.body.replaceAll("(?i)update-legacy\\.example:8020", "update-current.example:8020");
                    DeviceApi.setUpdateServer(ip, tUrl);
                }
            }
        });
    }

    /**
     * The url is placed in the command without encoding, and the response body is only logged.
     */
    private static void setUpdateServer(String ip, String url) {
        HttpClient2.getAsync(String.format("http://%s/httpapi.asp?command=SetUpdateServer:%s", ip, url), new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                if (response == null) {
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) response;
                if (responseItem == null) {
                    return;
                }
                DebugLog.logVerbose("FIRMWARE-UPDATE", "获取SetUpdateServer返回数据:" + responseItem.body);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
            }
        });
    }
}
