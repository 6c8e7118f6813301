/*
 * Declares fourteen callbacks and no state or behaviour of its own. Ten take the FragmentActivity
 * they should act on. setExplicit takes a plain Context, hideMiniBar takes only a flag, and two
 * take no arguments. Which screen or action each one produces is left entirely to the implementing
 * class.
 */
package com.zentalia.amazonmusic_library.utils;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;

public interface OnPrimeMusicListener {
    void GotoBuy(FragmentActivity fragmentActivity, String params);

    void hideLoading(FragmentActivity fragmentActivity);

    void hideMiniBar(boolean isShowBar);

    void showLoading(FragmentActivity fragmentActivity);

    void showErrorReports(FragmentActivity fragmentActivity, String params);

    /**
     * The argument values are handed over unchanged, so their meaning is set by the caller and the
     * implementer together.
     */
    void gotoPlay(FragmentActivity fragmentActivity, NodeInfo info, boolean isCurrent, int pos, int callerID, String source, int loadType, String amazonCode);

    void gotoDeviceLogin(FragmentActivity fragmentActivity, int frameID, String source, String deviceUuid);

    void gotoLogout(FragmentActivity fragmentActivity, int frameID);

    void indexBack(FragmentActivity mContext);

    void setExplicit(Context cxt, int explicit);

    void showCloseExplicit(FragmentActivity mContext, NodeItemAdapter adapter);

    /**
     * The int code and the listener are passed along with the dialog texts, so an implementation
     * can tell which request the listener is answering.
     */
    void showDialog(FragmentActivity mContext, String title, String message, String positiveButton, String negativeButton, int code, OnGetCheckListener checkListener);

    void amazonMusicRegistration();

    void amazonMusicSubscription();

}
