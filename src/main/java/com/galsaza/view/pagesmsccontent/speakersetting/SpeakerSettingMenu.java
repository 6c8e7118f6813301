/*
 * Builds the settings menu for the application's secondary device. initViews reads that device
 * once and shows or hides buttons by its group membership, firmware-update state and capability
 * flags. bindListeners routes every button to handleClick, which opens the matching screen in the
 * device frame or runs a local action. Renaming goes through a dialog whose listener checks the
 * text, then renames either the group or the speaker. The sleep timer pairs a range bar of
 * half-hour steps with a device shutdown request; startSleepTimer and refreshTimer both end by
 * restarting a SleepTimer countdown, whose ticks are formatted into timerText through the handler.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.action.DeviceApi;
import com.galsaza.action.DeviceSaver;
import com.galsaza.action.MultiroomApi;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menubar.DeviceFeatures;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.pagesdevcenter.PresetListFragment;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaSettingsActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class SpeakerSettingMenu extends SpeakerSettingBaseFragment {
    private Button renameButton = null;
    private Button moveButton = null;
    private Button thirdButton = null;
    private Button fourthButton = null;
    private Button fifthButton = null;
    private Button sixthButton = null;
    private Button seventhButton = null;
    private Button eighthButton = null;
    private Button ninthButton = null;
    private Button feedbackButton = null;
    private Button firmUpdateButton;
    private Button alexaSettingButton;

    private DeviceItem device = null;

    private RelativeLayout timerLayout = null;
    private AlarmRangeBar alarmRangeBar = null;
    /**
     * True while the sleep-timer panel is shown. initViews resets it to false, and
     * toggleTimerPanel flips it together with the panel's visibility.
     */
    private boolean timerExpanded = false;
    /**
     * Maps range-bar positions 0 to 8 to labels in half-hour steps from 0 to 4 hours, each ending
     * with the hour suffix string. releaseResources clears and drops it before the activity is
     * finished.
     */
    private HashMap<Integer, String> timeLabels = new HashMap<>();
    private TextView timerText = null;
    /**
     * Holds at most one running countdown. Every path that starts a new one cancels the old one
     * first, and onDestroyView cancels it.
     */
    private SleepTimer countDownTimer = null;
    private DeviceSaver deviceStore = new DeviceSaver();

    AlarmRangeBar.a rangeListener = new AlarmRangeBar.a() {
        @Override
        public void a(AlarmRangeBar valueBar, int value) {
            // Turns a range-bar position into minutes: it looks up the label, strips the hour
            // suffix, parses the rest as hours and multiplies by 60. For position 3 the label is
            // 1.5 plus the suffix, which gives 90 minutes, and startSleepTimer then requests 5400
            // seconds.
            String minValue = timeLabels.get(value);
            StringBuffer strBuf = new StringBuffer();
            if (minValue.endsWith(resources.getString(R.string.hr))) {
                strBuf.append(minValue.substring(0, minValue.lastIndexOf(resources.getString(R.string.hr))));
            }
            int minTime = (int) (Float.parseFloat(strBuf.toString()) * 60);
            startSleepTimer(minTime);
        }

        @Override
        public void b(AlarmRangeBar leftValueBar, int leftValue) {

        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };
    PasswordEditorDialog.PasswordEditorListener dialogListener = new PasswordEditorDialog.PasswordEditorListener() {
        @Override
        public void onConfirm(Dialog dialog, String oldPasswd) {
            // The onConfirm argument is the text typed into the rename dialog. If either check
            // fails, a toast is shown and the method returns before dismiss, so the dialog stays
            // open for a correction. A valid name closes the dialog and renames the group when the
            // device has one, otherwise the speaker.
            if (!StringUtils.isValidName(oldPasswd)) {
                String error = resources.getString(R.string.Only_numbers__latters_andr_underscore_are_allowed);
                WAApplication.instance.showToast(getActivity(), true, error);
                return;
            }

            if (!StringUtils.isValidLength(oldPasswd)) {
                String error = resources.getString(R.string.The_length_of_name_is_too_long);
                WAApplication.instance.showToast(getActivity(), true, error);
                return;
            }
            dialog.dismiss();
            if (device.hasGroup) {
                renameGroup(oldPasswd);
            } else {
                renameSpeaker(oldPasswd);
            }
        }

        @Override
        public void onCancel() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept. A kept view is detached from its old parent
        // before it is returned, since Android throws when a view that has a parent is added
        // again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_set_menu, null);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
        }
        initViews();
        bindListeners();
        onViewsReady();

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the views exist, so the device's reply can start the countdown in timerText.
        refreshTimer();
    }

    @Override
    public void onDestroyView() {
        // Cancelling here stops ticks from writing to a view that is being torn down. A new
        // countdown starts only from refreshTimer or startSleepTimer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    /**
     * Only exitPage calls this, right before it finishes the activity; afterwards timeLabels and
     * deviceStore are null.
     */
    private void releaseResources() {
        if (timeLabels != null) {
            timeLabels.clear();
            timeLabels = null;
        }

        deviceStore = null;
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        // The device is read once per view creation, and later clicks act on this captured item.
        device = WAApplication.instance.secondaryDevice;
        initTimeLabels();

        renameButton = (Button) rootView.findViewById(R.id.vbtn1);
        moveButton = (Button) rootView.findViewById(R.id.vbtn2);
        thirdButton = (Button) rootView.findViewById(R.id.vbtn3);
        fourthButton = (Button) rootView.findViewById(R.id.vbtn4);
        fifthButton = (Button) rootView.findViewById(R.id.vbtn5);
        sixthButton = (Button) rootView.findViewById(R.id.vbtn6);
        seventhButton = (Button) rootView.findViewById(R.id.vbtn7);
        eighthButton = (Button) rootView.findViewById(R.id.vbtn8);
        ninthButton = (Button) rootView.findViewById(R.id.vbtn9);
        feedbackButton = (Button) rootView.findViewById(R.id.vbtn10);
        firmUpdateButton = (Button) rootView.findViewById(R.id.btnFirmUpdate);
        alexaSettingButton = rootView.findViewById(R.id.vbtn_aelxa_setting);

        feedbackButton.setText(resources.getString(R.string.Feedback));
        feedbackButton.setVisibility(View.VISIBLE);

        // sleep timer
        timerLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout2_child1);
        alarmRangeBar = (AlarmRangeBar) rootView.findViewById(R.id.valarmbar);
        timerText = (TextView) rootView.findViewById(R.id.vtimer1);
        // The timer panel starts collapsed and the countdown text hidden on every view creation.
        // refreshTimer shows the text again if the device reports a pending shutdown.
        timerLayout.setVisibility(View.GONE);
        timerExpanded = false;
        timerText.setVisibility(View.GONE);

        // Without a device or its extended info the method stops here. The Alexa, preset,
        // firmware, group-dependent and timer buttons then keep their layout defaults, and the
        // range bar gets no labels.
        if (device == null || device.devInfoExt == null) return;
        // The Alexa button is only made visible here, for devices that report a non-empty Alexa
        // version; it is never hidden by this method.
        if (!StringUtils.isEmpty(device.devStatus.alexa_ver)) {
            alexaSettingButton.setVisibility(View.VISIBLE);
        }
        if (DeviceProjectChecker.getInstance().matchesProject(device)) {
            sixthButton.setVisibility(View.VISIBLE);
        } else {
            sixthButton.setVisibility(View.GONE);
        }

        // A version update flag of 1 or a backup build shows the firmware update button with a red
        // background. With neither condition the button is hidden.
        if (device.devInfoExt.getVerUpdateFlag() == 1 || device.devStatus.isBuildBackup()) {
            if (device.devInfoExt.getVerUpdateFlag() == 1) {
                firmUpdateButton.setVisibility(View.VISIBLE);
                firmUpdateButton.setBackgroundColor(Color.RED);
            }
            else if (device.devStatus.isBuildBackup()) {
                firmUpdateButton.setVisibility(View.VISIBLE);
                firmUpdateButton.setBackgroundColor(Color.RED);
            }
        } else {
            firmUpdateButton.setVisibility(View.GONE);
        }

        alarmRangeBar.setBarTexts(timeLabels);
        if (device == null) return;
        // Grouped devices hide the move and fifth buttons and rename the group rather than the
        // speaker. The dialog listener branches on the same hasGroup flag.
        if (device.hasGroup) {
            moveButton.setVisibility(View.GONE);
            fifthButton.setVisibility(View.GONE);
            renameButton.setText(resources.getString(R.string.Rename_Group));
        } else {
            moveButton.setVisibility(View.VISIBLE);
            fifthButton.setVisibility(View.VISIBLE);
            renameButton.setText(resources.getString(R.string.Rename_Speaker));
        }

        int streams = device.devStatus.streams;
        int _plm_support = device.devStatus.plm_support;
        int capability = device.devStatus.capability;
        // The three status values are combined into DeviceFeatures. Capability feature 22, as
        // checked by MenuBarFeatureUtils, decides whether seventhButton, which opens the
        // sleep-timer panel, is shown.
        DeviceFeatures features = new DeviceFeatures(capability, _plm_support, streams);
        boolean hasPlm = MenuBarFeatureUtils.isCapabilityFeatureSupported(features, 22);
        if (hasPlm) {
            seventhButton.setVisibility(View.VISIBLE);
        } else {
            seventhButton.setVisibility(View.GONE);
        }


    }

    private void initTimeLabels() {
        // Whole hours are written as string literals and half hours as the double literals 0.5,
        // 1.5 and so on. Java concatenates both as decimal text, and both parse back with
        // Float.parseFloat in the range-bar listener.
        timeLabels.put(0, "0" + resources.getString(R.string.hr));
        timeLabels.put(1, 0.5 + resources.getString(R.string.hr));
        timeLabels.put(2, "1" + resources.getString(R.string.hr));
        timeLabels.put(3, 1.5 + resources.getString(R.string.hr));
        timeLabels.put(4, "2" + resources.getString(R.string.hr));
        timeLabels.put(5, 2.5 + resources.getString(R.string.hr));
        timeLabels.put(6, "3" + resources.getString(R.string.hr));
        timeLabels.put(7, 3.5 + resources.getString(R.string.hr));
        timeLabels.put(8, "4" + resources.getString(R.string.hr));
    }

    public void bindListeners() {
        renameButton.setOnClickListener(clickListener);
        moveButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);
        fourthButton.setOnClickListener(clickListener);
        fifthButton.setOnClickListener(clickListener);
        sixthButton.setOnClickListener(clickListener);
        seventhButton.setOnClickListener(clickListener);
        eighthButton.setOnClickListener(clickListener);
        ninthButton.setOnClickListener(clickListener);
        feedbackButton.setOnClickListener(clickListener);
        firmUpdateButton.setOnClickListener(clickListener);
        alarmRangeBar.setOnRangeBarChangeListener(rangeListener);
        alexaSettingButton.setOnClickListener(clickListener);
    }

    /**
     * Counts down in one-second ticks. Each tick passes the whole seconds left, truncated, to
     * updateTimerText, and onFinish passes 0 to clear the text. For example, a tick with 5,399,999
     * ms left shows 5399 seconds, which is "01:29:59".
     */
    class SleepTimer extends CountDownTimer {

        public SleepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            updateTimerText(0);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int timeLeft = (int) (millisUntilFinished / 1000);
            updateTimerText(timeLeft);
        }

    }

    /**
     * Sends the shutdown delay in seconds (minutes times 60) and shows a loading indicator until
     * the device answers. The reply text is not read. A request of zero hides the countdown and
     * cancels any running one. A positive request restarts the countdown from the requested
     * seconds: 90 minutes gives 5400 seconds and a 5,400,000 ms countdown. On error the indicator
     * is hidden and a failure toast is shown.
     */
    private void startSleepTimer(final int minutes) {
        if (device == null) return;
        if (getActivity() == null) return;

        WAApplication.instance.showLoading(getActivity(), true, resources.getString(R.string.Please_wait));
        final int seconds = minutes * 60;
        DeviceApi.setShutdown(device, seconds, new DeviceApi.TextCallback() {
            @Override
            public void onResult(final String result) {
                if (handler == null) return;
                if (getActivity() == null) return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (seconds <= 0) {
                            timerText.setVisibility(View.GONE);
                            timerText.setText("");
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                                countDownTimer = null;
                            }
                            return;
                        }
                        timerText.setVisibility(View.VISIBLE);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new SleepTimer(seconds * 1000, 1000);
                        countDownTimer.start();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);

                        String error = resources.getString(R.string.Failed);
                        WAApplication.instance.showToast(getActivity(), true, error);
                    }
                });
            }
        });
    }

    /**
     * Asks the device for its remaining shutdown time; onActivityCreated calls it. A reply that is
     * not a whole number is logged and treated as 0, which hides the countdown text. A positive
     * count restarts the countdown from that many seconds. Errors are ignored and leave the view
     * unchanged.
     */
    public void refreshTimer() {
        if (device == null) {
            return;
        }

        DeviceApi.getShutdown(device, new DeviceApi.TextCallback() {
            @Override
            public void onResult(final String result) {
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        int seconds = 0;
                        try {
                            seconds = Integer.parseInt(result.toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        if (seconds <= 0) {
                            timerText.setVisibility(View.GONE);
                            timerText.setText("");
                            return;
                        }
                        timerText.setVisibility(View.VISIBLE);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                            countDownTimer = null;
                        }
                        countDownTimer = new SleepTimer(seconds * 1000, 1000);
                        countDownTimer.start();
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Dispatches by identity against the buttons looked up in initViews; ninthButton maps to an
     * empty method.
     */
    private void handleClick(View v) {
        if (v == renameButton) {
            showRenameDialog();
        } else if (v == moveButton) {
            openSecondFragment();
        } else if (v == thirdButton) {
            openThirdFragment();
        } else if (v == fourthButton) {
            openFourthFragment();
        } else if (v == fifthButton) {
            openFifthFragment();
        } else if (v == sixthButton) {
            openDevCenter();

        } else if (v == seventhButton) {
            toggleTimerPanel();
        } else if (v == eighthButton) {
            exitPage();
        } else if (v == ninthButton) {
            doNothing();

        } else if (v == firmUpdateButton) {
            openFirmwareUpdate();
        } else if (v == feedbackButton) {
            openFeedback();
        } else if (v == alexaSettingButton) {
            openAlexaSettings();
        }
    }

    /**
     * Prefills the dialog with the current name: the group name for grouped devices, otherwise the
     * device Name, falling back to the SSID when Name is null or empty. The text is checked in
     * dialogListener when the user confirms.
     */
    private void showRenameDialog() {
        PasswordEditorDialog dialog = new PasswordEditorDialog(getActivity());
        if (dialog.isShowing()) return;
        if (device == null) return;

        String message;
        String name;
        if (device.hasGroup) {
            message = resources.getString(R.string.Please_enter_your_new_group_name);
            name = device.devStatus.groupName;
        } else {
            message = resources.getString(R.string.Please_enter_your_new_speaker_name);
            name = device.Name;
            if (name == null || name.length() <= 0) {
                name = device.devStatus.ssid;
            }
        }
        dialog.setAliasHint("");
        dialog.setPasswordVisible(false);
        dialog.setAliasText(name);
        dialog.setTitleText(message);
        dialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        dialog.setButtonTexts(resources.getString(R.string.Cancel),
                resources.getString(R.string.Confirm));
        dialog.setListener(dialogListener);
        dialog.show();
    }

    private void renameGroup(String name) {
        // Null or empty names are ignored. The group name is sent through MultiroomApi with no
        // callback, so no result comes back to this screen.
        if ((name == null) || (name.length() == 0)) {
            return;
        }
        if (device == null) return;
        MultiroomApi.setGroupName(device, name, null);
    }

    /**
     * The name is stored locally before any request is sent, and the device's pendSlave role picks
     * the route. A "master" is renamed directly. A "slave" is renamed directly when the app is
     * online. When offline, a slave is renamed through its master, found by the device's Router
     * value, and only if both the slave and the master are known to their managers. Any other role
     * value gets only the local save.
     */
    private void renameSpeaker(String name) {
        if ((name == null) || (name.length() == 0)) {
            return;
        }

        if (device == null) return;
        saveDeviceName(name, device);
        if (device.pendSlave.equals("slave")) {
            if (!WAApplication.instance.offline) {
                MultiroomApi.setDeviceName(device, name, null);
            } else {
                DeviceItem deviceItem = SlaveDeviceManager.getInstance().getDeviceItem(device.uuid);
                if (deviceItem != null) {
                    DeviceItem masterDeviceItem = DeviceManager.getInstance().getDeviceItem(device.Router);
                    if (masterDeviceItem != null) {
                        MultiroomApi.setSlaveDeviceName(masterDeviceItem, device, name, null);
                    }
                }
            }
        } else if (device.pendSlave.equals("master")) {
            MultiroomApi.setDeviceName(device, name, null);
        }
    }

    private void saveDeviceName(String deviceName, DeviceItem deviceToUpdate) {
        // An empty name changes nothing. Otherwise the item's Name is set and the item is saved
        // under its uuid through deviceStore.
        if (!deviceName.equals("")) {
            if (deviceToUpdate == null) return;
            deviceToUpdate.Name = deviceName;
            deviceStore.save(deviceToUpdate.uuid, deviceToUpdate);

            // Slaves list their router by its uuid, which the rename does not change; they get the
            // new name as their RouterAlias.
            List<DeviceItem> mSlaveDevicelist = SlaveDeviceManager.getInstance().getDevicesByRouter(deviceToUpdate.uuid);
            for (int i = 0; i < mSlaveDevicelist.size(); i++) {
                DeviceItem item = mSlaveDevicelist.get(i);
                item.RouterAlias = deviceName;
            }
        }
    }

    private void openSecondFragment() {
        if (getActivity() == null) return;
        SpeakerEqFragment fragment = new SpeakerEqFragment();
        WeakReference<SpeakerEqFragment> contentRef = new WeakReference<>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openThirdFragment() {
        if (getActivity() == null) return;
        AlarmClockFragment fragment = new AlarmClockFragment();
        WeakReference<AlarmClockFragment> contentRef = new WeakReference<AlarmClockFragment>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openFourthFragment() {
        if (getActivity() == null) return;
        FourthFragment fragment = new FourthFragment();
        WeakReference<FourthFragment> contentRef = new WeakReference<>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openFifthFragment() {

        if (getActivity() == null) return;
        SpeakerInfoFragment fragment = new SpeakerInfoFragment();
        WeakReference<SpeakerInfoFragment> contentRef = new WeakReference<SpeakerInfoFragment>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openFirmwareUpdate() {
        if (getActivity() == null) return;
        FirmwareUpdateFragment checkUpdateFragment = new FirmwareUpdateFragment();
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, checkUpdateFragment, true);
    }

    private void openFeedback() {// open feedback
        if (getActivity() == null) return;
        FeedbackFragment fragment = new FeedbackFragment();
        WeakReference<FeedbackFragment> contentRef = new WeakReference<FeedbackFragment>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    /**
     * The preset list is given the container id before it is added into that same container.
     */
    private void openDevCenter() {
        if (getActivity() == null) return;
        PresetListFragment presetSettingFragment = new PresetListFragment();
        presetSettingFragment.setTargetIndex(R.id.vedit_device_frame);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, presetSettingFragment, true);
    }

    // show or hide the sleep timer panel
    private void toggleTimerPanel() {
        if (timerExpanded == false) {
            timerLayout.setVisibility(View.VISIBLE);
        } else {
            timerLayout.setVisibility(View.GONE);
        }

        timerExpanded = !timerExpanded;
    }

    /**
     * Opens the Alexa settings activity, passing the device IP as the "ip" extra; nothing happens
     * without a device.
     */
    private void openAlexaSettings() {
        if (device != null) {
            Intent intent = new Intent(getActivity(), AlexaSettingsActivity.class);
            intent.putExtra("ip", device.IP);
            startActivity(intent);
        }
    }

    /**
     * Clears the label map and the device store, then finishes the hosting activity; does nothing
     * while detached.
     */
    private void exitPage() {

        if (getActivity() != null) {
            releaseResources();
            getActivity().finish();
        }
    }

    private void doNothing() {
    }

    public void onViewsReady() {
    }

    /**
     * Formats the time first, then posts the text change to the handler. Zero or negative seconds
     * clear the text instead of showing "00:00".
     */
    private void updateTimerText(final int seconds) {
        if (handler == null) return;

        final String text = formatTime(seconds);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (seconds <= 0) {
                    timerText.setText("");
                } else {
                    timerText.setText(text);
                }
            }
        });
    }

    /**
     * Hours appear only from one hour up: 125 seconds gives "02:05", and 5400 seconds gives hour
     * 1, minute 30, second 0, which is "01:30:00". Each part below 10 gets a leading zero.
     */
    private String formatTime(long totalSecond) {// [hh:]mm:ss
        long hour = totalSecond / 3600;
        long minute = (totalSecond % 3600) / 60;
        long second = totalSecond % 60;

        if (hour <= 0) {
            return (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
        }
        return (hour < 10 ? "0" : "") + hour + ":" + (minute < 10 ? "0" : "") + minute + ":" + (second < 10 ? "0" : "") + second;
    }
}
