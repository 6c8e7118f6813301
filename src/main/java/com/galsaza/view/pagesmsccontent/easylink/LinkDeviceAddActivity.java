/*
 * Hosts the device-setup wizard. Each step is an STEPLINK value that createFragment turns into a
 * new fragment, and replaceFragment swaps that fragment into vlink_add_frame on the UI thread.
 * onCreate chooses the first step from the LinkLoader extra and does not put it on the back stack.
 * Steps share wizard state through the public static fields and the instance getters and setters.
 * Back presses go to the current fragment's handleBack, and a receiver registered for the
 * activity's lifetime forwards app-defined Wi-Fi broadcasts to the current step.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.PermissionUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectAlmostDoneFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectConnectFailedFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectConnectSuccessFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectDeviceListFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectLinkFragment2;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectResearchFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.DirectSearchDevicesFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.ChooseNetworkFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.NoDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.NoWifiFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.RenameDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.SelectDeviceFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.SpeakerPrepareFragment;
import com.galsaza.view.pagesmsccontent.easylink.directlink.SwitchNetworkFragment;

public class LinkDeviceAddActivity extends FragmentActivity {
    /**
     * Network name chosen during the wizard, written and read by the steps through setSelectedSsid
     * and getSelectedSsid.
     */
    private String selectedSsid;

    private DeviceItem selectedDevice;
    public String pendingName = "";
    public String pendingPassword = "";
    public String pendingDeviceName = "";
    /**
     * The static fields outlive this activity instance and can be read by any step without a
     * reference to it. onCreate resets only fromLoader, so the other static fields keep their
     * values from an earlier run of the wizard.
     */
    public static String linkSsid = "";
    public static boolean isConfiguring = false;
    /**
     * Rewritten by showStep and showStepOptionalBack. It is true only while one of the two
     * wireless-settings steps is the latest step shown.
     */
    public static boolean wirelessStep = false;
    public static boolean isSearching = false;
    public static ApScanItem currentDevice;
    public static ScanResult scanResult;
    /**
     * True when the activity was launched with the LinkLoader extra. It is reassigned on every
     * onCreate.
     */
    public static boolean fromLoader = false;
    public static String linkPassword = "";
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_add);
        // Registered before the first step is shown. The receiver flag prevents a second
        // registration, and onDestroy unregisters it.
        registerWifiReceiver();
        Intent intent = getIntent();


        // With the LinkLoader extra, the value "no wifi" opens the no-Wi-Fi step and any other
        // value opens the device search. Without the extra, the wizard starts at the device list.
        // The first step is never added to the back stack, so the stack starts out empty.
        if (intent.hasExtra("LinkLoader")) {
            fromLoader = true;
            String cmd = intent.getStringExtra("LinkLoader");
            if (cmd.equals("no wifi")) {
                showStepOptionalBack(STEPLINK.LINK_DIRECT_NO_WIFI, false);
            } else {
                showStepOptionalBack(STEPLINK.LINK_DIRECT_SEARCH_DEVICE, false);
            }
        } else {
            fromLoader = false;
            showStepOptionalBack(STEPLINK.LINK_DIRECT_DEVICE_LIST, false);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        ((WAApplication) this.getApplication()).acquireMulticastLock();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is inspected, and within it only the two location permissions. The
        // default permission dialog is shown once for each denied entry, so denying both coarse
        // and fine location shows it twice.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                if (Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        PermissionUtils.showPermissionDialogDefault(this);
                } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                        PermissionUtils.showPermissionDialogDefault(this);
                }
            }
        }
        // Passing the result to the superclass lets FragmentActivity forward it to fragments that
        // made their own requests.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the Back key is intercepted. Every other key gets the default handling.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // Fragments are consulted only when the back stack has entries. The specific types are
        // tested before the BaseLinkFragment fallback, and each match returns true, so the stack
        // is not popped. A DirectLinkFragment swallows Back without doing anything.
        if (
                this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(
                    R.id.vlink_add_frame);
            if (fragment instanceof DirectDeviceListFragment) {
                DirectDeviceListFragment f = (DirectDeviceListFragment) fragment;
                f.handleBack();
                return true;
            }
            if (fragment instanceof DirectLinkFragment) {
                return true;
            }
            if (fragment instanceof BaseLinkFragment) {
                BaseLinkFragment f = (BaseLinkFragment) fragment;
                f.handleBack();
                return true;
            }
        }

        // Reached with an empty back stack or an unmatched fragment. The prepare step closes the
        // wizard, and the event goes to the default Back handling.
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
        if (curFragment instanceof LinkSpeakerPrepareFragment) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Same as showStepOptionalBack(step, true). The new step goes on the back stack, so popping
     * the stack returns to the previous step. A null step is ignored.
     */
    public void showStep(STEPLINK step) {
        if (step == null)
            return;


        // wirelessStep is updated before the fragment is created, so the new step can already read
        // it when its lifecycle starts.
        switch (step) {
            case LINK_SPEAKER_WIFI_SETTINGS:
                wirelessStep = true;
                break;
            case LINK_SPEAKER_WIRELESS:
                wirelessStep = true;
                break;
            default:
                wirelessStep = false;
                break;
        }

        Fragment f = createFragment(step);
        replaceFragment(f, true);
    }

    /**
     * Passing false replaces the current step without leaving it on the back stack. onCreate and
     * SpeakerBootFragment's Back button use this.
     */
    public void showStepOptionalBack(STEPLINK step, boolean backStack) {
        if (step == null)
            return;

        switch (step) {
            case LINK_SPEAKER_WIFI_SETTINGS:
                wirelessStep = true;
                break;
            case LINK_SPEAKER_WIRELESS:
                wirelessStep = true;
                break;
            default:
                wirelessStep = false;
                break;
        }

        Fragment f = createFragment(step);
        replaceFragment(f, backStack);
    }

    public void replaceFragment(final Fragment fragment,
                                final boolean addToBackStack) {
        // runOnUiThread lets callers on other threads change the step. On the UI thread the
        // Runnable runs at once.
        LinkDeviceAddActivity.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (fragment == null) {
                    return;
                }

                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                if (ft == null) {
                    return;
                }
                ft.replace(R.id.vlink_add_frame, fragment);
                if (addToBackStack) {
                    // The back-stack entry has no name. Popping the stack undoes only this most
                    // recent step change.
                    ft.addToBackStack(null);
                }
                // Allows the step change to run after the activity has saved its state.
                ft.commitAllowingStateLoss();
            }
        });

    }

    /**
     * Each call builds a new fragment instance, so returning to a step starts from a fresh
     * fragment and not the one left on the back stack.
     */
    private Fragment createFragment(STEPLINK step) {
        switch (step) {
            case LINK_SPEAKER_WIFI_SETTINGS:
                return new SpeakerWifiSettingFragment();
            case LINK_SPEAKER_WIRELESS:
                return new EasyLinkWirelessFragment();
            case LINK_SPEAKER_INIT:
                return new LinkSpeakerInitFragment();
            case LINK_SPEAKER_SELECT_MODE:
                return new SpeakerSelectModeFragment();
            case LINK_SPEAKER_POWER:
                return new LinkSpeakerPrepareFragment();
            case LINK_SPEAKER_BOOT:
                return new SpeakerBootFragment();
            case LINK_SPEAKER_PRESS_WPS:
                return new SpeakerWpsTipsFragment();
            case LINK_SPEAKER_BEGIN_CONFIG:
                return new EasySpeakerConfigFragment();
            case LINK_SPEAKER_CONNECT_FAILED:
                return new LinkConnectFailedFragment();
            case LINK_SPEAKER_WIFI_CONNECT_FAILED:
                return new SpeakerWifiFailedFragment();
            case LINK_SPEAKER_CONNECT_SUCCESS:
                return new LinkConnectSuccessFragment();
            case LINK_SPEAKER_CONNECT_CHOOSE_LANGUAGE:
                return new ChooseLanguageFragment();
            case LINK_SPEAKER_CONNECT_ALEXA_SUCCESS:
                return new LinkAlexaSuccessFragment();
            case LINK_SPEAKER_WAIT_AMOMENT:
                return new SpeakerWaitMomentFragment();

            case LINK_DIRECT_DEVICE_LIST:
                return new DirectDeviceListFragment();
            case LINK_DIRECT_SELECT_DEVICE:
                return new SelectDeviceFragment();
            case LINK_DIRECT_CHOOSE_NETWORK:
                return new ChooseNetworkFragment();
            case LINK_DIRECT_ALMOST_DONE:
                return new DirectAlmostDoneFragment();
            case LINK_DIRECT_CONNECT_FAILED:
                return new DirectConnectFailedFragment();
            case LINK_DIRECT_RESEARCH:
                return new DirectResearchFragment();
            case LINK_DIRECT_CONNECT_SUCCESS:
                return new DirectConnectSuccessFragment();
            case LINK_DIRECT_NO_DEVICE:
                return new NoDeviceFragment();
            case LINK_DIRECT_SEARCH_DEVICE:
                return new DirectSearchDevicesFragment();
            case LINK_DIRECT_NO_WIFI:
                return new NoWifiFragment();
            case LINK_DIRECT_RENAME:
                return new RenameDeviceFragment();
            case LINK_DIRECT_SWITCH_NETWORK:
                return new SwitchNetworkFragment();
            case LINK_DIRECT_PREPARE:
                return new SpeakerPrepareFragment();
            // Every current STEPLINK constant has a case above, so this is reached only if a
            // constant is added without one. The null result makes replaceFragment skip the
            // change.
            default:
                return null;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, pairing with the registration in onCreate.
        unregisterWifiReceiver();
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MusicContentPagersActivity
     * in the task, which closes this wizard if it was started from there. The exit plays the
     * push_right_out animation.
     */
    public void openMusicContent() {
        Intent intent = new Intent(this, MusicContentPagersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.overridePendingTransition(0, R.anim.push_right_out);
    }

    public String getSelectedSsid() {
        return selectedSsid;
    }

    public void setSelectedSsid(String ssid) {
        selectedSsid = ssid;
    }

    /**
     * The device is also stored on the application singleton as secondaryDevice, so code outside
     * this activity can read the choice after the wizard closes.
     */
    public void setSelectedDevice(DeviceItem device) {
        this.selectedDevice = device;

        WAApplication.instance.secondaryDevice = selectedDevice;
    }

    public DeviceItem getSelectedDevice() {
        return selectedDevice;
    }

    private boolean receiverRegistered = false;

    private void registerWifiReceiver() {
        // The flag guards against registering the same receiver twice.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            // These are app-defined action strings. They must match the strings compared in
            // wifiReceiver character for character.
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");
            registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver() {
        // Unregistering only when registered avoids the IllegalArgumentException that
        // unregisterReceiver throws for a receiver it does not know.
        if (receiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * Runs on the main thread from wifiReceiver. It calls onStepShown only when the current step
     * is a DirectLinkFragment2, and does nothing for other steps or an empty container.
     */
    public void onWifiConnected() {
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);

        if (curFragment == null) {
            return;
        }


        if (curFragment instanceof DirectLinkFragment2) {
            DirectLinkFragment2 f = (DirectLinkFragment2) curFragment;
            f.onStepShown();
        } else if (curFragment instanceof DirectLinkFragment2) {
            DirectLinkFragment2 f = (DirectLinkFragment2) curFragment;
            f.onStepShown();
        }

    }

    /**
     * Counterpart of onWifiConnected: a DirectLinkFragment2 on screen gets onStepHidden, and
     * anything else is ignored.
     */
    public void onWifiDisconnected() {
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);

        if (curFragment == null) {
            return;
        }

        if (curFragment instanceof DirectLinkFragment2) {
            DirectLinkFragment2 f = (DirectLinkFragment2) curFragment;
            f.onStepHidden();
        } else if (curFragment instanceof DirectLinkFragment2) {
            DirectLinkFragment2 f = (DirectLinkFragment2) curFragment;
            f.onStepHidden();
        }

    }

    /**
     * Dispatches the two app-defined actions to onWifiConnected and onWifiDisconnected. Any other
     * action is ignored.
     */
    BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wifi  connected")) {
                onWifiConnected();
            } else if (action.equals("wifi disconnected")) {
                onWifiDisconnected();
            }
        }
    };

    /**
     * Wizard steps in two groups, the LINK_SPEAKER_* flow and the LINK_DIRECT_* flow. Each
     * constant has a case in createFragment, and its description string is kept in desc.
     */
    public static enum STEPLINK {
        LINK_SPEAKER_INIT("select speaker init"),
        LINK_SPEAKER_SELECT_MODE("select device mode"),
        LINK_SPEAKER_POWER("connect speaker power"),
        LINK_SPEAKER_BOOT("speaker boot"),
        LINK_SPEAKER_PRESS_WPS("speaker press wps"),
        LINK_SPEAKER_WAIT_AMOMENT("speaker wait a moment"),
        LINK_SPEAKER_BEGIN_CONFIG("speaker begin config"),
        LINK_SPEAKER_CONNECT_FAILED("speaker connect failed"),
        LINK_SPEAKER_WIFI_CONNECT_FAILED("speaker wifi connect failed"),
        LINK_SPEAKER_WIFI_SETTINGS("speaker wifi settings"),
        LINK_SPEAKER_CONNECT_SUCCESS("speaker connect success"),
        LINK_SPEAKER_CONNECT_CHOOSE_LANGUAGE("speaker connnect choose language"),
        LINK_SPEAKER_CONNECT_ALEXA_SUCCESS("speaker connnect alexa success"),
        LINK_SPEAKER_WIRELESS("connect wireless"),

        LINK_DIRECT_SEARCH_DEVICE("search device"),
        LINK_DIRECT_DEVICE_LIST("direct device list"),
        LINK_DIRECT_SELECT_DEVICE("direct select your device"),
        LINK_DIRECT_CHOOSE_NETWORK("direct choose your network"),
        LINK_DIRECT_ALMOST_DONE("direct almost done"),
        LINK_DIRECT_CONNECT_FAILED("direct connect failed"),
        LINK_DIRECT_RESEARCH("direct research"),
        LINK_DIRECT_CONNECT_SUCCESS("direct connect success"),
        LINK_DIRECT_SWITCH_NETWORK("direct connect success"),
        LINK_DIRECT_NO_DEVICE("direct no device"),
        LINK_DIRECT_NO_WIFI("no wifi"),
        LINK_DIRECT_RENAME("rename device"),
        LINK_DIRECT_PREPARE("prepare to direct");

        private String desc;

        STEPLINK(String description) {
            desc = description;
        }
    }
}
