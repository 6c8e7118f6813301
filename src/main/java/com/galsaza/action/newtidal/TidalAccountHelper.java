/*
 * Asks a device's controller for its Tidal user info and turns the reply into either a logged-in
 * user or a login URL for the callback. It also sends auth URLs to the device over HTTP, checks
 * whether a device reports Tidal version 2, and shows toasts for playback errors. fetchUserInfo is
 * asynchronous, and its outcome arrives only through TidalLoginCallback as onUserInfo, onAuthUrl
 * or onError. When it succeeds it also writes shared static state: the login in TidalAccount and
 * the value of ApiUrls.redirectUri.
 */
package com.galsaza.action.newtidal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zentalia.config.MusicServiceConfig;
import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.lpmstidal.auth.TidalAccount;
import com.zentalia.lpmstidal.util.ApiUrls;
import com.zentalia.lpmstidal.TidalSessionStore;
import com.zentalia.lpmstidal.callback.TidalLoginCallback;
import com.zentalia.lpmstidal.bean.TidalLoginInfo;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.action.newtidal.bean.NewTidalPlayErrorInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.HttpClient2;

import java.util.Map;
import java.util.Objects;

public class TidalAccountHelper {
    public static MusicServiceConfig tidalConfig;

    /**
     * A null item returns without ever calling the callback, while a missing controller is
     * reported through onError.
     */
    public static void fetchUserInfo(final Context context, final DeviceItem item, final TidalLoginCallback callback) {
        if (item == null) {
            DebugLog.logVerbose("JAM-UI", "device item is null");
            return;
        }
        final DeviceController controller = ServiceManager.getInstance().getController(item.uuid);
        if (controller == null) {
            if (callback != null) {
                callback.onError(new Exception("DlnaServiceProvider is null"));
            }
        } else {
            controller.getUserInfo("Tidal", "2", new ServiceCallback() {
                @Override
                public void onSuccess(Map map) {
                    // The requireNonNull calls run before the try block, so a null map or a
                    // missing Result key throws out of onSuccess rather than reaching
                    // callback.onError.
                    String result = Objects.requireNonNull(Objects.requireNonNull(map).get("Result")).toString();
                    DebugLog.logVerbose("JAM-UI", "result = " + result);
                    try {
                        if (!TextUtils.isEmpty(result)) {
                            // The first 16 characters of the device uuid are the suffix used to
                            // encrypt the token or client id. A uuid shorter than 16 characters
                            // throws here, and the catch below passes that exception to onError.
                            String suffix = item.devStatus.uuid.substring(0, 16);
                            TidalLoginInfo tidalLoginInfo = JsonUtils.fromJson(result, TidalLoginInfo.class);
                            // A reply counts as logged in unless it parses as TidalLoginInfo with
                            // msg equal to "not login", in any case. A failed parse therefore also
                            // takes the user-info path.
                            if (tidalLoginInfo == null || !"not login".equalsIgnoreCase(tidalLoginInfo.getMsg())) {
                                TidalUserInfo info = JsonUtils.fromJson(result, TidalUserInfo.class);
                                // Without an access token the reply cannot be used as a login, so
                                // it is reported as error data.
                                if (info == null || TextUtils.isEmpty(info.getAccess_token())) {
                                    if (callback != null) { callback.onError(new Exception("error data")); }
                                    return;
                                }
                                // The token is encrypted and stored into TidalAccount only when a
                                // callback exists. With a null callback the login state is left
                                // unchanged.
                                if (callback != null) {
                                    String originalToken = info.getAccess_token();
                                    String encryptedToken = LpmdUtils.encrypt(originalToken, suffix, context);
                                    Log.e("getUserInfo", "access token received");
                                    info.setAccess_token(encryptedToken);
                                    TidalAccount.updateLogin(info);
                                    callback.onUserInfo(info);
                                }
                            } else {
                    
                                // Both clientId and redirectURI must be non-empty, otherwise a
                                // "not login" reply ends without any callback.
                                if (!TextUtils.isEmpty(tidalLoginInfo.getClientId()) && !TextUtils.isEmpty(tidalLoginInfo.getRedirectURI()) && callback != null) {
                                    String encryptedClientId = LpmdUtils.encrypt(tidalLoginInfo.getClientId(), suffix, context);
                                    Log.e("getUserInfo", "clientId = " + encryptedClientId);
                                    // The redirect URI from the device is stored in the shared
                                    // ApiUrls field, so later readers of ApiUrls.redirectUri see
                                    // the value the device sent.
                                    ApiUrls.redirectUri = tidalLoginInfo.getRedirectURI();
                                    callback.onAuthUrl(ApiUrls.buildAuthUrl(encryptedClientId, tidalLoginInfo.getRedirectURI()));
                                }
                            }
                        } else if (callback != null) {
                            callback.onError(new Exception("get user info result error"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    DebugLog.logVerbose("JAM-UI", "getUserInfo  onFailure: " + error.getLocalizedMessage());
                    if (callback != null) {
                        callback.onError(new Exception(error.getLocalizedMessage()));
                    }
                }
            });
        }
    }


    /**
     * authUrl is appended directly to the device's base URL, so it must be a path relative to that
     * base. The response goes to the callback unchanged.
     */
    public static void requestAuthUrl(DeviceItem item, String authUrl, EmptyCallback callback) {
        HttpClient2 httpClient = HttpClient2.getClient(item);
        String url = HttpClient2.getDeviceBaseUrl(item) + authUrl;
        LpmdLogger.log("LPMSTidalUI", "auth url=" + url);
        httpClient.enqueue(url, callback);
    }

    public static boolean isTidal2Device(final DeviceItem item, boolean logged) {
        try {
            // Only when logged is true does this log the item and set legacy mode, which is true
            // when the release string sorts lexicographically before "20210126". A failure in that
            // step is swallowed, so the version check still runs.
            if (logged) {
                LpmdUtils.log("LPMSTidalUI", "isTidal2 = " + JsonUtils.toJson(item));
                try {
                    TidalSessionStore.getInstance().setLegacyMode(item.devStatus.release.compareTo("20210126") < 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // tidal_version must parse as a number. For example 2.1 gives true, while 3 or 1.9
            // gives false. A null or non-numeric value lands in the catch and returns false.
            double versionCode = Double.parseDouble(item.devStatus.tidal_version);
            return versionCode >= 2 && versionCode < 3;
        }catch (Exception e){
            e.printStackTrace();
        }
       return false;
    }

    public static void showPlayError(Activity context, NewTidalPlayErrorInfo info) {
        // A missing activity, info or payload shows nothing.
        if (context == null || info == null || info.getPlayLoad() == null) {
            return;
        }
        String message;
        // Sub-status 4006 gets a fixed message. Every other sub-status except 4001 shows the user
        // message carried in the payload.
        if (info.getPlayLoad().getSubStatus() == 4006) {
            message = "This account is playing on other devices";
        } else {
            // 子状态4001不提示
            if (info.getPlayLoad().getSubStatus() == 4001) {
                return;
            }
            message = info.getPlayLoad().getUserMessage();
        }
        WAApplication.instance.showToast(context, true, message);
    }
}
