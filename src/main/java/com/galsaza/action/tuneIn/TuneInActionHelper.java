package com.galsaza.action.tuneIn;

import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DeviceController;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.callback.ServiceCallback;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;

import java.util.Map;

/**
 * The TuneIn account held by a speaker, read with the speaker's GetUserInfo action: the answer is
 * the account's token JSON when it is logged in.
 */
public class TuneInActionHelper {
    public interface TuneInCallback {
        /** message is the parsed DeviceTokenBean. */
        void logined(Object message);

        void noLogin();

        void onFailed(int resid, Exception exception);
    }

    public static void getUserInfo(DeviceItem device, String source, final TuneInCallback callback) {
        PrimeRequestAction.getUserInfo(device, source, new PrimeRequestAction.IPrimeLoginCallback() {
            @Override
            public void logined(Object obj) {
                if (callback != null)
                    callback.logined(obj);
            }

            @Override
            public void noLogin() {
                if (callback != null)
                    callback.noLogin();
            }

            @Override
            public void onFailed(int errorCode, Exception error) {
                if (callback != null)
                    callback.onFailed(errorCode, error);
            }
        });
    }

    /**
     * Hands the speaker's "newTuneIn" token JSON to the callback as the body of an
     * OkHttpResponseItem; a speaker without a controller, or a failed action, is a failure.
     */
    public static void fetchDeviceToken(DeviceItem device, final EmptyCallback callback) {
        DeviceController controller = device == null ? null : ServiceManager.getInstance().getController(device.uuid);
        if (controller == null) {
            callback.onFailure(new Exception("dlna service is null"));
            return;
        }
        controller.getUserInfo("newTuneIn", "", new ServiceCallback() {
            @Override
            public void onSuccess(Map result) {
                Object data = result == null ? null : result.get("Result");
                if (data == null || !data.toString().contains("token")) {
                    callback.onFailure(new Exception("no TuneIn token"));
                    return;
                }
                OkHttpResponseItem item = new OkHttpResponseItem();
                item.body = data.toString();
                callback.onSuccess(item);
            }

            @Override
            public void onFailure(Throwable error) {
                callback.onFailure(new Exception(error));
            }
        });
    }
}
