/*
 * Talks to a speaker's Alexa in two ways: through the DeviceController's GetUserInfo call, whose
 * Result text is reduced to a login status, and through plain HTTP GETs to the speaker's
 * httpapi.asp, built by url and sent by send. The calls fit together as a chain: getAlexaProfile
 * yields the client_id, client_secert and url fields that the second fetchUserInfo needs to trade
 * a sign-in code, and the tokens that exchange returns are what setAccessToken hands to the
 * speaker. Every answer arrives asynchronously on a callback. The class holds only constants, so
 * no state is shared between calls.
 */
package com.galsaza.action.alexa;

import android.text.TextUtils;

import com.galsaza.http.HttpClient2;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.zentalia.amazonmusic_library.utils.ApiConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The speaker's Alexa: sign-in state (UPnP GetUserInfo "ALEXA"), the device profile for Login with
 * Amazon, the trade of the sign-in code for tokens (ApiConfig.TOKEN_URL), and the speaker's
 * httpapi commands for tokens, sign-out, language and request sound.
 */
public class AlexaManager {
    /** The speaker's Alexa commands (httpapi.asp?command=...). */
    static final String CMD_PROFILE = "getAlexaProfile";
    /**
     * Commands ending in a colon take their argument appended right after it, e.g.
     * setAlexaToken:<access>:<refresh> or setAlexaLanguage:en-US.
     */
    static final String CMD_TOKEN = "setAlexaToken:";
    static final String CMD_LOGOUT = "alexaLogout";
    static final String CMD_GET_LANGUAGE = "getAlexaLanguage";
    static final String CMD_SET_LANGUAGE = "setAlexaLanguage:";
    static final String CMD_PROMPT = "setAlexaPrompt:";
    static final String CMD_ASR = "getAlexaAsrStatus";

    /** The speaker action failed, and its answer was not understood. */
    public static final int ERROR_ACTION = -1001;
    /**
     * Used when the GetUserInfo map has no Result entry or its JSON cannot be parsed; ERROR_ACTION
     * is used when the call itself failed.
     */
    public static final int ERROR_ANSWER = -1002;

    /** Callers override the hooks they need: onLoginStatus for the state, onSuccess for tokens. */
    public abstract static class AlexaCallback {
        /**
         * The hooks are empty by default, so a caller that overrides none of them silently drops
         * that outcome.
         */
        public void onSuccess(AlexaAuthInfo info) {
        }

        public void onLoginStatus(AlexaAuthInfo info) {
        }

        public void onError(int code, Exception e) {
        }
    }

    /** Whether the speaker's service (e.g. "ALEXA") is signed in; the answer goes to onLoginStatus. */
    public static void fetchUserInfo(DeviceController controller, String service, final AlexaCallback callback) {
        // The reply's "Result" entry carries the status text, and loginStatus normalises it. Only
        // info.status is filled; the token fields stay unset.
        controller.getUserInfo(service, "", new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                Object value = result == null ? null : result.get("Result");
                if (value == null) {
                    callback.onError(ERROR_ANSWER, new Exception("no Result"));
                    return;
                }
                AlexaAuthInfo info = new AlexaAuthInfo();
                try {
                    info.status = loginStatus(value.toString());
                } catch (JSONException e) {
                    callback.onError(ERROR_ANSWER, e);
                    return;
                }
                callback.onLoginStatus(info);
            }

            @Override
            public void onFailure(Throwable t) {
                // A Throwable that is not an Exception is wrapped so that onError always receives
                // an Exception.
                callback.onError(ERROR_ACTION, t instanceof Exception ? (Exception) t : new Exception(t));
            }
        });
    }

    /** "login" / "not login" from the GetUserInfo result (JSON with msg, or plain text). */
    static String loginStatus(String result) throws JSONException {
        // Traced: {"msg":" login "} gives "login", "LOGIN" gives "login", "Auto_Define" also gives
        // "login", and "not login" is returned unchanged. JSON without msg gives "".
        String msg = result.trim();
        // JSON is parsed only when the text starts with a brace, and malformed JSON throws
        // JSONException to the caller. Any other text is taken as the msg itself.
        if (msg.startsWith("{"))
            msg = new JSONObject(msg).optString("msg", "").trim();
        if (msg.equalsIgnoreCase("login") || msg.equals("Auto_Define"))
            return "login";
        return msg;
    }

    /**
     * Trades the sign-in code for tokens with the device profile's client; onSuccess gets the
     * tokens, onError the HTTP status (0 when the request did not get through).
     */
    public static void fetchUserInfo(AlexaProfileInfo profile, String code, final AlexaCallback callback) {
        // The token request is sent as form fields, built as name/value HttpClient2.Header pairs
        // and passed as the last argument of postParamsAsync.
        List<HttpClient2.Header> form = new ArrayList<>();
        form.add(new HttpClient2.Header("grant_type", "authorization_code"));
        form.add(new HttpClient2.Header("code", code));
        form.add(new HttpClient2.Header("client_id", profile.client_id));
        form.add(new HttpClient2.Header("client_secret", profile.client_secert));
        try {
            form.add(new HttpClient2.Header("redirect_uri", URLDecoder.decode(profile.url, "UTF-8")));
        } catch (Exception e) {
            form.add(new HttpClient2.Header("redirect_uri", profile.url));
        }
        HttpClient2.postParamsAsync(ApiConfig.TOKEN_URL, new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem resp = (OkHttpResponseItem) data;
                if (resp == null) {
                    callback.onError(0, new Exception("no response"));
                    return;
                }
                try {
                    JSONObject json = new JSONObject(resp.body);
                    // Success needs both status 200 and an access_token field. refresh_token is
                    // optional and becomes "" when absent.
                    if (resp.code == 200 && json.has("access_token")) {
                        AlexaAuthInfo info = new AlexaAuthInfo();
                        info.accessToken = json.getString("access_token");
                        info.refreshToken = json.optString("refresh_token", "");
                        callback.onSuccess(info);
                        return;
                    }
                    // The error text is chosen in order: error_description, then error, then the
                    // raw body.
                    callback.onError(resp.code, new Exception(json.optString("error_description", json.optString("error", resp.body))));
                } catch (Exception e) {
                    // A body that is not JSON ends here, still reported with the HTTP status code.
                    callback.onError(resp.code, e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onError(0, e);
            }
        }, null, form);
    }

    /** The device profile; success gets an AlexaProfileInfo. */
    public static void getAlexaProfile(DeviceItem device, final EmptyCallback callback) {
        // The status code is not checked: the body alone decides. Any JSON or cast failure goes to
        // onFailure.
        HttpClient2.getAsync(url(device.IP, CMD_PROFILE), new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject json = new JSONObject(((OkHttpResponseItem) data).body);
                    AlexaProfileInfo info = new AlexaProfileInfo();
                    info.name = json.optString("name", "");
                    info.dsn = json.optString("dsn", "");
                    // url is assigned only when present and non-empty, so otherwise the
                    // AlexaProfileInfo keeps its own default.
                    if (!TextUtils.isEmpty(json.optString("url", "")))
                        info.url = json.getString("url");
                    info.client_id = json.optString("client_id", "");
                    info.client_secert = json.optString("client_secret", "");
                    callback.onSuccess(info);
                } catch (Exception e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }

    public static void setAccessToken(DeviceItem device, String accessToken, String refreshToken, EmptyCallback callback) {
        // Both tokens are URL-encoded so that colons or other reserved characters in them cannot
        // break the colon-separated command. A null token is sent as an empty part.
        send(device.IP, CMD_TOKEN + encode(accessToken) + ":" + encode(refreshToken), callback, true);
    }

    public static void logOut(DeviceItem device, EmptyCallback callback) {
        send(device.IP, CMD_LOGOUT, callback, true);
    }

    /** Success gets the answer (body "en-US", "en-GB", "de-DE" or "unknown command"). */
    public static void getLanguage(String ip, EmptyCallback callback) {
        // With expectOk false, any answer, including "unknown command", is passed to onSuccess as
        // the raw response.
        send(ip, CMD_GET_LANGUAGE, callback, false);
    }

    public static void setLanguage(String ip, String language, EmptyCallback callback) {
        send(ip, CMD_SET_LANGUAGE + language, callback, true);
    }

    /** Request sound off (0) or on (1). */
    public static void setTalkPrompt(String ip, int state, EmptyCallback callback) {
        send(ip, CMD_PROMPT + state, callback, true);
    }

    /** Success gets the answer, body JSON {"hands_free":0|1,"have_prompt":0|1}. */
    public static void getAsrStatus(String ip, EmptyCallback callback) {
        send(ip, CMD_ASR, callback, false);
    }

    static String url(String ip, String command) {
        return "http://" + ip + "/httpapi.asp?command=" + command;
    }

    private static String encode(String s) {
        try {
            // If encoding throws, the part becomes "" rather than failing the command.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** With expectOk only the answer "OK" is a success. */
    private static void send(String ip, String command, final EmptyCallback callback, final boolean expectOk) {
        HttpClient2.getAsync(url(ip, command), new EmptyCallback() {
            @Override
            public void onSuccess(Object data) {
                OkHttpResponseItem resp = (OkHttpResponseItem) data;
                // The body is trimmed and compared ignoring case, so "ok\n" counts as success. On
                // failure the message is the body the speaker returned.
                if (expectOk && (resp == null || !"OK".equalsIgnoreCase(resp.body.trim())))
                    callback.onFailure(new Exception(resp == null ? "no response" : resp.body));
                else
                    callback.onSuccess(resp);
            }

            @Override
            public void onFailure(Exception e) {
                callback.onFailure(e);
            }
        });
    }
}
