/*
 * Tidal entry page with a title bar and a content area. When the static needReload flag is set,
 * the next resume hides the content and asks TidalService for the current user info. The msg text
 * of the reply routes to the home page (after saving the user), to the login page, or back to this
 * page's content; an error shows the empty view. Every resume, and the back button, post a request
 * for the host activity to show its indicator and mini header.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.action.tidal.TidalService;
import com.galsaza.action.tidal.TidalSessionManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

public class TidalInitFragment extends MusicContentBaseFragment {

    /**
     * Titlebar
     */
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * This layout is hidden while the login check runs and shown again on each path except the
     * home page.
     */
    private RelativeLayout contentLayout = null;

    private Resources resources = null;

    private Handler uiHandler = new Handler();
    /**
     * needReload is static, so the next onResume of any instance handles it. That resume clears
     * it, so one set starts exactly one check.
     */
    public static boolean needReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls return the same view without
        // running initView or bindListeners again.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_tidal_init, null);
            initView();
            bindListeners();

            onViewsReady();
        }

        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (needReload) {
            // The content stays hidden while the check runs. Every path except the home page shows
            // it again.
            contentLayout.setVisibility(View.GONE);
            checkLoginStatus();
            // The flag is cleared after the check starts, not after it ends. A resume during the
            // check shows the content instead of starting a second check.
            needReload = false;
        } else {
            contentLayout.setVisibility(View.VISIBLE);
        }
        // This runs on every resume, whatever route the check later takes.
        updatePagerState(true);
    }

    /**
     * The host must be a MusicContentPagersActivity, or the cast throws. The work is posted, so it
     * runs after the current lifecycle call returns. It is skipped if the fragment is detached by
     * then.
     */
    private void updatePagerState(final boolean visible) {

        if (uiHandler == null)
            return;
        uiHandler.post(new Runnable() {

            @Override
            public void run() {
                if (getActivity() != null) {
                    ((MusicContentPagersActivity) getActivity()).setIndicatorVisible(visible);
                    ((MusicContentPagersActivity) getActivity()).setMiniHeaderVisible(visible);
                }
            }
        });
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        contentLayout = (RelativeLayout) contentView.findViewById(R.id.vcontentview);
        backButton = (Button) contentView.findViewById(R.id.vback);
        titleView = (TextView) contentView.findViewById(R.id.vtitle);
        moreButton = (Button) contentView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        titleView.setText(resources.getString(R.string.Tidal).toUpperCase());

    }

    /**
     * A loading overlay is shown with a fallback hide after 20000 ms. onResult hides the overlay
     * before posting the routing. onError hides it inside its posted runnable.
     */
    private void checkLoginStatus() {
        String strMsg = resources.getString(R.string.Please_wait);
        WAApplication.instance.showLoading(getActivity(), true, strMsg);
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);

        TidalService.getInstance().fetchUserInfo("Tidal", new TidalService.UserInfoCallback() {

            @Override
            public void onResult(final TiDalGetUserInfoItem userInfo) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (uiHandler == null)
                    return;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The msg text picks the route. "Auto_Define" saves the user and opens the
                        // home page with it. "not login" opens the login page with a pending
                        // refresh. "action timeout" or any other text shows the content again.
                        if (userInfo.msg.equals("Auto_Define")) {
                            // The user is saved in the session manager, where refreshMyMusicCache
                            // later reads it through getUserInfo.
                            TidalSessionManager.getInstance().saveUserInfo(userInfo);

                            if (userInfo == null) {
                                return;
                            }

                            updatePagerState(true);
                            TidalHomeFragment homeFragment = new TidalHomeFragment();
                            // The user info is set before the fragment is added, so its initView
                            // builds the account entry.
                            homeFragment.setUserInfo(userInfo);
                            FragmentHelper.addFragment(getActivity(), R.id.vfrag, homeFragment, true);
                        } else if (userInfo.msg.equals("not login")) {
                            contentLayout.setVisibility(View.VISIBLE);
                            TidalLoginFragment fragment = new TidalLoginFragment();
                            fragment.setPendingRefresh(true);
                            FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);

                        } else if (userInfo.msg.equals("action timeout")) {
                            contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                if (uiHandler == null)
                    return;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // On error the content is shown with the empty view, whose text comes from
                        // the base class.
                        contentLayout.setVisibility(View.VISIBLE);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        setEmptyVisible(true);
                    }
                });
            }
        });
    }

    @Override
    public void bindListeners() {
        // This opens the same pending-refresh login page as the "not login" route, without
        // checking the login status.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TidalLoginFragment fragment = new TidalLoginFragment();
                fragment.setPendingRefresh(true);
                FragmentHelper.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updatePagerState(true);
                goBack();
            }
        });
    }

    @Override
    public void onViewsReady() {
        super.onViewsReady();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only runnables queued at this moment are removed, such as the overlay hide and any
        // routing still pending.
        uiHandler.removeCallbacksAndMessages(null);
    }
}
