/*
 * Base fragment for the Tidal pages. On each resume it sets image-loader scroll listeners and
 * pull-to-refresh modes on whichever list, grid or scroll views a subclass has assigned. It also
 * observes login-status messages and, on the UI thread, shows one shared logged-out notice whose
 * confirm button swaps the page for the login page. The static flags tidalLoggedIn and
 * loginDialogVisible are shared by every instance and subclass and decide whether the notice may
 * appear. The static dialog and its weak owner keep at most one notice per activity.
 */
package com.galsaza.view.pagesmsccontent.tidal;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.GridView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.model.tidal.obervable.LoginStatusMessage;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentBaseFragment;

import java.lang.ref.WeakReference;
import java.util.Observable;

public class TidalBaseFragment extends MusicContentBaseFragment {

    /**
     * Subclasses assign these views before onResume. setupScrollViews skips any view that is still
     * null.
     */
    protected GridView contentGridView;
    protected ListView contentListView;

    protected PTRListView ptrListView;
    protected PTRScrollView ptrScrollView;
    protected PTRGridView ptrGridView;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. update posts its
     * dialog work here instead of running it on the notifier's thread.
     */
    private Handler uiHandler = new Handler();

    /**
     * While this is true, showLoginDialog returns at once. TidalHomeFragment's logout result sets
     * it true. Its logout error, setUserInfo and the notice's confirm action set it false.
     */
    public static boolean tidalLoggedIn = false;
    /**
     * Set just before show, or when an existing notice is found showing. It is cleared by the
     * confirm action and by TidalHomeFragment's logout callbacks.
     */
    public static boolean loginDialogVisible = false;

    @Override
    public void onResume() {
        super.onResume();

        setupScrollViews();
    }

    private void setupScrollViews() {
        if (contentGridView != null) {
            contentGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
        }

        if (contentListView != null) {
            contentListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
        }

        if (ptrGridView != null) {
            ptrGridView.getLoadingLayoutProxy(false, true)
                    .setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            ptrGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll(),
                    pauseOnFling()));
            ptrGridView.setMode(PullToRefreshBase.Mode.BOTH);
            ptrGridView.setJustScrolling(true);
        }

        if (ptrListView != null) {
            ptrListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll(), pauseOnFling()));
            ptrListView.setMode(PullToRefreshBase.Mode.BOTH);
            ptrListView.setJustScrolling(true);
            ptrListView.getLoadingLayoutProxy(false, true)
                    .setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            ptrListView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);
        }

        if (ptrScrollView != null) {
            ptrScrollView.setMode(com.pulltorefresh.library.view.PullToRefreshBase.Mode.BOTH);
            ptrScrollView.setJustScrolling(true);
        }
    }

    /**
     * Both values go to Universal Image Loader's PauseOnScrollListener. With false, loading
     * continues while the view scrolls or flings. A subclass returns true to pause loading.
     */
    protected boolean pauseOnScroll() {
        return false;
    }

    protected boolean pauseOnFling() {
        return false;
    }

    /**
     * A weak reference records the activity the dialog was built with, without keeping that
     * activity alive. A mismatch makes showLoginDialog build a new dialog.
     */
    private static LinkOkDialog loginDialog = null;
    private static WeakReference<Activity> loginDialogOwner = null;

    /**
     * The shared dialog is dropped only when it is hidden and belongs to this fragment's activity.
     * A showing dialog stays.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loginDialog != null && !loginDialog.isShowing() && loginDialogOwner != null
                && loginDialogOwner.get() == getActivity()) {
            loginDialog = null;
            loginDialogOwner = null;
        }
    }

    /**
     * Nothing is shown when the notice is already up, when message.loggedIn is true, or when
     * already logged in.
     */
    private void showLoginDialog(LoginStatusMessage message) {
        if (loginDialogVisible)
            return;
        if (message.loggedIn)
            return;
        if (tidalLoggedIn)
            return;

        // A dialog is built when none exists or when it belongs to another activity. A collected
        // owner makes get() return null, which also counts as different. A detached fragment shows
        // nothing.
        if (loginDialog == null || loginDialogOwner == null || loginDialogOwner.get() != getActivity()) {
            if (getActivity() == null)
                return;
            loginDialog = new LinkOkDialog(getActivity());
            loginDialogOwner = new WeakReference<Activity>(getActivity());
        }

        if (loginDialog.isShowing()) {
            loginDialogVisible = true;
            return;
        }

        loginDialog.setConfirmText(WAApplication.instance.getResources().getString(R.string.I_got_it));
        loginDialog.setCancelVisible(false);
        if (message.loggedIn)
            loginDialog.setAliasText(WAApplication.instance.getResources().getString(R.string.Login_with_Tidal_Account));
        else
            loginDialog.setAliasText(WAApplication.instance.getResources().getString(R.string.Tidal_account_has_logout));

        // Confirm dismisses first, then posts the reset so it runs after this callback. The reset
        // clears both flags and replaces the page with a new TidalLoginFragment.
        loginDialog.setListener(new LinkOkDialog.LinkOkListener() {

            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
                if (uiHandler == null)
                    return;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        loginDialogVisible = false;
                        tidalLoggedIn = false;

                        TidalLoginFragment fragment = new TidalLoginFragment();
                        fragment.setPendingRefresh(false);
                        FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, fragment, false);

                    }
                });

            }

            @Override
            public void onCancel(Dialog dialog) {
                dialog.dismiss();
            }
        });
        // Setting the flag before show makes any later login-status message stop at the first
        // guard.
        loginDialogVisible = true;
        loginDialog.show();
    }

    /**
     * Only a MessageItem of type Type_Tidal_Login_Status is handled, and only when
     * WAApplication.loadCount is exactly 1. A count of 0 or 2 drops it.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageItem) {
            final MessageItem messageItem = (MessageItem) data;
            if (messageItem.getType() == MessageType.Type_Tidal_Login_Status) {
                if (WAApplication.loadCount != 1)
                    return;

                if (uiHandler == null)
                    return;
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        LoginStatusMessage message = messageItem.getMessage();
                        showLoginDialog(message);
                    }
                });
            }
        }
    }

}
