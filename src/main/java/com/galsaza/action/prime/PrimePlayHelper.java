/*
 * Static helpers link the phone's Prime music account to a playback device and turn service error
 * reports into screens. sendTokenToDevice encrypts the access and refresh tokens with a key cut
 * from the device uuid, looks up the user profile, builds a colon-separated credential string and
 * passes it to primeLogin, which sends it as a setPrimeToken command on the device's base URL.
 * showPrimeMsg and showErrorMsg parse JSON reports into a purchase screen, a dialog or a toast.
 * The "otherDevice" dialog leads to rePlay, which posts a start event and then has the current
 * device send more and play. Other helpers cover logout, the explicit-content setting and tab
 * switching in MusicContentPagersActivity.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.ErrorReportData;
import com.zentalia.amazonmusic_library.bean.UserProFileBean;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.model.OnGetDataListener;
import com.zentalia.amazonmusic_library.presenter.account.AMAccessTokenPresenter;
import com.zentalia.amazonmusic_library.utils.AMConfig;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.HttpClient2;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.PlainHttpClient;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 亚马逊音乐播放工具类
 */
public class PrimePlayHelper {
    /**
     * Set to true only by deviceLogout; nothing in this class ever clears it.
     */
    public static boolean isDeviceLogout;

    /**
     * The result of the device request goes straight to callback; primetoken must already be
     * escaped because it is put into the URL as is.
     */
    public static void primeLogin(DeviceItem deviceItem, String primetoken, EmptyCallback callback) {
        // 1,建立HttpClient
        HttpClient2 client2 = HttpClient2.getClient(deviceItem);
        // 2,设置URL
        String ret_url = setLoginUrl(deviceItem, primetoken);
        Log.d("PrimePlayHelper", "url=" + ret_url);
        // 3,发送并回调
        client2.enqueue(ret_url, callback);
    }

    private static String setLoginUrl(DeviceItem deviceItem, String primetoken) {
        // Plain concatenation with no encoding, so a token "username=u:..." becomes base URL +
        // "setPrimeToken:username=u:...".
        return HttpClient2.getDeviceBaseUrl(deviceItem) + "setPrimeToken:" + primetoken;
    }

    /**
     * On a successful service logout, clears the list cache, stored token, user name and email,
     * then opens the login screen; a failed logout leaves local state as it was.
     */
    public static void onLogout(final FragmentActivity activity, int explicit) {
        PrimeRequestAction.getUserLogout("Prime", new PrimeRequestAction.IPrimeLogoutCallback() {
            @Override
            public void onSuccess() {
                try {
                    // Local data is cleared before gotoLogin so the login screen starts with no
                    // stored token; any exception stops the remaining steps and is only printed.
                    ToolUtils.ClearListCacheData();
                    ToolUtils.SaveTokenInfo2Local(activity, null);
                    ToolUtils.saveLoginUserName(activity, "");
                    ToolUtils.saveLoginUserEmail(activity, "");
                    ToolUtils.gotoLogin(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Exception error) {

            }
        });
    }

    public static void deviceLogout() {
        // Only raises the shared static flag; other code is left to read it.
        isDeviceLogout = true;
    }

    /**
     * Gives the current time as yyyy-MM-ddTHH:mm:ssZ in UTC, so the literal Z suffix is accurate.
     * A new formatter is made on each call because SimpleDateFormat is not thread-safe.
     */
    public static String getNowTime() {
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d1 = new Date(time);
        return format.format(d1);
    }

    /**
     * Routes a pushed message by substring: text containing "BuyAccount" opens the purchase
     * screen, otherwise text containing "otherDevice" shows a play-here dialog, and any other text
     * is ignored.
     */
    public static void showPrimeMsg(FragmentActivity fragmentActivity, String s) {
        Log.d("Prime", fragmentActivity + "   fragmentActivity");
        // Removes every "PRIMEMUSIC" marker so that only the JSON payload is left for Gson.
        s = s.replace("PRIMEMUSIC", "");
        Log.d("Prime", s + "   222");
        Gson gson = new Gson();
        // The check runs on raw text before parsing, and "BuyAccount" is tested first, so a
        // message holding both words takes this branch.
        if (s.contains("BuyAccount")) {
            try {
                PrimeEventBean primeEventBean = gson.fromJson(s, PrimeEventBean.class);
                if (primeEventBean == null) {
                    return;
                }
                if (primeEventBean.getResult() == null) {
                    return;
                }
                PrimeEventBean.ResultBean.ErrorReport0Bean errorReport0 = primeEventBean.getResult().getError_report_0();
                if (errorReport0 == null) {
                    return;
                }
                // Both the first and second options must be present although only the first URI is
                // used; a null or one-item options list throws here and ends in the catch below.
                if (errorReport0.getOptions().get(0) == null) {
                    return;
                }
                if (errorReport0.getOptions().get(1) == null) {
                    return;
                }
                String uri = errorReport0.getOptions().get(0).getUri();
                // The first option's URI is handed to AMVipBuy under the "buyUrl" extra.
                Intent intent = new Intent(fragmentActivity, AMVipBuy.class);
                intent.putExtra("buyUrl", uri);
                fragmentActivity.startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (s.contains("otherDevice")) {
            try {
                final PrimeOtherDeviceBean primeOtherDeviceBean = gson.fromJson(s, PrimeOtherDeviceBean.class);
                if (primeOtherDeviceBean == null) {
                    return;
                }
                if (primeOtherDeviceBean.getResult() == null) {
                    return;
                }
                if (primeOtherDeviceBean.getResult().getGeneralErrorReports() == null) {
                    return;
                }
                PrimeOtherDeviceBean.ResultBean.GeneralErrorReportsBeanX.GeneralErrorReportsBean errorReport0 = primeOtherDeviceBean.getResult().getGeneralErrorReports().getGeneralErrorReports();
                if (errorReport0 == null) {
                    return;
                }
                // The start event's wallClockTime is stamped when the dialog is built, not when
                // the user confirms.
                String bodyFormat = "{\"event\": \"start\", \"isDirectedPlay\": true, \"reason\": \"userSelectTrack\", \"trackPosition\": 0, \"wallClockTime\": \"%s\"}";
                final String body = String.format(bodyFormat, getNowTime());
                if (errorReport0.getOptions() == null) {
                    return;
                }
                if (errorReport0.getOptions().get(0) == null) {
                    return;
                }
                if (errorReport0.getOptions().get(1) == null) {
                    return;
                }
                // The second option's label is passed before the first; confirming triggers
                // onOption, which uses the first option's URI.
                String btn2 = errorReport0.getOptions().get(1).getLabel();
                String btn1 = errorReport0.getOptions().get(0).getLabel();
                PrimeRequestAction.showmessageDialog(fragmentActivity, errorReport0.getBrief(), errorReport0.getExplanation(), btn2, btn1, new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onOption() {
                        try {
                            // The replay URL is requestURL followed by the first option's URI,
                            // e.g. "R" + "/u" gives "R/u"; if either part is null, confirming does
                            // nothing.
                            if (primeOtherDeviceBean.getRequestURL() == null) {
                                return;
                            }
                            String url = primeOtherDeviceBean.getRequestURL();
                            if (errorReport0.getOptions().get(0).getUri() == null) {
                                return;
                            }
                            url += errorReport0.getOptions().get(0).getUri();
                            rePlay(fragmentActivity, url, body);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancle() {

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * POSTs the start-event body with a Bearer token from local storage. Once that succeeds, it
     * asks the current device to take over via setSendMoreDeviceUrl and starts playback only after
     * the device accepts.
     */
    private static void rePlay(FragmentActivity fragmentActivity, String url, String body) {
        try {
            HttpClient2 client = PlainHttpClient.getInstance();
            final List<HttpClient2.NameValuePair> map = new ArrayList<>();
            final AMTokenBean bean = ToolUtils.ReadTokenInfoFromLocal(fragmentActivity);
            Log.d("Prime", " otherDevice  Authorization set");
            // If no token is stored, bean is null and the resulting exception is caught below, so
            // no request is sent.
            map.add(new HttpClient2.NameValuePair("Authorization", "Bearer " + bean.getAccess_token()));
            HttpClient2.ResponseCallback callback = new HttpClient2.ResponseCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The response body is only logged; success of this POST is what triggers the
                    // device step.
                    OkHttpResponseItem item = (OkHttpResponseItem) o;
                    if (item == null) {
                        return;
                    }
                    String result = item.body;
                    // The device is read when the response arrives, so it is whichever device is
                    // current then.
                    DeviceItem deviceItem = WAApplication.instance.currentDevice;
                    PrimeRequestAction.setSendMoreDeviceUrl(deviceItem, new EmptyCallback() {
                        @Override
                        public void onSuccess(Object o) {
                            super.onSuccess(o);
                            Log.d("Prime", " setSendMoreDeviceUrl  result=发送成功");
                            // Play is issued only after the device has accepted the send-more
                            // request.
                            WAApplication.instance.getDeviceController().play();
                        }

                        @Override
                        public void onFailure(Exception error) {
                            super.onFailure(error);
                            Log.d("Prime", " setSendMoreDeviceUrl  result=发送失败");
                        }
                    });
                    Log.d("Prime", " otherDevice  result=" + result);
                }

                @Override
                public void onFailure(Exception error) {
                    Log.d("Prime", " otherDevice  e=" + error);
                }
            };
            client.enqueueBody(url, callback, map, body);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showCloseExplicit() {

    }

    public void showDialog(FragmentActivity fragmentActivity, String brief, String content, String btn2, String btn1, int explicit, final OnGetCheckListener checkListener) {

    }

    /**
     * Sends the explicit setting to the current device. Only after the device confirms is the list
     * adapter refreshed and the value saved locally, so the local copy never runs ahead of the
     * device.
     */
    public static void setExplicitCommand(Context context, int explicit, NodeItemAdapter adapter) {
        PrimeRequestAction.setMusicExplicit(WAApplication.instance.currentDevice, explicit, new EmptyCallback() {
            @Override
            public void onSuccess(Object o) {
                Log.d("Prime", " setExplicit=设置成功  explicit=" + explicit);
                // The adapter is optional; callers without a list pass null.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                ToolUtils.setLocalExplicit(context, explicit);

            }

            @Override
            public void onFailure(Exception error) {
                Log.d("Prime", " otherDevice=设置失败  e=" + error.getMessage());
            }
        });
    }

    /**
     * Inside the content pager it switches back to the source tab rather than closing; any other
     * activity is finished.
     */
    public void indexBack(FragmentActivity fragmentActivity) {
        if (fragmentActivity instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) fragmentActivity).selectSourceTab(true);
        } else {
            fragmentActivity.finish();
        }
    }

    /**
     * The activity must be a MusicContentPagersActivity, or the cast throws before anything is
     * shown. For Prime, a loading overlay is shown and hidden again 3000 ms later. Tab 2 is
     * selected straight away without waiting for the overlay.
     */
    public static void showPlayCtrl(final FragmentActivity activity, boolean isPrime) {
        MusicContentPagersActivity act = (MusicContentPagersActivity) activity;
        act.updatePlayControl(true);
        if (isPrime) {
            WAApplication.instance.showLoading(activity, true, WAApplication.instance.getResources().getString(R.string.loading));
            Timer workTimer = new Timer();
            workTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so hiding the overlay is posted
                    // back to the UI thread.
                    activity.runOnUiThread(() -> {
                        WAApplication.instance.showLoading(activity, false, null);
                    });
                }
            }, 3000);

        }
        act.selectIndicatorTab(2);
    }

    /**
     * Fails through callback when there is no current device or its uuid is shorter than 16
     * characters. Both tokens are encrypted before the profile request, and either profile outcome
     * sends the credentials through primeLogin, whose result is passed on to callback.
     */
    public static void sendTokenToDevice(FragmentActivity activity, AMTokenBean amTokenBean, EmptyCallback callback) {
        // 1,get Access_Token
        AMAccessTokenPresenter amAccessTokenPresenter = new AMAccessTokenPresenter();
        final String access_token = amTokenBean.getAccess_token();
        final String refresh_token = amTokenBean.getRefresh_token();
        // 2,get deviceItem
        final DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            callback.onFailure(new Exception("无法获取当前设备"));
            return;
        }
        // 3,get uuid
        String uuid = deviceItem.devStatus.uuid;
        // The key below is the uuid's first 16 characters, so shorter or missing uuids are
        // rejected here instead of throwing in substring.
        if (uuid == null || uuid.length() < 16) {
            callback.onFailure(new Exception("获取uuid失败"));
            return;
        }
        // 4,encrypt access_token and refresh_token
        String aesKey = uuid.substring(0, 16);
        final String secrect_token = ToolUtils.encrypt(access_token, aesKey, activity);
        final String secrect_refresh_token = ToolUtils.encrypt(refresh_token, aesKey, activity);
        // 5,send to device
        amAccessTokenPresenter.getUserProfile(access_token, new OnGetDataListener() {
            @Override
            public void onSuccess(Object data) {
                // The profile's user id becomes the stored user name and is embedded in the device
                // credentials; the email is stored too.
                UserProFileBean user = new Gson().fromJson(data.toString(), UserProFileBean.class);
                String userName = user.getUser_id();
                String email = user.getEmail();
                ToolUtils.saveLoginUserName(activity, userName);
                ToolUtils.saveLoginUserEmail(activity, email);
                // The credential string has the form
                // username=<id>:token=<enc>:refreshToken=<enc>:expires_in=<seconds value from the
                // bean>.
                String primetoken = "username=" + userName
                        + ":token=" + secrect_token
                        + ":refreshToken=" + secrect_refresh_token
                        + ":expires_in=" + amTokenBean.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                // The string goes into the URL without encoding, so every '+' is escaped as %2B
                // and cannot be read as a space.
                primetoken = primetoken.replace("+", "%2B");
                primeLogin(deviceItem, primetoken, new EmptyCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        callback.onSuccess(o);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        callback.onFailure(error);
                    }
                });
            }

            @Override
            public void onError(Exception error) {
                // profile unavailable: fall back to a random user name
                String userName = "amazon_music" + Integer.toHexString((int) (1 + Math.random() * (0xffff - 1 + 1)));
                // 1 + random * 0xffff truncates to an int from 1 to 0xffff, e.g. random 0.5 gives
                // 32768, hex "8000", name "amazon_music8000". No email is saved on this path, so
                // any previously stored email remains.
                ToolUtils.saveLoginUserName(activity, userName);
                String primetoken = "username=" + userName
                        + ":token=" + secrect_token
                        + ":refreshToken=" + secrect_refresh_token
                        + ":expires_in=" + amTokenBean.getExpires_in();
                Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
                primetoken = primetoken.replace("+", "%2B");
                primeLogin(deviceItem, primetoken, new EmptyCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        callback.onSuccess(o);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        callback.onFailure(error);
                    }
                });
            }
        });
    }

    /**
     * Parses an ErrorReportData JSON string. With no options, the explanation is shown as a
     * centered toast; otherwise a dialog uses the first option as the confirm button and the
     * second, if present, as the other button.
     */
    public static void showErrorMsg(FragmentActivity fragmentActivity, String s) {
        DebugLog.logVerbose("showErrorReports", "s=" + s);
        if (s == null || s.equals("")) {
            return;
        }
        try {
            Gson gson = new Gson();
            final ErrorReportData errorReportData = gson.fromJson(s, ErrorReportData.class);
            DebugLog.logVerbose("showErrorReports", "errorReportData=" + errorReportData);
            if (errorReportData == null) {
                return;
            }
            DebugLog.logVerbose("showErrorReports", "getOptions=" + errorReportData.getOptions());
            if (errorReportData.getOptions() == null) {
                WAApplication.instance.showToastAt(fragmentActivity, true, errorReportData.getExplanation(), Gravity.CENTER);
                return;
            }
            DebugLog.logVerbose("showErrorReports", "getOptions0=" + errorReportData.getOptions().get(0));
            // An empty options list throws on get(0) and ends in the outer catch, so nothing is
            // shown.
            if (errorReportData.getOptions().get(0) == null) {
                return;
            }
            String btn2 = "";
            // btn2 becomes null when there is no usable second option, so a one-option report
            // still reaches the dialog.
            if (errorReportData.getOptions().size() > 1 && errorReportData.getOptions().get(1) != null) {
                btn2 = errorReportData.getOptions().get(1).getLabel();
            } else {
                btn2 = null;
            }

            String btn1 = errorReportData.getOptions().get(0).getLabel();
            PrimeRequestAction.showmessageDialog(fragmentActivity, errorReportData.getBrief(), errorReportData.getExplanation(), btn2, btn1, new PrimeRequestAction.OnPrimeMessagClickListener() {
                @Override
                public void onOption() {
                    try {
                        // An option with no URI makes confirming do nothing, not even notify the
                        // listener.
                        if (errorReportData.getOptions().get(0).getUri() == null) {
                            return;
                        }
                        // The optional static listener is told about the subscription step before
                        // the browser view opens.
                        if (AMConfig.mOnPrimeMusicListener != null) {
                            AMConfig.mOnPrimeMusicListener.amazonMusicSubscription();
                        }
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        // The URI is opened with ACTION_VIEW, so any app that handles that URI can
                        // receive it.
                        Uri content_url = Uri.parse("" + errorReportData.getOptions().get(0).getUri());
                        intent.setData(content_url);
                        fragmentActivity.startActivity(intent);
                    } catch (Exception e) {
                        DebugLog.logVerbose("showErrorReports", "e=" + e);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancle() {

                }
            });

        } catch (Exception e) {
            DebugLog.logVerbose("showErrorReports", "e=" + e);
            e.printStackTrace();
        }
    }
}
