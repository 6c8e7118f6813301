package com.zentalia.tuneIn.client.callback;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.tuneIn.bean.upload.TuneInAlarmUpload;
import com.zentalia.tuneIn.bean.upload.TuneInPresetUpload;

/**
 * What the TuneIn module asks of the app it runs in: playing on the speaker, the speaker's
 * account token, account notices, presets and alarms. The app registers one through TuneInUtils.init.
 */
public interface TuneInListener {
    void playStation(FragmentActivity activity, String url, String name);

    void onOptionSelected(FragmentActivity activity, int type);

    void showLogoutDialog(FragmentActivity activity, int type);

    void showLogin(FragmentActivity activity, int type);

    void onExit(FragmentActivity activity);

    void goBack(FragmentActivity activity);

    void requestDeviceToken(FragmentActivity activity, TokenCallback callback);

    void onAccountChanged(FragmentActivity activity);

    void onAccountLogout(FragmentActivity activity);

    void togglePlayPause();

    void showStation(String type, int id);

    void setVisible(boolean visible);

    void skipAccountChangedNotice();

    void skipLogoutNotice();

    void setMiniPlayerVisible(FragmentActivity activity, boolean visible);

    void addPreset(FragmentActivity activity, View parent, TuneInPresetUpload item);

    void setAlarm(FragmentActivity activity, TuneInAlarmUpload alarmItem);
}
