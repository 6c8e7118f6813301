/*
 * Lets the user pick the Wi-Fi network that the device in WAApplication.secondaryDevice should
 * join, and collects that network's password before moving to the next setup step. Loading runs as
 * a chain: refreshNetworkList asks DeviceApi for the device's properties, propertyCallback decodes
 * the device's current SSID into selectedSsid, and then apListCallback receives the device's scan.
 * showNetworkList filters and sorts that scan on the main thread and preselects the device's
 * current network. uiHandler is shared by every path to stop the pull-to-refresh spinner (message
 * 0) and close the loading dialog (message 1). Passwords are prefilled from and saved to a
 * WifiPasswordStore keyed by SSID.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.skin.LanguageUtil;
import com.galsaza.action.DeviceApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.dialog.LoadingDialog2;
import com.galsaza.view.pagesmsccontent.RefreshLayout;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.adapter.WifiListAdapter;

import config.ThemeColors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One step of the direct-link flow, shown inside LinkDeviceAddActivity, which it casts
 * getActivity() to for fragment changes and shared setup state.
 */
public class ChooseNetworkFragment extends DirectLinkFragment {
    // resources
    private Resources resources = WAApplication.instance.getResources();

    /**
     * True from the start of a pull-to-refresh until message 0 is handled; while it is set,
     * refreshNetworkList shows no loading dialog.
     */
    private boolean refreshing = false;

    private View rootView;
    private Activity activity;

    // layout
    private RelativeLayout bgLayout;
    public RefreshLayout refreshLayout;
    private ListView listView;
    private View dividerLine;
    private TextView titleLabel = null;

    private TextView passwordHint;
    private EditText passwordInput;

    private Button setupButton;
    private Button cancelButton;
    private ToggleButton pwdToggle;

    /**
     * Created in onCreate, and recreated in refreshNetworkList if it is null; message 1 on
     * uiHandler closes it.
     */
    private LoadingDialog2 loadingDialog = null;

    private WifiListAdapter adapter;
    private WifiPasswordStore passwordStore;

    /**
     * Decoded SSID the device is connected to now, set by propertyCallback; used to pick the row
     * that starts selected.
     */
    private String selectedSsid;
    /**
     * The last password read in continueSetup; the click handler's local variable of the same name
     * shadows it.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode moves the window so the focused password field stays above the soft keyboard,
        // without resizing the list.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        passwordStore = new WifiPasswordStore(getActivity());

        loadingDialog = new LoadingDialog2(getActivity(), R.style.CustomDialog);
        loadingDialog.setMessage(LanguageUtil.getString("adddevice_Loading____"), ThemeColors.contentTextColor);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once and then reused, so listeners and the first
        // network request are not repeated when the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_choose_network, null);
            activity = getActivity();

            // initViews must run before bindEvents, because bindEvents attaches listeners to the
            // views it looks up; initViews also starts the first network load.
            initViews();

            bindEvents();

            // initData creates wifiStore, which onNetworkSelected and continueSetup read.
            initData();

            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Drops every pending message and posted runnable on the main-thread handler, including a
        // delayed pull-to-refresh reload and any queued spinner or dialog close.
        if (uiHandler != null && getActivity() != null) {
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.removeCallbacks(hideLoadingTask);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork onDestroyView");
    }

    public void initViews() {
        bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        dividerLine = rootView.findViewById(R.id.vline1);

        titleLabel = (TextView) rootView.findViewById(R.id.tv_label0);
        passwordHint = (TextView) rootView.findViewById(R.id.password_hint);

        // The step hides the shared previous and next buttons; setupButton and cancelButton drive
        // navigation instead.
        setPrevVisible(rootView, false);
        setNextVisible(rootView, false);

        String title = LanguageUtil.getString("adddevice_SELECT_NETWORK");
        setTitle(rootView, title.toUpperCase());

        passwordInput = (EditText) rootView.findViewById(R.id.input_password);
        setupButton = (Button) rootView.findViewById(R.id.setting_pwd);
        cancelButton = (Button) rootView.findViewById(R.id.cancel_setup);
        pwdToggle = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
        setupButton.setText(LanguageUtil.getString("adddevice_Continue"));
        cancelButton.setText(LanguageUtil.getString("adddevice_Cancel_setup"));
        passwordHint.setText(LanguageUtil.getString("adddevice_Password"));
        passwordInput.setHint(LanguageUtil.getString("adddevice_Please_enter_Wi_Fi_password"));

        if (titleLabel != null) {
            String temp = LanguageUtil.getString("JAM_Product");
            // The localized template takes the product name as its only format argument.
            String result = String.format(LanguageUtil.getString("adddevice_Choose_the_network_you_want_the_device_to_use_____only_supports_2_4G_networks_"),
                    temp);
            titleLabel.setText(result);
        }

        // Passing true shows the loading dialog for the first load, unless a pull-to-refresh is
        // already running.
        refreshNetworkList(true);
    }

    public void bindEvents() {
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Marking the refresh first keeps refreshNetworkList from also opening the
                    // loading dialog; the reload then starts 500 ms later on the main thread.
                    refreshing = true;
                    uiHandler.postDelayed(new Runnable() {
                        public void run() {
                            refreshNetworkList(false);
                        }
                    }, 500);
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WifiListAdapter adapter = (WifiListAdapter) listView.getAdapter();
                ApScanItem item = (ApScanItem) adapter.getItems().get(position);
                // The placeholder row that showNetworkList appends last has scanIndex 1 and opens
                // the manual-entry screen instead of selecting a network.
                if (item.scanIndex == 1) {
                    OtherWifiFragment dlf = new OtherWifiFragment();
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(dlf, true);
                } else {
                    // The tapped row is highlighted and stored in
                    // LinkDeviceAddActivity.currentDevice, which the setup button later reads.
                    adapter.setSelectedPosition(position);
                    adapter.notifyDataSetChanged();
                    LinkDeviceAddActivity.currentDevice = item;
                    onNetworkSelected(item);
                }
            }
        });

        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBack();
                }
            });
        }

        if (setupButton != null) {
            setupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setup continues only while the phone is still joined to
                    // LinkDeviceAddActivity.linkSsid; otherwise a toast asks the user to reconnect
                    // to that network and nothing is saved.
                    String curSsid = WAApplication.stripQuotes(NetworkUtils.getWifiInfo().getSSID());
                    if (!LinkDeviceAddActivity.linkSsid.equals(curSsid)) {
                        String temp = LanguageUtil.getString("adddevice_Please_reconnect") + " " + LinkDeviceAddActivity.linkSsid + " ";
                        String msg = temp + LanguageUtil.getString("adddevice_to_continue_configure_process");
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        return;
                    }

                    String password = "";
                    // With no network chosen yet, the click does nothing.
                    if (LinkDeviceAddActivity.currentDevice != null) {
                        Editable passwordEditText = passwordInput.getText();
                        if (passwordEditText != null) {
                            password = passwordEditText.toString();
                        }
                        if (LinkDeviceAddActivity.currentDevice != null) {
                            // Saved through passwordStore under the item's ssid field as it is,
                            // while continueSetup saves to wifiStore under the decoded SSID.
                            passwordStore.savePassword(LinkDeviceAddActivity.currentDevice.ssid, password);
                        }

                        continueSetup(LinkDeviceAddActivity.currentDevice, activity);
                    }
                }
            });
        }

        if (pwdToggle != null) {
            pwdToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    hideKeyboard();
                    if (isChecked) {
                        // Both input types keep TYPE_CLASS_TEXT; only the variation changes
                        // between shown and masked characters.
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    } else {
                        passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    }
                    passwordInput.requestFocus();
                    // Puts the caret after the last character once the input type has changed, so
                    // typing continues at the end.
                    passwordInput.setSelection(passwordInput.getText().toString().length());
                }
            });
        }
    }

    private void onNetworkSelected(ApScanItem item) {
        // An open network needs no password, so the field is cleared; otherwise it is prefilled
        // with the password saved for the decoded SSID, or left empty if none is saved.
        if (item.encryption.equals("NONE")) {
            passwordInput.setText("");
        } else {
            String ssid = BytesUtils.hexToText(item.ssid);
            String password = wifiStore.getPassword(ssid);
            if (null == password) {
                password = "";
            }
            passwordInput.setText(password);
        }
    }

    public void initData() {

        // deviceItem is read here but not used afterwards.
        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
        updateTheme();

        wifiStore = new WifiPasswordStore(getActivity());
        // Hands the activity to AudioStreamUtils.setMusicVolumeControl before the network list is
        // shown.
        AudioStreamUtils.setMusicVolumeControl(getActivity());
    }

    private WifiPasswordStore wifiStore;

    public void updateTheme() {
        // Returns early before the view exists, because the lines below dereference views found in
        // initViews.
        if (rootView == null)
            return;

        titleLabel.setTextColor(ThemeColors.titleTextColor);
        dividerLine.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.color_CCCCCC));
        passwordHint.setTextColor(ThemeColors.labelTextColor);
        passwordInput.setTextColor(ThemeColors.contentTextColor);
        passwordInput.setHintTextColor(ThemeColors.contentTextColor);
        applyTheme(rootView);

        // The show-password icon is loaded by name and tinted with the theme icon color for both
        // states of the color state list.
        Drawable imageDrawable = LanguageUtil.getDrawable(WAApplication.instance, 0, "select_icon_pwd_shower_2");
        Drawable iconShower = LanguageUtil.tintDrawable(LanguageUtil.wrapDrawable(imageDrawable),
                LanguageUtil.createColorStateList(ThemeColors.iconTintColor, ThemeColors.iconTintColor));
        if (pwdToggle != null && iconShower != null) {
            pwdToggle.setBackgroundDrawable(iconShower);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks the input method manager to close the soft keyboard attached to the password
        // field's window.
        if (imm != null & imm.isActive()) {
            imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Open networks go straight to DirectAlmostDoneFragment; secured ones first need a typed
     * password of at least five characters.
     */
    private void continueSetup(ApScanItem item, Activity activity) {
        boolean isNeedPassword = true;
        if (item.encryption.equals("NONE")) {
            isNeedPassword = false;
        }

        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
        if (isNeedPassword) {
            String ssid = BytesUtils.hexToText(item.ssid);
            // The returned password is ignored; the value used below comes from the text field.
            wifiStore.getPassword(ssid);
            Editable passwordEditText = passwordInput.getText();
            if (null == passwordEditText) {
                return;
            }

            password = passwordEditText.toString();
            // The length check on its own decides the branch: "abcd" (4) shows the toast and stays
            // on this screen, while "abcde" (5) is saved under the decoded SSID and the flow
            // continues.
            if (password != null && password.length() > 0 && password.length() >= 5) {
                wifiStore.savePassword(ssid, password);
            } else {
                WAApplication.instance.showToast(activity, true,
                        LanguageUtil.getString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                return;
            }

            // The name for the next step comes from WAApplication.currentDevice when it is set,
            // and from secondaryDevice otherwise.
            if (WAApplication.instance.currentDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).pendingDeviceName = WAApplication.instance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).pendingDeviceName = WAApplication.instance.secondaryDevice.Name;
            }
            ((LinkDeviceAddActivity) getActivity()).pendingName = password;

            // Passing true to replaceFragment, the same as every other screen change in this
            // class.
            DirectAlmostDoneFragment dlf = new DirectAlmostDoneFragment();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(dlf, true);
        } else {
            // Same name choice as the secured branch, but no password is stored or handed on.
            if (WAApplication.instance.currentDevice != null) {
                ((LinkDeviceAddActivity) getActivity()).pendingDeviceName = WAApplication.instance.currentDevice.Name;
            } else {
                ((LinkDeviceAddActivity) getActivity()).pendingDeviceName = WAApplication.instance.secondaryDevice.Name;
            }

            DirectAlmostDoneFragment dlf = new DirectAlmostDoneFragment();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(dlf, true);
        }
    }

    /**
     * Bound to the main looper, so its messages and posted runnables touch views on the UI thread
     * whichever thread the DeviceApi callbacks run on.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Message 0 ends a pull-to-refresh: the flag is cleared and the spinner stops.
                case 0:
                    refreshing = false;
                    if (refreshLayout != null) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                // Message 1 closes the loading dialog if it is showing.
                case 1:
                    if (ChooseNetworkFragment.this.loadingDialog != null && ChooseNetworkFragment.this.loadingDialog.isShowing()) {
                        ChooseNetworkFragment.this.loadingDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * First link of the loading chain; its counter is reset on every success.
     */
    DeviceApi.DevicePropertyCallback propertyCallback = new DeviceApi.DevicePropertyCallback() {
        // Consecutive failures; with the <= 3 test the request is retried four times, and the
        // fifth failure in a row gives up.
        private int attempts = 0;

        @Override
        public void onPropertyReceived(String uuid, DeviceProperty property) {
            attempts = 0;
            // The device reports its SSID hex-encoded; the decoded text is the form compared
            // against scan items in showNetworkList.
            String ssid = BytesUtils.hexToText(property.essid);
            selectedSsid = ssid;
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onSuccess: " + selectedSsid);

            requestApList();
        }

        @Override
        public void onError(Throwable e) {
            if (uiHandler == null && getActivity() == null) return;

            if (attempts <= 3) {
                attempts++;
                // Retries at once with this same callback, so the counter carries across retries.
                DeviceApi.fetchDeviceProperty(WAApplication.instance.secondaryDevice, this);
            } else {
                DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceProperty onFailed > 3");
                // After the last retry the spinner and dialog are closed and the controls are
                // turned off, leaving only a pull-to-refresh to try again.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                        setControlsEnabled(false);
                    }
                });
            }
        }
    };

    DeviceApi.ApListCallback apListCallback = new DeviceApi.ApListCallback() {
        // Own retry counter for the scan request, separate from the property callback's counter.
        private int attempts = 0;

        @Override
        public void onApListReceived(String uuid, List<ApScanItem> list) {
            attempts = 0;
            if (uiHandler == null && getActivity() == null) return;

            DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onSuccess aplist.size:" + (list != null ? list.size() : 0));
            // A null or empty scan only ends the spinner and the dialog, and an unknown current
            // network leaves the screen unchanged.
            if (list != null && list.size() > 0) {
                // A scan that arrives before the current SSID is known is dropped without closing
                // the spinner or the dialog.
                List<ApScanItem> aplist = list;
                if (selectedSsid != null) {
                    showNetworkList(selectedSsid, aplist);
                }
            } else {
                uiHandler.sendEmptyMessage(0);
                uiHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (uiHandler == null && getActivity() == null) return;
            if (attempts <= 3) {
                attempts++;
                try {
                    // Waits two seconds before each retry, on the thread that delivered the error.
                    Thread.sleep(2000);
                } catch (Exception e2) {
                }
                DeviceApi.getApList(WAApplication.instance.secondaryDevice, this);
            } else {
                DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  requestDeviceAplist onFailed > 3");
                // Same give-up path as the property request, with the controls turned off before
                // the spinner and dialog close.
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setControlsEnabled(false);
                        uiHandler.sendEmptyMessage(0);
                        uiHandler.sendEmptyMessage(1);
                    }
                });
            }
        }
    };

    private void refreshNetworkList(boolean showLoading) {
        // The dialog is shown only for a non-pull reload that asks for it, so onStepShown and
        // pull-to-refresh reload without it.
        if (!refreshing && showLoading) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getActivity(), R.style.CustomDialog);
                loadingDialog.setMessage(LanguageUtil.getString("adddevice_Loading____"), ThemeColors.titleTextColor);
            }

            loadingDialog.show();
        }

        // Without a device there is nothing to query, so only the spinner and the dialog are closed.
        if (WAApplication.instance.secondaryDevice == null) {
            // Message 0 stops the spinner and message 1 closes the dialog, so the screen does not
            // stay in a loading state.
            uiHandler.sendEmptyMessage(0);
            uiHandler.sendEmptyMessage(1);
        } else {
            DeviceApi.fetchDeviceProperty(WAApplication.instance.secondaryDevice, propertyCallback);
        }
    }

    private void requestApList() {
        DeviceApi.getApList(WAApplication.instance.secondaryDevice, apListCallback);
    }

    /**
     * Turns the setup button on or off and shows or hides the background layout; INVISIBLE still
     * keeps its space in the layout.
     */
    private void setControlsEnabled(boolean enabled) {
        setupButton.setEnabled(enabled);
        bgLayout.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Closes the application-wide loading indicator; onResume removes it from uiHandler if it was
     * posted.
     */
    Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    private void showNetworkList(String currentSsid, List<ApScanItem> scanList) {
        // Spinner and dialog are closed before the list is built; the work that follows is posted
        // behind these two messages on the same handler.
        uiHandler.sendEmptyMessage(0);
        uiHandler.sendEmptyMessage(1);

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A successful scan turns the controls back on after an earlier failure.
                setControlsEnabled(true);
                adapter = new WifiListAdapter(getActivity());
                // fill the wifi list
                List<ApScanItem> filerItems = new ArrayList();
                int selectIndex = -1;
                int mScanListSize = scanList.size();
                for (int i = 0; i < mScanListSize; i++) {
                    ApScanItem item = scanList.get(i);
                    // Rows whose BSSID NetworkUtils.isExcludedBssid rejects never reach the list.
                    if (!NetworkUtils.isExcludedBssid(scanList.get(i).bssid))
                        filerItems.add(item);
                }
                // strongest signal first, then by ssid
                Collections.sort(filerItems, new Comparator() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareItems((ApScanItem) lhs, (ApScanItem) rhs);
                    }

                    public int compareItems(ApScanItem a, ApScanItem b) {
                        // A stronger signal sorts first: rssi -40 comes before -70 because -70 -
                        // (-40) is negative. Equal signals compare decoded SSIDs with b before a,
                        // which gives descending text order.
                        if (b.rssi != a.rssi)
                            return b.rssi - a.rssi;
                        return BytesUtils.hexToText(b.ssid).compareTo(
                                BytesUtils.hexToText(a.ssid));
                    }
                });

                for (int i = 0; i < filerItems.size(); i++) {
                    ApScanItem item = filerItems.get(i);
                    // The first sorted row whose decoded SSID matches the device's current network
                    // is selected and prefilled; if none matches, selectIndex stays -1.
                    if (BytesUtils.hexToText(item.ssid).equals(selectedSsid)) {
                        selectIndex = i;
                        LinkDeviceAddActivity.currentDevice = item;
                        onNetworkSelected(item);
                        break;
                    }
                }

                // The trailing placeholder row is always added, so the list is never empty even
                // when every scan item was excluded.
                ApScanItem item = new ApScanItem();
                item.scanIndex = 1;
                filerItems.add(item);

                adapter.setItems(filerItems);
                adapter.setSelectedPosition(selectIndex);
                listView.setAdapter(adapter);
                // Scrolls the list to the preselected row.
                listView.setSelection(selectIndex);
            }
        });
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
    }

    @Override
    public void onStepShown() {

        // Each time the step is shown, the network list is reloaded without the loading dialog
        // unless WAApplication.instance.offline is set.
        DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  wifiContented...");

        if (WAApplication.instance.offline) {
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  is not examplecorp wifi");
        } else {
            DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  is examplecorp wifi");
            refreshNetworkList(false);
        }
    }

    @Override
    public void onStepHidden() {
        // Only logs; no pending request is cancelled when the step is hidden.
        DebugLog.logVerbose("DIRECT-LINK", " FragDirectChooseNewwork  wifiDiscontented...");
    }
}
