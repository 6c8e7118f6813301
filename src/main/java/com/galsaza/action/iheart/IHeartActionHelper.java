/*
 * Wraps a speaker's DeviceController account calls and turns the "Result" entry of each answer map
 * into a model object. Each public method looks up the controller by the device's uuid and reports
 * "no device" through its callback when there is none. Otherwise it forwards the controller's
 * answer through parse. parse builds an empty instance when the text is not JSON of the asked
 * type, so plain messages still arrive as items. logout also drops the speaker's user info from
 * IHeartAccountStore before answering.
 */
package com.galsaza.action.iheart;

import com.google.gson.Gson;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHeartRadioAccount;
import com.galsaza.model.newiheartradio.IHeartRadioCredentials;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;

import java.util.Map;

/**
 * The iHeartRadio account held by a speaker: sign-in (Login), GetUserInfo and Logout, answered
 * under "Result" as JSON (or a plain message such as "not login").
 */
public class IHeartActionHelper {
    private static final IHeartActionHelper INSTANCE = new IHeartActionHelper();

    public interface LoginCallback {
        void onSuccess(IHeartRadioAccount account);

        void onFailure(Throwable error);
    }

    public interface UserInfoCallback {
        void onSuccess(NIHeartRadioGetUserInfoItem item);

        void onFailure(Throwable error);
    }

    public static IHeartActionHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Null for a null device, or when ServiceManager holds no controller for its uuid; every
     * public method treats both as "no device".
     */
    private static DeviceController controller(DeviceItem device) {
        return device == null ? null : ServiceManager.getInstance().getController(device.uuid);
    }

    /**
     * A null map or a missing "Result" gives "", which parse turns into an empty instance.
     */
    private static String result(Map map) {
        Object result = map == null ? null : map.get("Result");
        return result == null ? "" : result.toString();
    }

    /** JSON of the given type, or an item whose message is the plain text. */
    static <T> T parse(String text, Class<T> type) {
        T item = null;
        try {
            // Text that is not JSON of the type, such as a plain message, makes Gson throw; the
            // error is printed and item stays null, so the fallback below runs.
            item = new Gson().fromJson(text, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item == null) {
            try {
                // The type needs a no-argument constructor reachable by reflection; otherwise the
                // failure is rethrown unchecked to whoever called parse.
                item = type.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Only user-info items keep the plain text; for other types, such as credentials, the
            // text is dropped.
            if (item instanceof NIHeartRadioGetUserInfoItem)
                ((NIHeartRadioGetUserInfoItem) item).msg = text == null ? "" : text.trim();
        }
        return item;
    }

    /** password is already encoded by the page; the answer carries the account's token. */
    public void login(DeviceItem device, String source, String email, String password, String extra, final LoginCallback callback) {
        DeviceController controller = controller(device);
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        // The controller takes email, password, source, extra, an order that differs from this
        // method's own parameters.
        controller.setAccountInfo(email, password, source, extra, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                callback.onSuccess(parse(result(map), IHeartRadioCredentials.class));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    public void getUserInfo(DeviceItem device, String source, final UserInfoCallback callback) {
        DeviceController controller = controller(device);
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        controller.getUserInfo(source, "", new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                callback.onSuccess(parse(result(map), NIHeartRadioGetUserInfoItem.class));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }

    /** The speaker forgets the account; so does this app. */
    public void logout(final DeviceItem device, String source, final LoginCallback callback) {
        DeviceController controller = controller(device);
        if (controller == null) {
            callback.onFailure(new Exception("no device"));
            return;
        }
        controller.logout(source, new ServiceCallback() {
            @Override
            public void onSuccess(Map map) {
                // Runs before the callback, so a callback that reads IHeartAccountStore already
                // sees no user info; the store's saved credentials are left untouched.
                IHeartAccountStore.getInstance().saveUserInfo(null, device.uuid);
                callback.onSuccess(parse(result(map), NIHeartRadioGetUserInfoItem.class));
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(error);
            }
        });
    }
}
