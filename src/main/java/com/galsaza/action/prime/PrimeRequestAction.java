/*
 * Static helpers that read or clear a device's login through its DeviceController, show one shared
 * message dialog, and call a remote service with a bearer token read from local storage. Device
 * calls report through ServiceCallback, and each method turns that result into the caller's own
 * interface. HTTP calls go through PlainHttpClient and report through
 * HttpClient2.ResponseCallback. Both token-based HTTP helpers return without any callback when no
 * token is stored. The last helpers build device command URLs by appending a command to the device
 * base URL and send them with the caller's EmptyCallback.
 */
package com.galsaza.action.prime;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.DeviceTokenBean;
import com.zentalia.amazonmusic_library.bean.StationsTrackDefintion;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.DeviceController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.HttpClient2;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.PlainHttpClient;
import com.galsaza.view.dialog.MessageDialog;
import config.ThemeColors;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class PrimeRequestAction {
    private static String TAG = "PRIMEMUSIC";

    /**
     * Holds the dialog opened by the last showmessageDialog call, so the next call can dismiss it
     * first and at most one of these dialogs is showing at a time.
     */
    @SuppressLint("StaticFieldLeak")
    private static MessageDialog messageDialog;

    /**
     * Looks up the controller by the device's uuid and asks it for user info; a null device
     * returns with no callback. Failures use two codes: -300 when no controller is registered for
     * the device, -301 when the device call fails.
     */
    public static void getUserInfo(DeviceItem deviceItem, String source, final IPrimeLoginCallback handler) {
        if (deviceItem == null) return;
        DeviceController deviceController = ServiceManager.getInstance().getController(deviceItem.uuid);
        if (deviceController == null) {
            if (handler != null) handler.onFailed(-300, new Exception("dlna service is null"));
            return;
        }
        deviceController.getUserInfo(source, "", new ServiceCallback() {
            @Override
            public void onSuccess(Map datamap) {
                // the result carries the device token, so its content is not logged
                DebugLog.logVerbose(TAG, "getUserInfo  datamap received");
                // A null handler still lets the call run, but nothing is parsed or reported.
                if (handler == null) return;
                Object data = datamap.get("Result");
                String result = data.toString();
                // Unwraps a map that was turned into text, e.g. {Result={"token":"x"}} becomes
                // {"token":"x"}: every "{Result=" is removed, then the last character, the
                // wrapper's closing brace, is cut off.
                if (result.contains("{Result=")) {
                    result = result.replace("{Result=", "");
                    result = result.substring(0, result.length() - 1);
                }
                DebugLog.logVerbose(TAG, "getUserInfo  onSuccess");
                // A result with no "token" text, or one Gson cannot parse, counts as logged out
                // rather than as a failure.
                if (result.contains("token")) {
                    try {
                        Object resultObj = new Gson().fromJson(result, DeviceTokenBean.class);
                        handler.logined(resultObj);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        handler.noLogin();
                    }
                } else {
                    handler.noLogin();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                DebugLog.logVerbose(TAG, "getUserInfo  onFailure: " + error.getLocalizedMessage());
                if (handler != null)
                    handler.onFailed(-301, new Exception("Get User Info Failed."));
            }
        });
    }

    /**
     * Unlike getUserInfo, this uses the application's current device controller rather than one
     * looked up by uuid.
     */
    public static void getUserLogout(String source, final IPrimeLogoutCallback listener) {
        DeviceController deviceController = WAApplication.instance.getDeviceController();
        if (deviceController == null) {
            if (listener != null) listener.onFailure(new Exception("dlna service is null"));
            return;
        }
        deviceController.logout(source, new ServiceCallback() {
            @Override
            public void onSuccess(Map datamap) {
                Object data = datamap.get("Result");
                Log.d(TAG, data.toString());
                if (listener != null) listener.onSuccess();
            }

            @Override
            public void onFailure(Throwable error) {
                // The device error is not passed on; the listener gets a new Exception instead.
                if (listener != null) listener.onFailure(new Exception("User Login Failed."));
            }
        });
    }
    /**
     * Receives getUserInfo's outcome: logined gets the parsed DeviceTokenBean, noLogin covers a
     * missing or unparseable token, and onFailed carries -300 or -301.
     */
    public interface IPrimeLoginCallback {
        void logined(Object obj);

        void noLogin();

        void onFailed(int errorCode, Exception error);
    }

    public interface IPrimeLogoutCallback {

        void onSuccess();

        void onFailure(Exception error);
    }

    /**
     * Used by GotoThumbStatus; onSuccess fires for any non-null response item, whatever its body
     * says.
     */
    public interface IPrimeCallback {
        void onSuccess();

        void onFailure(Exception error);
    }
    /**
     * All dialog work runs on the UI thread, so this may be called from a network callback. The
     * listener is called without a null check and must be non-null.
     */
    public static void showmessageDialog(FragmentActivity activity, String title, String message, String cancle_txt, String option_txt, OnPrimeMessagClickListener onPrimeMessagClickListener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != messageDialog && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                    messageDialog = null;
                }
                Log.d("Prime", activity + "   fragmentActivity");
                // The dialog is shown before its texts and buttons are set, so the setters act on
                // a visible dialog.
                messageDialog = new MessageDialog(activity, R.style.CustomDialog);

                messageDialog.show();
                messageDialog.setTitleText(title);
                messageDialog.setMultiLineTitle();
                messageDialog.setMessage(message);
                // A null cancel text gives one button labelled with option_txt, and pressing it
                // reports onCancle, not onOption.
                if (cancle_txt == null) {// 一个按钮
                    messageDialog.setTwoButtonMode(false);
                    messageDialog.setConfirmText(option_txt);
                    messageDialog.setConfirmListener(view -> {
                        messageDialog.dismiss();
                        onPrimeMessagClickListener.onCancle();
                    });
                } else {// 两个按钮
                    messageDialog.setTwoButtonMode(true);
                    messageDialog.setCancelButton(cancle_txt, ThemeColors.cancelTextColor, R.dimen.font_16);
                    messageDialog.setClickListener(new MessageDialog.DialogClickListener() {
                        @Override
                        public void clickCancel() {
                            messageDialog.dismiss();
                            onPrimeMessagClickListener.onCancle();
                        }

                        @Override
                        public void clickOption() {
                            messageDialog.dismiss();
                            onPrimeMessagClickListener.onOption();
                        }
                    });
                    messageDialog.setOptionButton(option_txt, ThemeColors.optionTextColor, R.dimen.font_16);
                }
                // Only the buttons close the dialog; touching outside it does nothing.
                messageDialog.setCanceledOnTouchOutside(false);
            }
        });

    }
    public interface OnPrimeMessagClickListener {
        void onCancle();
        void onOption();
    }


     /**
      * Returns with no callback when no token is stored. Otherwise it sends the request with only
      * an Authorization header and hands the body, parsed by Gson, to onGetStationTrack.
      */
     public  static void GetStationsTrackDefintion(FragmentActivity activity,String url,OnGetStationTrack onGetStationTrack) {
         HttpClient2        mPlainHttpClient;
         List<HttpClient2.NameValuePair>          primeAccessTokenReq;
         mPlainHttpClient = PlainHttpClient.getInstance();
         primeAccessTokenReq = new ArrayList<>();

         AMTokenBean tokenBean =ToolUtils.ReadTokenInfoFromLocal(activity);
         if (tokenBean ==null){
             return;
         }
         // The token itself is kept out of the log.
         Log.d("Prime"," getThumbStatus  Authorization=<hidden>");
         primeAccessTokenReq.add(new HttpClient2.NameValuePair("Authorization","Bearer " + tokenBean.getAccess_token()));
         mPlainHttpClient.enqueueWithHeaders(primeAccessTokenReq, url, new HttpClient2.ResponseCallback() {

             @Override
             public void onSuccess(Object object) {
                 OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem) object;
                 if (okHttpResponseItem != null) {
                     String result = okHttpResponseItem.body;
                     StationsTrackDefintion stationsTrackDefintion = new Gson().fromJson(result, StationsTrackDefintion.class);
                    onGetStationTrack.onSuccess(stationsTrackDefintion);

                 } else return;
             }

             @Override
             public void onFailure(Exception e) {
                 onGetStationTrack.onFailure(e);
             }
         });
    }
    /**
     * A new formatter is built on each call because SimpleDateFormat is not thread-safe. The Z is
     * literal text in the pattern, not a zone offset. The time is formatted in UTC.
     */
    public static String getNowTime(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String  nowTime =dateFormat.format(new Date(System.currentTimeMillis()));
        return nowTime;
    }
    public interface OnGetStationTrack {
        void onSuccess(StationsTrackDefintion stationsTrackDefintion);

        void onFailure(Exception e);
    }
    /**
     * Sends a thumb rating for the current track, with the same token header and silent return as
     * GetStationsTrackDefintion.
     */
    public static void GotoThumbStatus(FragmentActivity activity,String thumRatings, String url, String trackPosition , IPrimeCallback callback) {
        HttpClient2         mPlainHttpClient;
        List<HttpClient2.NameValuePair> primeAccessTokenReq;
        mPlainHttpClient = PlainHttpClient.getInstance();
        primeAccessTokenReq = new ArrayList<>();

        AMTokenBean tokenBean =ToolUtils.ReadTokenInfoFromLocal(activity);
        if (tokenBean ==null){
            return;
        }
        Log.d("Prime"," getThumbStatus  Authorization=<hidden>");
        // thumbRating and wallClockTime are quoted but trackPosition is not, so it must be numeric
        // text: "UP" and "12" give {"thumbRating":"UP","trackPosition": 12,"wallClockTime": "<UTC
        // time>"}.
        String  param= String.format("{\"thumbRating\":\"%s\",\"trackPosition\": %s,\"wallClockTime\": \"%s\"}",thumRatings,trackPosition+"",getNowTime());
        primeAccessTokenReq.add(new HttpClient2.NameValuePair("Authorization","Bearer " + tokenBean.getAccess_token()));
        // enqueueBody takes the URL and callback first, then the header list and the JSON body.
        mPlainHttpClient.enqueueBody(url,  new HttpClient2.ResponseCallback() {

            @Override
            public void onSuccess(Object object) {
                OkHttpResponseItem okHttpResponseItem = (OkHttpResponseItem) object;
                if (okHttpResponseItem != null) {
                    String result = okHttpResponseItem.body;
                    Log.d("Prime"," getThumbStatus  result="+result);
                   callback.onSuccess();

                } else return;
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("Prime"," getThumbStatus  e="+e);
                callback.onFailure(e);
            }
        }, primeAccessTokenReq, param);

    }

    /**
     * Sends the device a setMusicExplicit command; a curveSetting of 1 yields the device base URL
     * followed by "setMusicExplicit:1".
     */
    public static void setMusicExplicit(DeviceItem device , int curveSetting , EmptyCallback callback) {
        HttpClient2.getClient(device).enqueue(setAudioPromptUrl(device , curveSetting), callback);
    }

    private static String setAudioPromptUrl(DeviceItem device ,int curveSetting) {
        String url = HttpClient2.getDeviceBaseUrl(device);
        url += "setMusicExplicit:"+ curveSetting ;
        return url;
    }

    /**
     * Unlike setMusicExplicit, this command always carries the fixed value 1.
     */
    public static void setSendMoreDeviceUrl(DeviceItem device  , EmptyCallback callback) {
        HttpClient2.getClient(device).enqueue(setSendMoreDeviceUrl(device), callback);
    }

    private static String setSendMoreDeviceUrl(DeviceItem device) {
        String url = HttpClient2.getDeviceBaseUrl(device);
        url += "noSendMoreDeviceEvent:1";
        return url;
    }
}
