/*
 * Shows whether the application's secondary device has a firmware update and lets the user start
 * it. Once the activity exists, requestDeviceProperty gets a DeviceProperty, either built locally
 * for an offline slave or fetched through DeviceApi behind a loading dialog. applyDeviceProperty
 * then sets updateState from the device's update flags, and showFirmwareState fills in the texts
 * and button visibility for that state. Both buttons share one listener: the primary button acts
 * on updateState, and the secondary button pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.firmware.DeviceNameFormatter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.storage.BuildDatePrefs;
import com.galsaza.utils.FirmwareUpdateWithApp.FirmwareUpdater;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;

public class FirmwareUpdateFragment extends SpeakerSettingBaseFragment {

    private TextView titleView = null;
    private TextView messageView = null;
    private TextView versionView = null;

    private Button primaryButton = null;
    private Button secondaryButton = null;

    // 1: no update, 2: update available, 3: update finished
    private int updateState = 1;

    /**
     * One listener serves both buttons. handleButtonClick tells them apart by comparing the
     * clicked view with the stored button references.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) { handleButtonClick(v); }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused when the view is recreated, after being detached from any
        // old parent, since a View can only have one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_firmware_update, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        initViews();
        bindListeners();
        onViewsReady();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is made here, after onCreateView has bound the views, because its results
        // are written straight into them.
        requestDeviceProperty();
    }

    @Override
    public void initViews() {
        resources = WAApplication.instance.getResources();

        titleView = rootView.findViewById(R.id.vtxt1);
        messageView = rootView.findViewById(R.id.vtxt2);
        versionView = rootView.findViewById(R.id.vtxt3);

        primaryButton = rootView.findViewById(R.id.vbtn1);
        secondaryButton = rootView.findViewById(R.id.vbtn2);
    }

    @Override
    public void bindListeners() {
        primaryButton.setOnClickListener(clickListener);
        secondaryButton.setOnClickListener(clickListener);
    }

    @Override public void onViewsReady() { }

    private void requestDeviceProperty() {
        // Every branch reads the application's secondaryDevice, so it has to be set before this
        // fragment is shown.
        final DeviceItem device = WAApplication.instance.secondaryDevice;

        // An offline device whose pendSlave is "slave" is not queried. Its property is assembled
        // from the cached DeviceItem fields and the build date stored for its uuid.
        if (device.pendSlave.equals("slave") && WAApplication.instance.offline) {
            DeviceProperty devicePro = new DeviceProperty();
            devicePro.DeviceName = device.Name;
            devicePro.ssid = device.ssidName;
            devicePro.uuid = device.uuid;

            if (!TextUtils.isEmpty(devicePro.uuid)) {
                // A value that begins with uuid: loses those five characters and also its last
                // character, so uuid:ABCD becomes ABC.
                if (devicePro.uuid.indexOf("uuid:") == 0)
                    devicePro.uuid = devicePro.uuid.substring(5, devicePro.uuid.length() - 1);
            }

            devicePro.apcli0 = device.IP;
            devicePro.essid = device.RouterAlias;
            devicePro.firmware = device.Version;
            devicePro.release = BuildDatePrefs.getBuildDate(WAApplication.instance, device.uuid);

            applyDeviceProperty(devicePro);
        } else {
            WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));

            // Results come back through the callback and are posted to the handler before any view
            // is touched. On success, the loading dialog is dismissed inside the posted runnable.
            DeviceApi.fetchDeviceProperty(device, new DeviceApi.DevicePropertyCallback() {
                @Override
                public void onPropertyReceived(final String ip, final DeviceProperty property) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                applyDeviceProperty(property);
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // On an error the no-update layout is shown, with its message replaced by the
                    // Failed string.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateState = 1;
                                showFirmwareState("");
                                messageView.setText(resources.getString(R.string.Failed));
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * The property is only checked for a null firmware field. The update decision itself comes
     * from the secondaryDevice's update flag and build-backup state: either one gives state 2 with
     * a version label, and anything else gives state 1.
     */
    private void applyDeviceProperty(final DeviceProperty property) {
        if (property.firmware == null) {
            updateState = 1;
            showFirmwareState("");
        } else {
            DeviceItem device = WAApplication.instance.secondaryDevice;
            if (device == null) {
                updateState = 1;
                showFirmwareState("");
            } else if( device.devInfoExt.getVerUpdateFlag() == 1 ) {
                String fw = "";
                // The offered version is NewVer unless it starts with 0, in which case the current
                // firmware is used. A new MCU version is appended after a dot unless it is empty
                // or 0. Example: NewVer 4.2.1 with mcu_ver_new 7 gives the normalized 4.2.1
                // followed by .7, while mcu_ver_new 0 adds nothing.
                if (!device.devStatus.NewVer.startsWith("0")) {
                    fw = DeviceNameFormatter.normalizeName(device.devStatus.NewVer);
                } else {
                    fw = DeviceNameFormatter.normalizeName(device.devStatus.firmware);
                }
                String mcuVersionNew = device.devStatus.mcu_ver_new;
                if ( !StringUtils.isEmpty(mcuVersionNew) && !(mcuVersionNew.equals("0")) ) {
                    mcuVersionNew = "." + mcuVersionNew;
                } else {
                    mcuVersionNew = "";
                }
                updateState = 2;
                showFirmwareState(fw + mcuVersionNew);
            }
            else if( device.devStatus.isBuildBackup() )
            {
                String fw = "";
                // Builds the same version label as the update-flag branch above.
                if (!device.devStatus.NewVer.startsWith("0")) {
                    fw = DeviceNameFormatter.normalizeName(device.devStatus.NewVer);
                } else {
                    fw = DeviceNameFormatter.normalizeName(device.devStatus.firmware);
                }
                String mcuVersionNew = device.devStatus.mcu_ver_new;
                if ( !StringUtils.isEmpty(mcuVersionNew) && !(mcuVersionNew.equals("0")) ) {
                    mcuVersionNew = "." + mcuVersionNew;
                } else {
                    mcuVersionNew = "";
                }

                updateState = 2;
                showFirmwareState(fw + mcuVersionNew);
            } else {
                updateState = 1;
                showFirmwareState("");
            }
        }
    }

    private void handleButtonClick(View view) {
        if (view == primaryButton) onPrimaryButtonClick();
        else if (view == secondaryButton) onBackButtonClick();
    }

    private void onPrimaryButtonClick() {
        if (updateState == 1) {
            // State 1 adds SpeakerInfoFragment into the vedit_device_frame container through
            // FragmentHelper.
            SpeakerInfoFragment fragment = new SpeakerInfoFragment();
            WeakReference<Fragment> ref = new WeakReference<>(fragment);
            FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
            System.gc();
        } else if (updateState == 2) {
            // The update is started before the upgrade activity is launched, and the application's
            // keepMulticastLock flag is set first. The hosting activity is finished afterwards if
            // it still exists.
            FirmwareUpdater.startUpdate(WAApplication.instance.secondaryDevice);
            WAApplication.keepMulticastLock = true;
            startActivity(new Intent(getActivity(), DeviceUpgradeActivity.class));
            if (getActivity() != null) getActivity().finish();
        } else if (updateState == 3) {
            if (getActivity() != null) getActivity().finish();
        }
    }

    private void onBackButtonClick() {
        FragmentHelper.popBackStack(getActivity());
    }

    /**
     * The state argument is only shown in state 2, as the Version string, a space and the
     * argument. States 1 and 3 clear the version text and hide the version view and the primary
     * button, leaving only the secondary button labeled Back.
     */
    private void showFirmwareState(String state) {
        if (updateState == 1) {
            // The no-update message is the No_Speaker string joined directly to
            // Firmware_update_available, with no separator.
            messageView.setText(resources.getString(R.string.No_Speaker) + resources.getString(R.string.Firmware_update_available));
            versionView.setText("");

            secondaryButton.setText(resources.getString(R.string.Back));
            primaryButton.setVisibility(View.INVISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            versionView.setVisibility(View.INVISIBLE);
        } else if (updateState == 2) {
            versionView.setText("");

            messageView.setText(resources.getString(R.string.Firmware_update_available));
            versionView.setText(resources.getString(R.string.Version) + " " + String.format("%s", state));
            primaryButton.setText(resources.getString(R.string.Download_and_Install));
            secondaryButton.setText(resources.getString(R.string.Back));

            primaryButton.setVisibility(View.VISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            versionView.setVisibility(View.VISIBLE);
        } else if (updateState == 3) {
            messageView.setText(resources.getString(R.string.Firmware_download_and_installation_complete));
            versionView.setText("");

            primaryButton.setText(resources.getString(R.string.Go_Home));
            secondaryButton.setText(resources.getString(R.string.Back));
            primaryButton.setVisibility(View.INVISIBLE);
            secondaryButton.setVisibility(View.VISIBLE);
            versionView.setVisibility(View.INVISIBLE);
        }
    }
}
