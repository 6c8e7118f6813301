package com.galsaza.action.tuneIn;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.tuneIn.utils.TuneInNotifier;
import com.zentalia.tuneIn.utils.TuneInUtils;
import com.galsaza.action.prime.PrimeRequestAction;
import com.galsaza.action.tuneIn.bean.DeviceTokenInfo;
import com.galsaza.action.tuneIn.bean.TuneInDlgMsgInfo;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.dialogs.DialogHelper;
import com.galsaza.view.pagesmsccontent.tunein.TuneInMenuFragment;

import org.json.JSONObject;

/**
 * Bridges the app and the TuneIn screens: keeps each speaker's TuneIn account (through
 * TuneInUtils), logs it out on the speaker, and tells the TuneIn screens what to show through
 * TuneInNotifier ("TuneIn_..." messages).
 */
public class TuneInDialogHelper {

    public static void init(FragmentActivity activity) {
        TuneInNotifier.getInstance().post("TuneIn_Init");
    }

    /**
     * Opens the TuneIn main page for the speaker in the source frame; from says why ("other",
     * "login"). The speaker's answer that leads here comes off the main thread.
     */
    public static void openMain(final FragmentActivity activity, boolean animate, String uuid, String from) {
        TuneInUtils.setDeviceUuid(activity, uuid);
        new Handler(Looper.getMainLooper()).post(() ->
                FragmentHelper.replaceFragment(activity, R.id.vfrag, new TuneInMenuFragment(), false));
    }

    /** Nothing needs loading before the login page: then runs at once. */
    public static void prepareLogin(FragmentActivity activity, boolean showLoading, Runnable then) {
        if (then != null)
            then.run();
    }

    public static void setLoading(FragmentActivity activity, boolean show) {
        WAApplication.instance.showLoading(activity, show, null);
    }

    public static void saveToken(Context context, String uuid, String token, String refreshToken, int expiresIn) {
        saveAccountTokens(context, uuid, token, refreshToken, expiresIn);
    }

    /** Stores the speaker's TuneIn login (as JSON) under its uuid. */
    public static void saveAccountTokens(Context context, String uuid, String token, String refreshToken, int expiresIn) {
        try {
            JSONObject account = new JSONObject();
            account.put("token", token);
            account.put("refresh_token", refreshToken);
            account.put("expires_in", expiresIn);
            TuneInUtils.setAccount(context, uuid, account.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateToken(FragmentActivity activity, DeviceItem device, DeviceTokenInfo token) {
        if (device == null || token == null)
            return;
        saveAccountTokens(activity, device.uuid, token.getToken(), token.getRefresh_token(), token.getExpires_in());
        TuneInNotifier.getInstance().post("TuneIn_Account_Changed");
    }

    /** Re-reads the account the speaker holds; notify also tells the TuneIn screens. */
    public static void updateAccount(final FragmentActivity activity, final boolean notify, final String uuid, final String from) {
        DeviceItem device = WAApplication.instance.currentDevice;
        TuneInActionHelper.getUserInfo(device, "newTuneIn", new TuneInActionHelper.TuneInCallback() {
            @Override
            public void logined(Object message) {
                if (message instanceof com.zentalia.amazonmusic_library.bean.DeviceTokenBean) {
                    com.zentalia.amazonmusic_library.bean.DeviceTokenBean t = (com.zentalia.amazonmusic_library.bean.DeviceTokenBean) message;
                    saveAccountTokens(activity, uuid, t.getToken(), t.getRefresh_token(), t.getExpires_in());
                }
                done();
            }

            @Override
            public void noLogin() {
                TuneInUtils.setAccount(activity, uuid, null);
                done();
            }

            @Override
            public void onFailed(int resid, Exception exception) {
            }

            private void done() {
                if (notify)
                    TuneInNotifier.getInstance().post("TuneIn_Account_Changed:" + from);
            }
        });
    }

    /** Logs the speaker out of TuneIn, forgets the account, then runs done (may be null). */
    public static void logoutAccount(final FragmentActivity activity, boolean notify, final Runnable done) {
        PrimeRequestAction.getUserLogout("newTuneIn", new PrimeRequestAction.IPrimeLogoutCallback() {
            @Override
            public void onSuccess() {
                TuneInUtils.reset(activity);
                TuneInNotifier.getInstance().post("TuneIn_Account_Logout");
                if (done != null)
                    done.run();
            }

            @Override
            public void onFailure(Exception error) {
                WAApplication.instance.showToast(activity, true, error.getMessage());
            }
        });
    }

    public static void showStation(String type, int id, Runnable done) {
        TuneInNotifier.getInstance().post("TuneIn_Show_Station:" + type + ":" + id);
        if (done != null)
            done.run();
    }

    public static void setMiniPlayerVisible(FragmentActivity activity, boolean visible) {
        TuneInNotifier.getInstance().post("TuneIn_Mini_Player:" + visible);
    }

    public static void showConfirm(FragmentActivity activity, TuneInDlgMsgInfo info, View.OnClickListener listener) {
        if (activity == null || info == null)
            return;
        DialogHelper.showConfirm(activity, info.getTitle(), info.getMsg(), info.getOption(), listener);
    }
}
