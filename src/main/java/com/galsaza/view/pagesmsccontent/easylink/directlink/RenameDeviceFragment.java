/*
 * Lets the user name the device just linked (the application's secondaryDevice) and then moves the
 * setup flow on. bindViews fills the list with the current name followed by sorted preset names,
 * and collects the names held by other master and slave devices. A list tap or typing sets
 * selectedName; Next rejects names in usedNames and otherwise renames. renameDevice saves the name
 * locally, sends it through MultiroomApi, waits three seconds behind a loading dialog and then
 * calls routeByDeviceState. That method picks the next step from the device's project and Alexa
 * version, and for Alexa devices checks the login state before opening the Alexa ready screen.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.skin.LanguageUtil;
import com.galsaza.action.DeviceSaver;
import com.galsaza.action.MultiroomApi;
import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaAuthInfo;
import com.galsaza.service.DeviceController;
import com.galsaza.service.DeviceManager;
import com.galsaza.service.ServiceManager;
import com.galsaza.service.SlaveDeviceManager;
import com.galsaza.utils.AudioStreamUtils;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.amazon.AlexaReadyInfoFragment;
import com.galsaza.view.pagesmsccontent.amazon.DeviceSelection;
import com.galsaza.view.pagesmsccontent.easylink.LinkConstants;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.directlink.adapter.DeviceRenameAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.Vector;

import config.ThemeColors;

public class RenameDeviceFragment extends DirectLinkFragment {

    private View rootView = null;
    private DeviceSaver deviceStore = new DeviceSaver();
    /**
     * The list shown to the user: index 0 is the device's current name, followed by the presets in
     * natural sort order.
     */
    private Vector<String> nameChoices;
    private String[] renameOptions;
    private ListView nameListView;
    private DeviceRenameAdapter nameAdapter;
    private EditText nameEdit;
    /**
     * Stays null until a list tap or a non-empty edit; bindViews prefills the text before the
     * watcher exists, so the prefill does not count.
     */
    private String selectedName;
    /**
     * Names of the other known devices, used to block duplicates.
     */
    private List<String> usedNames;

    /**
     * Carries work from the timer thread back to the main thread, where views and fragments must
     * be changed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_rename, null);
            bindViews();
            setupListeners();
            initEditorState();
            bindNavigationButtons(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A simple-setup project goes straight to the success step. A device with no alexa_ver goes to
     * the switch-network step when Wi-Fi is connected, or ends the activity when it is not. Any
     * other device is checked for Alexa login. A null secondaryDevice does nothing, and the host
     * must be a LinkDeviceAddActivity.
     */
    private void routeByDeviceState() {
        final DeviceItem item = WAApplication.instance.secondaryDevice;
        if (item == null) return;
        if (DeviceProjectChecker.getInstance().isSimpleSetupProject(item.devStatus.project)) {
            ((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_SPEAKER_CONNECT_SUCCESS);
        } else {
            if (StringUtils.isEmpty(WAApplication.instance.secondaryDevice.devStatus.alexa_ver)) {
                if (NetworkUtils.isWifiConnected()) {
                    ((LinkDeviceAddActivity) this.getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SWITCH_NETWORK);
                } else getActivity().finish();
            } else {
                checkAlexaLogin(item);
            }
        }
    }


    public void bindViews() {
        setTitle(rootView, LanguageUtil.getString("Name_Device"));
        setPrevKeepsSpace(rootView, false);
        renameOptions = getResources().getStringArray(R.array.devicemanage_devicerename_list_002);
        nameListView = (ListView) rootView.findViewById(R.id.name_list);
        nameEdit = (EditText) rootView.findViewById(R.id.edit_name);
        nameAdapter = new DeviceRenameAdapter(getActivity());


        nameEdit.setTextColor(ThemeColors.primaryTextColor);
        nameEdit.setHintTextColor(ThemeColors.primaryTextColor);

        // The HashSet drops duplicate presets, which are sorted later; the TreeSet keeps used
        // names unique and sorted.
        Set<String> preset = new HashSet<>(20);
        Set<String> adopted = new TreeSet<>();

        List<DeviceItem> masters = DeviceManager.getInstance().getDeviceList();
        DeviceItem[] slaves = SlaveDeviceManager.getInstance().getAllDeviceItems().toArray(new DeviceItem[]{});
        DeviceItem dev = WAApplication.instance.secondaryDevice;
        DeviceItem master;

        for (int i = 0; i < renameOptions.length; i++) {
            preset.add(renameOptions[i]);
        }

        for (int i = 0; i < masters.size(); i++) {
            try {
                master = masters.get(i);
                // Masters carrying the renamed device's own name are skipped, so keeping that name
                // is not a clash; slaves below are added without this check. Entries that throw,
                // such as one with a null Name, are skipped by the empty catch.
                if (master == null || master.Name.length() <= 0 || master.Name.equals(dev.Name)) continue;
                adopted.add(master.Name);
            } catch (Exception e) {
            }
        }

        for (int i = 0; i < slaves.length; i++) {
            try {
                master = slaves[i];
                if (master == null || master.Name.length() <= 0) continue;
                adopted.add(master.Name);
            } catch (Exception e) {
            }
        }

        usedNames = new ArrayList<>();
        nameChoices = new Vector<>(20);

        usedNames.addAll(adopted);
        nameChoices.addAll(preset);
        Collections.sort(nameChoices, null);

        // dev is used here outside any try, so secondaryDevice must be non-null before this view
        // is created.
        String name = dev.Name;
        nameChoices.add(0, name);
        nameAdapter.setNames(nameChoices);
        nameListView.setAdapter(nameAdapter);
        nameEdit.setText(name);
    }

    public void setupListeners() {
        nameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is highlighted even when selectName rejects it as used.
                selectName(position);
                nameAdapter.setSelectedPosition(position);
                nameAdapter.notifyDataSetChanged();
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null)
                    return;
                String deviceName = s.toString();
                // Clearing the field keeps the previous selectedName, since empty text returns
                // early.
                if (StringUtils.isEmpty(deviceName))
                    return;

                selectedName = deviceName;
            }

        });
    }

    @Override
    public void onPrevClicked() {
        super.onPrevClicked();
        routeByDeviceState();
    }

    @Override
    public void onNextClicked() {
        super.onNextClicked();
        // A used name shows a toast and stays on this screen; otherwise a name StringUtils reports
        // as non-empty is applied, and anything else routes on without renaming.
        if (usedNames.contains(selectedName)) {
            WAApplication.instance.showToast(this.getActivity(), true,getString(R.string.Please_Refresh__This_Name_Has_Been_Used));
        } else {
            if (!StringUtils.isEmpty(selectedName)) {
                renameDevice(selectedName);
            }
            else
            {
                routeByDeviceState();
            }
        }
    }

    public void initEditorState() {
        // Row 0 holds the current name, so it starts checked.
        nameListView.setItemChecked(0, true);
        ViewGroup root = (ViewGroup) getActivity().getWindow().getDecorView();
        ViewUtils.applyTheme(root);
        AudioStreamUtils.setMusicVolumeControl(getActivity());
    }

    private void renameDevice(final String newName) {
        DeviceItem item = WAApplication.instance.secondaryDevice;
        if (item == null) return;

        // Renaming happens only for a non-empty name that differs from the current one; the same
        // name routes at once, without saving or waiting.
        if (newName != null && newName.length() != 0 && !newName.equals(item.Name)) {
            // The local save also changes item.Name before the device calls below are made.
            saveDeviceName(newName, item);

            // Slaves are renamed directly while online. Offline, a slave still known to
            // SlaveDeviceManager is renamed through its router master, looked up by item.Router,
            // and is skipped when that master is missing. Masters are renamed directly; other
            // pendSlave values send nothing.
            if (item.pendSlave.equals("slave")) {
                if (!WAApplication.instance.offline) {
                    MultiroomApi.setDeviceName(item, newName);
                } else if (SlaveDeviceManager.getInstance().getDeviceItem(item.uuid) != null) {
                    DeviceItem p = DeviceManager.getInstance().getDeviceItem(item.Router);
                    if (p != null)
                        MultiroomApi.setSlaveDeviceName(p, item, newName, new EmptyCallback());
                }
            } else if (item.pendSlave.equals("master")) {
                MultiroomApi.setDeviceName(item, newName);
            }

            WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));

            // The Timer thread waits 3000 ms and then posts to mainHandler, because hiding the
            // dialog and routing change the UI; navigation continues after the delay with no check
            // of the device's reply.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            routeByDeviceState();
                        }
                    });
                }
            }, 3000);
        } else {
            routeByDeviceState();
        }
    }


    /**
     * Persists the new name under the device uuid, then updates the RouterAlias of slaves found by
     * router uuid.
     */
    private void saveDeviceName(String newName, DeviceItem item) {
        // An empty name or a null item returns without touching storage.
        if (newName.equals("") || item == null)
            return;

        item.Name = newName;
        deviceStore.save(item.uuid, item);

        // Slaves list their router by its uuid, which the rename does not change.
        List<DeviceItem> slaves = SlaveDeviceManager.getInstance().getDevicesByRouter(item.uuid);
        for (int i = 0; i < slaves.size(); i++) {
            // RouterAlias changes only in memory; only the renamed device itself is passed to
            // deviceStore.
            slaves.get(i).RouterAlias = newName;
        }
    }

    public void selectName(int position) {
        // Positions past the list end are ignored. A used name clears the edit and sets
        // selectedName to "" explicitly, because the watcher returns early on empty text and would
        // otherwise keep the old value.
        if (position >= nameChoices.size()) return;
        if (this.usedNames != null)
            for (String name : usedNames) {
                if (nameChoices.get(position).equals(name)) {
                    nameEdit.setText("");
                    selectedName = "";
                    WAApplication.instance.showToast(this.getActivity(), true,getString(R.string.Please_Change__This_Name_Has_Been_Used));
                    return;
                }
            }
        String name = nameChoices.get(position);
        nameEdit.setText(name);
        nameEdit.requestFocus();
        this.selectedName = name;
    }

    private void checkAlexaLogin(final DeviceItem item) {
        // With no controller for the uuid, the method returns without routing or feedback, leaving
        // the user on this screen.
        final DeviceController host = ServiceManager.getInstance().getController(item.uuid);
        if (host == null) return;
        WAApplication.instance.showLoading(getActivity(), true, this.getResources().getString(R.string.Please_wait));
        AlexaManager.fetchUserInfo(host, "ALEXA", new AlexaManager.AlexaCallback() {
            @Override
            public void onLoginStatus(AlexaAuthInfo info) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                // Only "login" and "not login" open the Alexa screen, passing true and false to
                // setSwitchAccount; any other status just hides the loading dialog.
                if (info.status.equals("login")) {
                    showAmazonFragment(item, true);
                } else if (info.status.equals("not login")) {
                    showAmazonFragment(item, false);
                }
            }

            @Override
            public void onError(int code, Exception e) {
                // Errors hide the dialog and show the code and exception message in a toast; the
                // user stays on this screen.
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true,"Code = " + code + " (" + e.getMessage() + ")");
            }
        });
    }

    private void showAmazonFragment(final DeviceItem item, final boolean autoLogin) {
        // The fragment swap is posted to the main thread, whatever thread delivers the Alexa
        // callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AlexaReadyInfoFragment frag = new AlexaReadyInfoFragment();
                DeviceSelection linkInfo = new DeviceSelection();
                // state carries the id of the container the Alexa screen is placed in, and
                // lastState carries the page type from LinkConstants.
                linkInfo.state = R.id.vlink_add_frame;
                linkInfo.lastState = LinkConstants.pageType;
                linkInfo.device = item;
                frag.setLinkInfo(linkInfo);
                frag.setSwitchAccount(autoLogin);
                FragmentHelper.replaceFragment(getActivity(), R.id.vlink_add_frame, frag, true);
            }
        });
    }

}
