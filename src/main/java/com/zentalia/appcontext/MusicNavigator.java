/*
 * Callback interface through which library code hands off navigation, playlist playback and
 * adding, account screens, and authentication. AppContext.init stores the implementation in
 * AppContext.navigator. Navigation methods take the calling Fragment or Activity as their origin.
 * requestTokenAsync and openFragmentForResult report back through listeners rather than return
 * values, and isLoggedIn is the only method that returns a result directly.
 */
package com.zentalia.appcontext;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.zentalia.callback.AccountListener;
import com.zentalia.callback.FragmentListener;
import com.zentalia.callback.ResultListener;
import com.zentalia.lpmdpkit.bean.LPAccount;
import com.zentalia.lpmdpkit.bean.LPPlayMusicList;

public interface MusicNavigator {
    void openPlaylistActivity(Activity activity, LPPlayMusicList playlistItem);

    void openFragment(Fragment fragment);
    void openAccountFragment(Fragment fragment, LPAccount account);
    void openAccountFragmentWithListener(Fragment fragment, LPAccount account, AccountListener listener);
    void openPlaylistFragment(Fragment fragment, LPPlayMusicList playlistItem);

    void addToPlaylist(Fragment fragment, LPPlayMusicList playlistItem);

    void playPlaylist(Fragment fragment, LPPlayMusicList playlistItem);

    void openFragmentForResult(Fragment fragment, String filterType, FragmentListener listener);

    void setAuthInfo(String accessToken, String uid);
    void requestTokenAsync(String tokenUrl, ResultListener listener);
    boolean isLoggedIn();
}
