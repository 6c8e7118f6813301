/*
 * Runs Deezer account actions on the speaker that WAApplication marks current, through that
 * speaker's DeviceController from ServiceManager. Each action takes the reply's "Result" text and
 * turns it into a DeezerUserInfoItem or DeezerLoginUserInfoItem with Gson, falling back to an
 * empty item whose msg is the raw text. login chains setAccountInfo and then getUserInfo. logout
 * resets the account kept by DeezerAccountManager when the speaker answers ok. When controller()
 * gives null, each action fails at once with "no device".
 */
package com.galsaza.action.deezer;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Deezer account on the current speaker: the speaker logs in, keeps the session and reports it
 * (JSON in the actions' "Result"; msg "Auto_Define" when logged in).
 */
public class DeezerUserManager {
    private static DeezerUserManager instance;

    public interface DeezerUserCallback {
        void onSuccess(DeezerUserInfoItem item);

        void onFailure(Throwable error);
    }

    public static synchronized DeezerUserManager getInstance() {
        if (instance == null) {
            instance = new DeezerUserManager();
        }
        return instance;
    }

    /**
     * A null current device gives null. Otherwise the controller lookup result is used as it is.
     */
    private static DeviceController controller() {
        DeviceItem device = WAApplication.instance.currentDevice;
        return device == null ? null : ServiceManager.getInstance().getController(device.uuid);
    }

    /**
     * A missing map or Result gives "". Gson turns "" into null, so parse then yields an item
     * whose msg is empty.
     */
    private static String result(Map map) {
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /** User info from the speaker's JSON; a text that is not JSON becomes the msg. */
    public static DeezerUserInfoItem parseLoginResult(String text) {
        return parse(text, DeezerUserInfoItem.class);
    }

    /**
     * Gson errors are printed and swallowed. For example, the plain text ok cannot be read as an
     * object, so it becomes an item with msg "ok". The fallback needs an accessible no-argument
     * constructor, or else IllegalStateException is thrown.
     */
    private static <T extends DeezerUserInfoItem> T parse(String text, Class<T> type) {
        T item = null;
        try {
            item = new Gson().fromJson(text, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item == null) {
            try {
                item = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            item.msg = text == null ? "" : text;
        }
        return item;
    }

    /**
     * password is already encrypted by the login page. The answer is a DeezerLoginUserInfoItem:
     * error and message when refused, else the account the speaker then reports (with list_url).
     */
    public void login(final String source, String userName, String password, String extra, final DeezerUserCallback callback) {
        final DeviceController controller = controller();
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        controller.setAccountInfo(userName, password, source, extra, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                final DeezerLoginUserInfoItem login = parse(result(map), DeezerLoginUserInfoItem.class);
                // A refusal is reported through onSuccess, not onFailure, with error and message
                // filled, so callers must check error.
                if (login.error != null && login.error.length() > 0) {
                    callback.onSuccess(login);
                    return;
                }
                // The same source is queried again, so the answer carries the account the speaker
                // now reports.
                controller.getUserInfo(source, "", new ServiceCallback() {
                    @Override
                    public void onSuccess(Map info) {
                        callback.onSuccess(parse(result(info), DeezerLoginUserInfoItem.class));
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // If the follow-up query fails, the login answer itself is passed on as
                        // the success.
                        callback.onSuccess(login);
                    }
                });
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public void fetchUserInfo(String source, final DeezerUserCallback callback) {
        DeviceController controller = controller();
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        controller.getUserInfo(source, "", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                callback.onSuccess(parseLoginResult(result(map)));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** The speaker forgets the account (msg "ok"); the kept one is cleared. */
    public void logout(String source, final DeezerUserCallback callback) {
        DeviceController controller = controller();
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        controller.logout(source, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                DeezerUserInfoItem item = parseLoginResult(result(map));
                // Only the exact lower-case "ok" clears the kept account, whether it arrives as
                // JSON {"msg":"ok"} or as plain text. Other answers are passed on without clearing
                // it.
                if ("ok".equals(item.msg)) {
                    DeezerAccountManager.getInstance().setUserInfo(new DeezerUserInfoItem());
                }
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
