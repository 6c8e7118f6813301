/*
 * Keeps the signed-in account's record in PrefStore as JSON, plus a separate expiry timestamp, and
 * builds session and subscription lookups on it. updateLogin and saveUserInfo write the record.
 * getAccessToken reads it and either hands the token on or asks the callback to refresh.
 * fetchSessionId and checkPremiumState send that token as a Bearer header in blocking OkHttp
 * calls. Their results go back into the same record, into TidalSessionStore, and into a per-user
 * integer keyed by the user id.
 */
package com.zentalia.lpmstidal.auth;

import android.text.TextUtils;
import android.util.Log;

import com.zentalia.lpmdpkit.utils.JsonUtils;
import com.zentalia.lpmdpkit.utils.LpmdLogger;
import com.zentalia.lpmdpkit.utils.LpmdUtils;
import com.zentalia.lpmdpkit.utils.TaskExecutor;
import com.zentalia.lpmstidal.TidalSessionStore;
import com.zentalia.lpmstidal.callback.AccessTokenCallback;
import com.zentalia.lpmstidal.callback.PremiumCallback;
import com.zentalia.lpmstidal.bean.TidalPremiumBean;
import com.zentalia.lpmstidal.bean.TidalSession;
import com.zentalia.lpmstidal.bean.TidalUserInfo;
import com.zentalia.lpmstidal.util.ApiClient;
import com.zentalia.lpmstidal.util.ApiUrls;
import com.zentalia.lpmstidal.util.PrefStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TidalAccount {
    /**
     * Attempt counter shared by every checkPremiumState call: an outside call with a callback
     * resets it, and each failed attempt raises it until retries stop at 3.
     */
    private static int premiumCheckCount = 0;


    /**
     * Returns the session id already on the record, or fetches one, sets it on the given object
     * and merges it into the stored record. Returns null when the argument is null or nothing was
     * obtained. It blocks on the network, so it has to run off the main thread.
     */
    public static String fetchSessionId(TidalUserInfo tidalUserInfo) {
        if (tidalUserInfo == null) {
            return null;
        }
        if (tidalUserInfo != null && !TextUtils.isEmpty(tidalUserInfo.getSessionId())) {
            return tidalUserInfo.getSessionId();
        }
        String logInfo = "";
        try {
            Request request = new Request.Builder()
                    .url(ApiUrls.getSessionsUrl())
                    .get()
                    .header("Authorization", "Bearer " + tidalUserInfo.getAccess_token())
                    .build();
            Response response = ApiClient.getInstance().getClient().newBuilder().build().newCall(request).execute();
            String result = "";
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // The body is read into a string and closed here, so the checks below work on the
                // saved text.
                result = responseBody.string();
                responseBody.close();
            }
            logInfo = "getSession : code = " + response.code();
            if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                TidalSession session = JsonUtils.fromJson(result, TidalSession.class);
                LpmdUtils.log("LPMSTidal", "session parsed = " + (session != null));

                if (session != null) {
                    Log.e("LPMSTidal", "seesion id received");
                    tidalUserInfo.setSessionId(session.getSessionId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logInfo = e.getMessage();
        }
        // Runs after success and failure alike, logging either the status code or the exception
        // message.
        LpmdLogger.error("LPMSTidal", logInfo);
        // Called even when the fetch failed; saveSessionId ignores an empty session id unless no
        // record is stored yet.
        saveSessionId(tidalUserInfo);
        LpmdUtils.log("LPMSTidal", "tidal user info saved");
        return tidalUserInfo.getSessionId();
    }

    /**
     * Gets a token, then on TaskExecutor reads the subscription and stores its type in
     * TidalSessionStore. With no parsed reply it calls itself with a null callback. The outside
     * call sets the count to 0; failures raise it to 1 and 2 with a retry each, and the third
     * failure reaches 3 and stops, so there are at most three attempts.
     */
    public static void checkPremiumState(PremiumCallback callback) {
        LpmdLogger.debug("LPMSTidal", "getPremiumState count = " + premiumCheckCount);
        // Only the outside caller passes a callback, so retries keep the running count.
        if (callback != null) {
            premiumCheckCount = 0;
        }

        getAccessToken(new AccessTokenCallback() {
            @Override
            public void onSuccess(String token) {
                // 在子线程中执行网络请求
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        LpmdLogger.debug("LPMSTidal", "getPremiumState access token empty = " + TextUtils.isEmpty(token));
                        boolean needTryCheck = false;
                        if (!TextUtils.isEmpty(token)) {
                            String result = "";
                            try {
                                Request request = new Request.Builder()
                                        .url(ApiUrls.getSubscriptionUrl())
                                        .get()
                                        .header("Authorization", "Bearer " + token)
                                        .build();
                                Response response = ApiClient.getInstance().getClient().newBuilder().build().newCall(request).execute();
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    result = responseBody.string();
                                    responseBody.close();
                                }
                                LpmdUtils.log("LPMSTidal", "getPremiumState = " + result);
                                if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                                    TidalPremiumBean bean = JsonUtils.fromJson(result, TidalPremiumBean.class);
                                    if (bean != null && bean.getSubscription() != null) {
                                        TidalSessionStore.getInstance().setSubscriptionType(bean.getSubscription().getType());
                                        // The type is compared ignoring case. Anything other than
                                        // HiFi or PREMIUM drops the per-user value, while either
                                        // of those with a stored value of -1 sets it to 1.
                                        if (!"HiFi".equalsIgnoreCase(bean.getSubscription().getType()) &&
                                                !"PREMIUM".equalsIgnoreCase(bean.getSubscription().getType())) {
                                            PrefStore.remove(getUserIdKey());
                                        } else if (getStoredValue() == -1) {
                                            setStoredValue(1);
                                        }
                                    } else {
                                        TidalSessionStore.getInstance().setSubscriptionType("");
                                        PrefStore.remove(getUserIdKey());
                                    }
                                    // Set for any successful non-empty reply, parsed or not, which
                                    // suppresses the retry below.
                                    needTryCheck = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LpmdLogger.error("LPMSTidal", "getPremiumState error = " + e.getMessage());
                            }
                        }
                        if (callback != null) {
                            // The callback hears that the attempt ended whether or not it
                            // succeeded.
                            callback.onComplete("", "");
                        }
                        if (!needTryCheck) {
                            premiumCheckCount++;
                            if (premiumCheckCount < 3) {
                                checkPremiumState(null);
                            }
                        }
                    }
                });
            }

            @Override
            public void onRefreshToken(AccessTokenCallback reCallback) {
                // Refresh requests reach only the outside callback; during a retry the callback is
                // null and nothing is forwarded.
                if (callback != null) {
                    callback.onRefreshToken(reCallback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                if (callback != null) {
                    callback.onComplete("", "");
                }
                LpmdLogger.error("LPMSTidal", "getTidalAccessToken error = " + e.getMessage());
                // Token failures count toward the same three-attempt limit as subscription
                // failures.
                premiumCheckCount++;
                if (premiumCheckCount < 3) {
                    checkPremiumState(null);
                }
            }
        });

    }

    /**
     * Example with the expiry at 12:00: at 11:58 only onSuccess runs. At 12:03 the token is past
     * expiry but within the grace, so onRefreshToken(null) runs and then onSuccess with the old
     * token. At 12:06 only onRefreshToken(callback) runs, handing the callback over so the
     * refresher can deliver the new token. Callbacks run while the class lock is held.
     */
    public static synchronized void getAccessToken(AccessTokenCallback callback) {
        TidalUserInfo info = getUserInfo();
        Log.e("LPMSTidal", "getTidalAccessToken has token = " + (info != null && !TextUtils.isEmpty(info.getAccess_token())));
        if (info != null && !TextUtils.isEmpty(info.getAccess_token())) {
            // 过期未超过5分钟时仍返回当前token，否则重新获取
            long expireTime = getTokenExpiry();
            long current = System.currentTimeMillis();
            if (expireTime > current - 5 * 60 * 1000) {
                if (expireTime <= current && callback != null) {
                    callback.onRefreshToken(null);
                }
                if (callback != null) {
                    callback.onSuccess(info.getAccess_token());
                }
            } else {
                if (callback != null) {
                    callback.onRefreshToken(callback); // 重获Token
                }
            }
        } else {
            LpmdLogger.error("LPMSTidal", "getTidalAccessToken error null account");
            if (callback != null) {
                callback.onFailure(new Exception("error null account"));
            }
        }
    }

    /**
     * Replaces the stored record when there is none, when either side lacks a user, or when the
     * user ids differ. For the same user it keeps the stored record, with its session id, and
     * copies in only the new token and lifetime. Both paths reset the expiry; the session id is
     * then fetched on TaskExecutor from the freshly read record.
     */
    public static void updateLogin(TidalUserInfo userInfo) {
        TidalUserInfo info = getUserInfo();
        if (info == null || info.getUser() == null || userInfo.getUser() == null ||
                info.getUser().getUserId() != userInfo.getUser().getUserId()) {
            // Clearing first drops the other user's record and expiry before the new one is
            // written.
            clearUserInfo();
            saveUserInfo(userInfo, true);
        } else {
            info.setAccess_token(userInfo.getAccess_token());
            info.setExpires_in(userInfo.getExpires_in());
            saveUserInfo(info, true);
        }
        // 获取sessionId
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                fetchSessionId(getUserInfo());
            }
        });
    }

    /**
     * Whenever a record already exists, its refresh token replaces the argument's. With
     * updateExpire the expiry is set 10 minutes before the lifetime ends: expires_in 3600 gives
     * now + (3600 - 600) * 1000, which is 50 minutes ahead.
     */
    public static synchronized void saveUserInfo(TidalUserInfo tidalUserInfo, boolean updateExpire) {
        LpmdUtils.log("LPMSTidal", "saveTidalUserInfo");
        if (tidalUserInfo == null) {
            return;
        }
        TidalUserInfo old = getUserInfo();
        if (old != null) {
            tidalUserInfo.setRefresh_token(old.getRefresh_token());
        }
        if (updateExpire) {
            PrefStore.putLong("tidal_token_expires", System.currentTimeMillis() + (tidalUserInfo.getExpires_in() - (long) 10 * 60) * 1000); // 过期时间，判断access_token是否有效
        }
        PrefStore.putObject("tidal_user_info", tidalUserInfo);
    }


    /**
     * Merges only the session id into the stored record, so newer fields written meanwhile, such
     * as a token, survive. With no stored record the whole argument is saved. An empty id, or a
     * stored record for another user, changes nothing, and the expiry is never touched.
     */
    private static synchronized void saveSessionId(TidalUserInfo tidalUserInfo) {
        TidalUserInfo current = getUserInfo();
        if (current == null) {
            saveUserInfo(tidalUserInfo, false);
            return;
        }
        if (TextUtils.isEmpty(tidalUserInfo.getSessionId()) || (current.getUser() != null && tidalUserInfo.getUser() != null
                && current.getUser().getUserId() != tidalUserInfo.getUser().getUserId())) {
            return;
        }
        current.setSessionId(tidalUserInfo.getSessionId());
        saveUserInfo(current, false);
    }

    /**
     * Stores the value under the current user's id; without a stored user it does nothing.
     */
    public static synchronized void setStoredValue(int state) {
        String id = getUserIdKey();
        if (TextUtils.isEmpty(id)) {
            return;
        }
        PrefStore.putInt(id, state);
    }

    /**
     * The user id as text, or an empty string when no record or user is stored; used directly as a
     * PrefStore key.
     */
    private static String getUserIdKey() {
        TidalUserInfo info = getUserInfo();
        return info != null && info.getUser() != null ? String.valueOf(info.getUser().getUserId()) : "";
    }

    /**
     * Returns -1 when there is no user to key by, otherwise whatever PrefStore holds under that
     * id.
     */
    public static int getStoredValue() {
        String id = getUserIdKey();
        if (TextUtils.isEmpty(id)) {
            return -1;
        }
        return PrefStore.getInt(id);
    }

    /**
     * Parses the stored JSON on each call; changes to the returned object persist only through
     * saveUserInfo.
     */
    public static TidalUserInfo getUserInfo() {
        return JsonUtils.fromJson(PrefStore.getString("tidal_user_info"), TidalUserInfo.class);
    }

    /**
     * Removes only the record and its expiry; per-user values stored under the user id remain.
     */
    public static void clearUserInfo() {
        PrefStore.remove("tidal_token_expires");
        PrefStore.remove("tidal_user_info");
    }


    /**
     * Epoch milliseconds, written by saveUserInfo only when updateExpire is true.
     */
    private static long getTokenExpiry() {
        return PrefStore.getLong("tidal_token_expires");
    }
}
