/*
 * Shows account settings as a pull-to-refresh list whose rows come from setItems. Taps are routed
 * by comparing each row's label with localized strings: logout, explicit content, terms of use and
 * privacy policy. Logout shows a loading indicator and sets IHeartRadioUrls.loggingOut, then calls
 * IHeartActionHelper's logout with logoutCallback. On success the callback clears the back stack
 * and shows a fresh IHeartRadioIndexPage; on failure it shows a toast and resets the flag.
 * refreshCustomRadioStatus turns the stored user info's customRadio flag into ON or OFF status
 * text for the adapter.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.IHeartActionHelper;
import com.galsaza.action.iheart.api.IHeartRadioUrls;
import com.galsaza.adapter.iheartradio.IHeartRadioAdapter2;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.IHeartRadioAccount;
import com.galsaza.model.newiheartradio.IHeartRadioMenuItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.LinkOkDialog;
import com.galsaza.view.dialog.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;

import java.util.List;

public class IHeartRadioSettingsPage extends BaseIHeartRadioFragment {

    private PTRListView listView;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private IHeartRadioAdapter2 adapter;
    /**
     * The adapter receives this list only in initView, yet click handling reads it directly, so
     * setItems is meant to be called before the view is created.
     */
    private List<IHeartRadioMenuItem> items;
    private LinkOkDialog logoutDialog = null;
    private MessageDialog messageDialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_settings_layout, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return rootView;
    }

    @Override
    public void initView() {
        listView = (PTRListView) rootView.findViewById(R.id.vlist);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);
        adapter = new IHeartRadioAdapter2(getActivity());
        // With no items set, the adapter starts empty.
        if (items != null) {
            adapter.setItems(items);
        }
        listView.setAdapter(adapter);

        moreButton = (Button) rootView.findViewById(R.id.vmore);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText(resources.getString(R.string.Settings).toUpperCase());
        moreButton.setVisibility(View.GONE);
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHelper.popBackStack(getActivity());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The labels are resolved once, when the listener is created, and reused on every tap.
            String loggedInAs = resources.getString(R.string.Logged_In_As);
            String explicitContent = resources.getString(R.string.Explicit_Content);
            String termsOfUse = resources.getString(R.string.Terms_of_Use);
            String privacyPolicy = resources.getString(R.string.Privacy_Policy);

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of item indexes: position 0 is ignored, and
                // position 3 reads items.get(2).
                int itemPosition = position - 1;
                if (itemPosition < 0)
                    return;
                // Rows of view type 0 trigger no action.
                int type = adapter.getItemViewType(itemPosition);
                if (type == 0)
                    return;

                IHeartRadioMenuItem item = items.get(itemPosition);
                // Matching is by exact label text, so a row does nothing unless its label equals
                // one of these localized strings.
                if (item.label.equals(loggedInAs)) {
                    showLogoutDialog();
                } else if (item.label.equals(explicitContent)) {
                    showExplicitContent();
                } else if (item.label.equals(termsOfUse)) {
                    openTermsOfUse();
                } else if (item.label.equals(privacyPolicy)) {
                    openPrivacyPolicy();
                }
            }
        });
    }

    private void showExplicitContent() {
        ExplicitContentFragment explicitContentFragment = new ExplicitContentFragment();
        explicitContentFragment.setCallback(this);

        // Unlike the Sign in and Log in buttons on the index page, this goes through the base
        // class replaceFragment with true as the last argument.
        replaceFragment(getActivity(), R.id.vfrag, explicitContentFragment, true);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a dialog that is still showing is dismissed and released.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    private void openPrivacyPolicy() {

        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.iheart.com/news/iheartradiocom-privacy-and-cookie-notice-12516929/"));
        // ACTION_VIEW hands the URI to whichever app handles it. startActivity throws
        // ActivityNotFoundException if no such app exists.
        startActivity(i);
    }

    private void openTermsOfUse() {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse("http://www.iheart.com/news/terms-of-use-11584658/"));
        startActivity(i);
    }

    private void showLogoutDialog() {
        // The dialog is built once and reused. onLoggedOut drops it so the next call
        // builds a fresh one.
        if (logoutDialog == null) {
            // Built lazily on the first tap of the logged-in row.
            logoutDialog = new LinkOkDialog(getActivity());
            logoutDialog.setTitleText(resources.getString(R.string.Logout));
            logoutDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
            logoutDialog.setAliasText(resources.getString(R.string.Would_you_like_to_logout));
            logoutDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
            logoutDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Log_Out));
            logoutDialog.setListener(new LinkOkDialog.LinkOkListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    // Confirm dismisses the dialog and then starts logout; cancel only dismisses
                    // it.
                    dialog.dismiss();
                    logout();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }

        logoutDialog.show();
    }

    public void setItems(List<IHeartRadioMenuItem> items) {
        this.items = items;
    }

    private void logout() {
        // The loading indicator is shown with a please-wait message, and a success or failure
        // callback hides it.
        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        // hide the loading indicator after 20 s even if no callback has arrived
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 20000);
        // The flag is raised before the request. The failure path clears it, while the success
        // path leaves it set.
        IHeartRadioUrls.loggingOut = true;
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        // The currently selected device and a service name string are sent with the request; the
        // outcome arrives in logoutCallback.
        IHeartActionHelper.getInstance().logout(deviceItem, "iHeartRadio", logoutCallback);
    }

    private IHeartActionHelper.LoginCallback logoutCallback = new IHeartActionHelper.LoginCallback() {
        @Override
        public void onSuccess(IHeartRadioAccount account) {
            // The spinner is hidden at once, but the 20000 ms hide posted in logout stays queued
            // and still runs later.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler == null) return;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Navigation is posted and skipped if the fragment is detached. Clearing the
                    // back stack first means Back cannot return to the logged-in settings pages.
                    if (getActivity() == null) return;
                    ((MusicContentPagersActivity) getActivity()).clearBackStack();
                    IHeartRadioIndexPage mainFragment = new IHeartRadioIndexPage();
                    FragmentHelper.replaceFragment(getActivity(), R.id.vfrag, mainFragment, false);
                }
            });
        }

        @Override
        public void onFailure(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // The user stays on this page with a toast, and the flag reset lets a later logout
            // start cleanly.
            WAApplication.instance.showToast(getActivity(), true, resources.getString(R.string.Exit_Failed));
            IHeartRadioUrls.loggingOut = false;
        }
    };

    public void refreshCustomRadioStatus() {
        NIHeartRadioGetUserInfoItem userInfo = IHeartAccountStore.getInstance().getUserInfo();
        // Missing user info or a null flag returns early and leaves the adapter's current status
        // untouched.
        if (userInfo == null) return;
        String status = userInfo.customRadio;
        if (status == null) return;
        // A stored "0" becomes formatted OFF text and "1" becomes ON. Any other value, such as
        // "2", sets the status to null.
        if (status.equals("0")) {
            status = StringUtils.formatStatus(resources.getString(R.string.OFF));
        } else if (status.equals("1")) {
            status = StringUtils.formatStatus(resources.getString(R.string.ON));
        } else {
            status = null;
        }

        adapter.setStatus(status);
        // Rebinds the visible rows so the new status text is drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoggedOut() {
        // This is the base class's logged-out hook, and its work runs before the dialog is
        // released.
        super.onLoggedOut();
        if (logoutDialog != null) {
            logoutDialog.dismiss();
            logoutDialog = null;
        }
    }

    @Override
    public void onViewsReady() {

    }
}
