/*
 * Shows a settings list for the application's secondary speaker and lets the user change its
 * language, its Alexa language and its device password. On creation the view builds a fixed set of
 * labelled rows, and once the activity exists it fetches the device properties (or, for a slave
 * while offline, rebuilds them from cached device fields) and fills the rows by index. Network
 * callbacks hand their results back through the base class handler or the Alexa handler before
 * touching the list or adapter. Row clicks are routed by label to dialogs, and the four buttons
 * each open another fragment in the same frame.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.action.DeviceApi;
import com.galsaza.action.alexa.AlexaManager;
import com.galsaza.action.firmware.DeviceNameFormatter;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.adapter.alarm.SpeakerInfoAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.alarm.SpeakerInfoItem;
import com.galsaza.model.menubar.DeviceFeatures;
import com.galsaza.model.menubar.MenuBarFeatureUtils;
import com.galsaza.service.DeviceManager;
import com.galsaza.storage.BuildDatePrefs;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.DeviceProjectChecker;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dialog.ActionSheetDialog;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkConnectSuccessFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class SpeakerInfoFragment extends SpeakerSettingBaseFragment {
    private Button btnEdit = null;
    private Button btnEasyLink = null;
    private Button btnSettings = null;
    private Button btnOption = null;
    private ListView listInfo = null;
    private TextView titleView = null;
    private SpeakerInfoAdapter adapter = null;
    /**
     * Row model shared by the adapter, the network callbacks and the click handlers; rows are
     * addressed by fixed index, so the order built in buildInfoItems must match the indices used
     * in updateInfoItems and updateLanguageItem. It becomes null after the option page is opened
     * and is rebuilt by initViews.
     */
    private List<SpeakerInfoItem> infoItems = new ArrayList<>();
    private DeviceItem device = null;
    /**
     * Language code most recently accepted by the device through changeLanguage;
     * updateLanguageItem copies it into row 6.
     */
    private String currentLanguage = "";
    /**
     * Display text for the Alexa language row, written from the Alexa network callbacks and read
     * by alexaLanguageHandler after the message arrives.
     */
    private String pendingLanguage = "";
    /**
     * Receives the password dialog's result; an invalid password leaves the dialog open so the
     * user can retry.
     */
    PasswordEditorDialog.PasswordEditorListener dialogListener = new PasswordEditorDialog.PasswordEditorListener() {

        @Override
        public void onCancel() {
        }

        @Override
        public void onConfirm(final Dialog myDialog, final String newPassword) {
            // The work is posted to the base class handler, so when that handler is null a
            // confirmed password is silently ignored and the dialog stays open.
            if (SpeakerInfoFragment.this.handler != null) {
                SpeakerInfoFragment.this.handler.post(new Runnable() {

                    public void run() {
                        // On failure only a toast is shown and the method returns before dismiss,
                        // keeping the entered text in the dialog.
                        if (!StringUtils.isValidPassword(newPassword)) {
                            WAApplication.instance.showToast(SpeakerInfoFragment.this.getActivity(), true, SpeakerInfoFragment.this.resources.getString(R.string.Password_length_needs_to_be_at_least_8));
                            return;
                        }
                        // The device is sent the new password before the dialog closes, so the
                        // toast from resetPassword appears while the dialog is still dismissing.
                        SpeakerInfoFragment.this.resetPassword(newPassword);
                        myDialog.dismiss();
                    }
                });
            }
        }
    };
    /**
     * Created with no Looper argument, so it runs on the thread that constructs the fragment; the
     * Alexa callbacks send message 1 here so the list and adapter are updated on that thread
     * rather than the callback thread. The message code itself is not checked.
     */
    private Handler alexaLanguageHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Guards against the list being nulled by clearInfoItems or still empty, and writes
            // only when row 7 is the Alexa language row.
            if (SpeakerInfoFragment.this.infoItems != null && SpeakerInfoFragment.this.infoItems.size() > 7
                    && SpeakerInfoFragment.this.resources.getString(R.string.choose_language_notice6).equals(SpeakerInfoFragment.this.infoItems.get(7).mLabel)) {
                SpeakerInfoItem languageItem = SpeakerInfoFragment.this.infoItems.get(7);
                languageItem.mhintContent = SpeakerInfoFragment.this.pendingLanguage;
                languageItem.mContent = SpeakerInfoFragment.this.pendingLanguage;
                DebugLog.logVerbose("MUZO-UI", "showAlexaLanHandler curLang: " + SpeakerInfoFragment.this.pendingLanguage);
                SpeakerInfoFragment.this.adapter.setSpeakers(SpeakerInfoFragment.this.infoItems);
                SpeakerInfoFragment.this.adapter.notifyDataSetChanged();
            }
        }
    };
    /**
     * One listener serves all four buttons; onButtonClick tells them apart by identity.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        public void onClick(View v) {
            SpeakerInfoFragment.this.onButtonClick(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is kept across view recreation; a View can have only one parent, so a
        // reused root must be removed from its old container before the framework attaches it
        // again, otherwise adding it throws IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_info, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // These run on every view creation, so the adapter and the row list are rebuilt each time,
        // replacing whatever openOptionPage cleared.
        initViews();
        bindListeners();
        initData();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading is started here rather than in onCreateView because it shows a loading dialog on
        // getActivity() and posts back through the handler.
        loadDeviceInfo();
    }

    /**
     * Empties and then drops the list; every later reader must cope with a null list until
     * initViews runs again.
     */
    private void clearInfoItems() {
        if (this.infoItems != null) {
            this.infoItems.clear();
            this.infoItems = null;
        }
    }

    public void initViews() {
        // The device is captured once here; changeAlexaLanguage, fetchAlexaLanguage and
        // updateInfoItems read WAApplication.instance.secondaryDevice again instead of this field.
        this.device = WAApplication.instance.secondaryDevice;
        this.resources = WAApplication.instance.getResources();
        this.listInfo = (ListView) rootView.findViewById(R.id.vlist);
        this.btnEdit = (Button) rootView.findViewById(R.id.vbtn1);
        this.btnEasyLink = (Button) rootView.findViewById(R.id.vbtn2);
        this.btnSettings = (Button) rootView.findViewById(R.id.vbtn3);
        this.btnOption = (Button) rootView.findViewById(R.id.vbtn4);
        this.titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        this.titleView.setText(this.resources.getString(R.string.Speaker_Info).toUpperCase());
        // When the device or its status is missing, the EasyLink button keeps whatever visibility
        // the layout gives it.
        if (this.device != null && this.device.devStatus != null) {
            if (DeviceProjectChecker.getInstance().isEasyLinkProject(this.device.devStatus.project)) {
                this.btnEasyLink.setVisibility(View.VISIBLE);
            } else {
                this.btnEasyLink.setVisibility(View.GONE);
            }
        }
        // A fresh list is created before buildInfoItems because openOptionPage may have set the
        // field to null.
        this.adapter = new SpeakerInfoAdapter(getActivity());
        this.infoItems = new ArrayList<>();
        buildInfoItems();
        this.adapter.setSpeakers(this.infoItems);
        this.listInfo.setAdapter(this.adapter);
    }

    /**
     * Builds the rows in a fixed order that fixes their indices: 0 Wi-Fi network, 1 name, 2 SSID,
     * 3 IP, 4 firmware, 5 Wi-Fi strength, 6 language. Each row starts with empty content and is
     * filled later by updateInfoItems.
     */
    private void buildInfoItems() {
        SpeakerInfoItem item = new SpeakerInfoItem();
        item.mLabel = this.resources.getString(R.string.Wi__Fi_Network);
        item.mContent = "";
        this.infoItems.add(item);
        SpeakerInfoItem item2 = new SpeakerInfoItem();
        item2.mLabel = this.resources.getString(R.string.Speaker_Name);
        item2.mContent = "";
        this.infoItems.add(item2);
        SpeakerInfoItem item3 = new SpeakerInfoItem();
        item3.mLabel = this.resources.getString(R.string.SSID);
        item3.mContent = "";
        this.infoItems.add(item3);
        SpeakerInfoItem item4 = new SpeakerInfoItem();
        item4.mLabel = this.resources.getString(R.string.IP);
        item4.mContent = "";
        this.infoItems.add(item4);
        SpeakerInfoItem item5 = new SpeakerInfoItem();
        item5.mLabel = this.resources.getString(R.string.Firmware_Version);
        item5.mContent = "";
        this.infoItems.add(item5);
        SpeakerInfoItem item6 = new SpeakerInfoItem();
        item6.mLabel = this.resources.getString(R.string.Wi__Fi_Strength);
        item6.mContent = "";
        this.infoItems.add(item6);
        SpeakerInfoItem item7 = new SpeakerInfoItem();
        item7.mLabel = this.resources.getString(R.string.Language);
        item7.mContent = "";
        this.infoItems.add(item7);
        // The Alexa language row is added only when the device reports a non-empty Alexa version,
        // so it occupies index 7 in that case; otherwise the password row moves up from 8 to 7.
        if (this.device != null && this.device.devStatus != null && !StringUtils.isEmpty(this.device.devStatus.alexa_ver)) {
            SpeakerInfoItem item8 = new SpeakerInfoItem();
            item8.mLabel = this.resources.getString(R.string.choose_language_notice6);
            item8.mContent = "";
            this.infoItems.add(item8);
        }
        SpeakerInfoItem item9 = new SpeakerInfoItem();
        item9.mLabel = this.resources.getString(R.string.Device_password);
        item9.mContent = "";
        this.infoItems.add(item9);
    }

    public void initData() {
    }

    /**
     * Both click paths feed the same dialogs: buttons go through clickListener, and list rows are
     * dispatched by their label text.
     */
    public void bindListeners() {
        this.btnEdit.setOnClickListener(this.clickListener);
        this.btnEasyLink.setOnClickListener(this.clickListener);
        this.btnSettings.setOnClickListener(this.clickListener);
        this.btnOption.setOnClickListener(this.clickListener);
        // Rows are matched by label rather than by position because the password row's index
        // depends on whether the Alexa row exists.
        this.listInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Guards clicks that arrive after openOptionPage has nulled the list or for a
                // position the list no longer holds.
                if (SpeakerInfoFragment.this.infoItems == null || position >= SpeakerInfoFragment.this.infoItems.size()) {
                    return;
                }
                SpeakerInfoItem item = (SpeakerInfoItem) SpeakerInfoFragment.this.infoItems.get(position);
                // The raw language code stored in mhintContent, not the display text, is passed so
                // the dialog can skip reselecting the current language.
                if (item.mLabel.equals(SpeakerInfoFragment.this.resources.getString(R.string.Language))) {
                    SpeakerInfoFragment.this.showLanguageDialog(((SpeakerInfoItem) SpeakerInfoFragment.this.infoItems.get(position)).mhintContent);
                }
                if (item.mLabel.equals(SpeakerInfoFragment.this.resources.getString(R.string.Device_password))) {
                    SpeakerInfoFragment.this.showPasswordDialog();
                }
                if (item.mLabel.equals(SpeakerInfoFragment.this.resources.getString(R.string.choose_language_notice6))) {
                    SpeakerInfoFragment.this.showAlexaLanguageDialog(((SpeakerInfoItem) SpeakerInfoFragment.this.infoItems.get(position)).mhintContent);
                }
            }
        });
    }

    /**
     * A new dialog is built on each call and is shown only when a device is present; its confirm
     * result goes to dialogListener.
     */
    private void showPasswordDialog() {
        if (this.device != null) {
            PasswordEditorDialog dlg = new PasswordEditorDialog(getActivity());
            if (!dlg.isShowing()) {
                dlg.setAliasHint("");
                dlg.setPasswordVisible(true);
                dlg.setAliasText("");
                dlg.setTitleText(this.resources.getString(R.string.Device_password));
                dlg.setAliasColor(this.resources.getColor(R.color.blue_txt_normal));
                dlg.setTitleColor(this.resources.getColor(R.color.blue_txt_normal));
                dlg.setButtonTexts(this.resources.getString(R.string.Cancel), this.resources.getString(R.string.Confirm));
                dlg.setListener(this.dialogListener);
                dlg.show();
            }
        }
    }

    /**
     * The password is passed to DeviceApi.setNetwork and the success toast is shown immediately
     * afterwards, since no callback is given to report the device's answer.
     */
    private void resetPassword(String newPassword) {
        DeviceApi.setNetwork(this.device, newPassword);
        WAApplication.instance.showToast(getActivity(), true, this.resources.getString(R.string.The_password_has_reset));
    }

    /**
     * Builds a language picker from a bitmask: the project's custom mask wins, then its alternate
     * mask, then the fixed value 4 for projects using the default mask, and otherwise the mask the
     * device reported in its status. Each language is added only when its bit index passes
     * isMaskFeatureSupported, checking indices 1, 2, 3, 5, 6, 7 and 8.
     */
    private void showLanguageDialog(final String curLang) {
        int languageCode;
        if (this.device != null) {
            ActionSheetDialog dlg = new ActionSheetDialog(getActivity()).build().setCancelable(true).setCanceledOnTouchOutside(true);
            dlg.setTitleText(this.resources.getString(R.string.Change_speaker_language));
            if (DeviceProjectChecker.getInstance().hasCustomLanguages(this.device.devStatus.project)) {
                languageCode = DeviceProjectChecker.getInstance().getCustomLanguages(this.device.devStatus.project);
            } else if (DeviceProjectChecker.getInstance().hasAlternateLanguages(this.device.devStatus.project)) {
                languageCode = DeviceProjectChecker.getInstance().getAlternateLanguages(this.device.devStatus.project);
            } else if (DeviceProjectChecker.getInstance().usesDefaultLanguageMask(this.device.devStatus.project)) {
                languageCode = 4;
            } else {
                languageCode = this.device.devStatus.languages;
            }
            // The same DeviceFeatures instance is queried for every language entry below.
            DeviceFeatures deviceFeature = new DeviceFeatures(languageCode);
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 1)) {
                dlg.addItem(this.resources.getString(R.string.Chinese), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        // Selecting the language already shown in row 6 sends nothing; a null
                        // current code always sends the change. The same rule holds for each entry
                        // below with its own code.
                        if (curLang == null || !curLang.equals("zh_cn")) {
                            SpeakerInfoFragment.this.changeLanguage("zh_cn");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 2)) {
                dlg.addItem(this.resources.getString(R.string.English), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("en_us")) {
                            SpeakerInfoFragment.this.changeLanguage("en_us");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 3)) {
                dlg.addItem(this.resources.getString(R.string.German), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("Ger_de")) {
                            SpeakerInfoFragment.this.changeLanguage("Ger_de");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 5)) {
                dlg.addItem(this.resources.getString(R.string.Spanish), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("spanish")) {
                            SpeakerInfoFragment.this.changeLanguage("spanish");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 6)) {
                dlg.addItem(this.resources.getString(R.string.French), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("french")) {
                            SpeakerInfoFragment.this.changeLanguage("french");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 7)) {
                dlg.addItem(this.resources.getString(R.string.Portuguese), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("portuguese")) {
                            SpeakerInfoFragment.this.changeLanguage("portuguese");
                        }
                    }
                });
            }
            if (MenuBarFeatureUtils.isMaskFeatureSupported(deviceFeature, 8)) {
                dlg.addItem(this.resources.getString(R.string.Italian), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onItemClick(int which) {
                        if (curLang == null || !curLang.equals("italian")) {
                            SpeakerInfoFragment.this.changeLanguage("italian");
                        }
                    }
                });
            }
            dlg.show();
        }
    }

    /**
     * The loading dialog is shown before the device check, and it is only hidden from the
     * callbacks, which run solely when a device is present.
     */
    private void changeLanguage(final String language) {
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        if (this.device != null) {
            // On success the code is remembered and row 6 is refreshed; on failure
            // updateLanguageItem(false) only hides the loading dialog and the row keeps its old
            // value.
            DeviceApi.setLanguage(this.device, language, new EmptyCallback() {

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    SpeakerInfoFragment.this.currentLanguage = language;
                    SpeakerInfoFragment.this.updateLanguageItem(true);
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                    SpeakerInfoFragment.this.updateLanguageItem(false);
                }
            });
        }
    }

    /**
     * Offers exactly three Alexa languages regardless of the mask chosen below; each entry passes
     * its display text and locale code to changeAlexaLanguage, and is skipped when curLang already
     * equals that locale code.
     */
    private void showAlexaLanguageDialog(final String curLang) {
        int languageCode;
        if (this.device != null) {
            ActionSheetDialog dlg = new ActionSheetDialog(getActivity()).build().setCancelable(true).setCanceledOnTouchOutside(true);
            dlg.setTitleText(this.resources.getString(R.string.choose_language_notice5));
            if (DeviceProjectChecker.getInstance().hasCustomLanguages(this.device.devStatus.project)) {
                languageCode = DeviceProjectChecker.getInstance().getCustomLanguages(this.device.devStatus.project);
            } else if (DeviceProjectChecker.getInstance().hasAlternateLanguages(this.device.devStatus.project)) {
                languageCode = DeviceProjectChecker.getInstance().getAlternateLanguages(this.device.devStatus.project);
            } else {
                languageCode = this.device.devStatus.languages;
            }
            new DeviceFeatures(languageCode);
            dlg.addItem(this.resources.getString(R.string.choose_alexa_language_1), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                @Override
                public void onItemClick(int which) {
                    if (curLang == null || !curLang.equals("en-US")) {
                        SpeakerInfoFragment.this.changeAlexaLanguage(SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_1_simple), "en-US");
                    }
                }
            });
            dlg.addItem(this.resources.getString(R.string.choose_alexa_language_2), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                @Override
                public void onItemClick(int which) {
                    if (curLang == null || !curLang.equals("en-GB")) {
                        SpeakerInfoFragment.this.changeAlexaLanguage(SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_2_simple), "en-GB");
                    }
                }
            });
            dlg.addItem(this.resources.getString(R.string.choose_alexa_language_3), this.resources.getColor(R.color.blue_txt_normal), new ActionSheetDialog.ActionSheetListener() {

                @Override
                public void onItemClick(int which) {
                    if (curLang == null || !curLang.equals("de-DE")) {
                        SpeakerInfoFragment.this.changeAlexaLanguage(SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_3), "de-DE");
                    }
                }
            });
            dlg.show();
        }
    }

    /**
     * Sends the locale code to the Alexa service at the secondary device's IP address; on success
     * the display text, not the code, becomes pendingLanguage and is shown by
     * alexaLanguageHandler, while on failure only the loading dialog is hidden.
     */
    private void changeAlexaLanguage(final String languageText, String languageCode) {
        WAApplication.instance.showLoading(getActivity(), true, getActivity().getString(R.string.Please_wait));
        AlexaManager.setLanguage(WAApplication.instance.secondaryDevice.IP, languageCode, new EmptyCallback() {

            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                WAApplication.instance.showLoading(SpeakerInfoFragment.this.getActivity(), false, null);
                // pendingLanguage must be set before the message is sent, because the handler
                // reads it when it runs the message.
                SpeakerInfoFragment.this.pendingLanguage = languageText;
                SpeakerInfoFragment.this.alexaLanguageHandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                WAApplication.instance.showLoading(SpeakerInfoFragment.this.getActivity(), false, null);
            }
        });
    }

    /**
     * Always hides the loading dialog on the handler's thread; only on success does it write the
     * code into row 6's hint and its readable name into row 6's content. Row 6 is the language row
     * in every layout built by buildInfoItems.
     */
    private void updateLanguageItem(final boolean success) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(SpeakerInfoFragment.this.getActivity(), false, null);
                    if (success && SpeakerInfoFragment.this.device != null) {
                        String language = SpeakerInfoFragment.this.languageCodeToName(SpeakerInfoFragment.this.currentLanguage);
                        // Index 6 is fixed because the optional Alexa row is inserted after it.
                        SpeakerInfoItem item = SpeakerInfoFragment.this.infoItems.get(6);
                        item.mhintContent = SpeakerInfoFragment.this.currentLanguage;
                        item.mContent = language;
                        SpeakerInfoFragment.this.adapter.setSpeakers(SpeakerInfoFragment.this.infoItems);
                        SpeakerInfoFragment.this.adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Reads the device's current Alexa locale and maps it to display text for the Alexa row. It is
     * chained after updateInfoItems in loadDeviceInfo, so the Alexa row is filled only on the
     * online path.
     */
    private void fetchAlexaLanguage() {
        final DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
        if (deviceItem != null) {
            AlexaManager.getLanguage(deviceItem.IP, new EmptyCallback() {

                @Override
                public void onSuccess(Object data) {
                    super.onSuccess(data);
                    if (data == null) {
                        return;
                    }
                    // The callback's data is expected to be an OkHttpResponseItem whose body holds
                    // the locale code, for example "en-GB".
                    OkHttpResponseItem ritem = (OkHttpResponseItem) data;
                    if (ritem != null) {
                        String curLang = ritem.body;
                        if (curLang != null) {
                            // An unrecognised locale leaves pendingLanguage unchanged, so the row
                            // shows the previous text, which is empty until a locale has been
                            // matched.
                            if (curLang.equals("en-US")) {
                                SpeakerInfoFragment.this.pendingLanguage = SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_1_simple);
                            } else if (curLang.equals("en-GB")) {
                                SpeakerInfoFragment.this.pendingLanguage = SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_2_simple);
                            } else if (curLang.equals("de-DE")) {
                                SpeakerInfoFragment.this.pendingLanguage = SpeakerInfoFragment.this.resources.getString(R.string.choose_alexa_language_3);
                            }
                            // The message is sent whenever the body is non-null, even when no
                            // locale matched.
                            SpeakerInfoFragment.this.alexaLanguageHandler.sendEmptyMessage(1);
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    super.onFailure(e);
                }
            });
        }
    }

    /**
     * Fetches live properties unless the device is marked as a slave while the application is
     * offline; in that one case it fills the rows from fields already cached on the DeviceItem
     * instead. The live path hides the loading dialog and updates rows on the handler thread, then
     * asks for the Alexa language.
     */
    private void loadDeviceInfo() {
        if (this.device != null) {
            if (!this.device.pendSlave.equals("slave") || !WAApplication.instance.offline) {
                WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
                DeviceApi.fetchDeviceProperty(this.device, new DeviceApi.DevicePropertyCallback() {

                    @Override
                    public void onPropertyReceived(String ip, final DeviceProperty property) {
                        if (SpeakerInfoFragment.this.handler != null) {
                            SpeakerInfoFragment.this.handler.post(new Runnable() {

                                public void run() {
                                    WAApplication.instance.showLoading(SpeakerInfoFragment.this.getActivity(), false, null);
                                    SpeakerInfoFragment.this.updateInfoItems(property);
                                    SpeakerInfoFragment.this.fetchAlexaLanguage();
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(SpeakerInfoFragment.this.getActivity(), false, null);
                    }
                });
            } else if (this.handler != null) {
                // The cached fields are mapped onto the same property names the live fetch fills,
                // so updateInfoItems treats both paths the same way.
                DeviceProperty lastProperty = new DeviceProperty();
                lastProperty.DeviceName = this.device.Name;
                lastProperty.ssid = this.device.ssidName;
                lastProperty.uuid = this.device.uuid;
                // Strip the "uuid:" prefix and the last character
                if (!TextUtils.isEmpty(lastProperty.uuid) && lastProperty.uuid.indexOf("uuid:") == 0) {
                    lastProperty.uuid = lastProperty.uuid.substring(5, lastProperty.uuid.length() - 1);
                }
                lastProperty.apcli0 = this.device.IP;
                lastProperty.essid = this.device.RouterAlias;
                lastProperty.firmware = this.device.Version;
                // The build date is looked up with the device's full uuid, not the stripped value
                // placed in lastProperty.
                lastProperty.release = BuildDatePrefs.getBuildDate(WAApplication.instance, this.device.uuid);
                updateInfoItems(lastProperty);
            }
        }
    }

    /**
     * Copies property values into rows 0 to 6 by index and clears row 7, then refreshes the
     * adapter once. Any exception inside, including a null list after openOptionPage, a too-short
     * list or a non-numeric RSSI, is caught and printed, so a partial update can leave earlier
     * rows changed and the adapter not refreshed.
     */
    private void updateInfoItems(DeviceProperty property) {
        if (property != null) {
            try {
                DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
                if (deviceItem != null) {
                    // The ESSID arrives hex-encoded and is decoded to text; for a slave device the
                    // master's SSID name, looked up through the slave's Router field, replaces it
                    // when the master is known.
                    if (property.essid != null) {
                        SpeakerInfoItem item1 = this.infoItems.get(0);
                        item1.mContent = BytesUtils.hexToText(property.essid);
                        if (deviceItem != null && deviceItem.pendSlave.equals("slave")) {
                            DeviceItem master = DeviceManager.getInstance().getDeviceItem(deviceItem.Router);
                            if (master != null) {
                                item1.mContent = master.ssidName;
                            }
                        }
                    }
                    // A blank device name, including one made only of spaces, falls back to the
                    // SSID from the property.
                    if (deviceItem.Name.trim().length() == 0) {
                        this.infoItems.get(1).mContent = property.ssid;
                    } else {
                        this.infoItems.get(1).mContent = deviceItem.Name;
                    }
                    if (property.ssid != null) {
                        this.infoItems.get(2).mContent = property.ssid;
                    }
                    // The IP comes from the DeviceItem rather than from the property, in both the
                    // live and the offline path.
                    if (deviceItem.IP != null) {
                        this.infoItems.get(3).mContent = deviceItem.IP;
                    }
                    // The MCU version is appended after a dot only when non-empty; a normalized
                    // firmware N with mcu_ver "12" shows as N.12, and an empty mcu_ver shows N
                    // alone.
                    if (property.firmware != null) {
                        String firmware = DeviceNameFormatter.normalizeName(property.firmware);
                        String mcu = property.mcu_ver;
                        this.infoItems.get(4).mContent = firmware + (StringUtils.isEmpty(mcu) ? "" : "." + mcu);
                    }
                    // Type 1 is set on this row before its content becomes the percentage from
                    // rssiToPercent.
                    if (property.rssi != null) {
                        SpeakerInfoItem item6 = this.infoItems.get(5);
                        item6.type = 1;
                        item6.mContent = "" + rssiToPercent(property.rssi);
                    }
                    if (property.language != null) {
                        String language = languageCodeToName(property.language);
                        SpeakerInfoItem item7 = this.infoItems.get(6);
                        item7.mhintContent = property.language;
                        item7.mContent = language;
                    }
                    // Index 7 is the Alexa row when it exists and the password row otherwise;
                    // whichever it is, its content is emptied here on every update.
                    this.infoItems.get(7).mContent = "";
                    this.adapter.setSpeakers(this.infoItems);
                    this.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Maps an RSSI value in dBm to a signal strength from 0 to 100
    private int rssiToPercent(String rssiStr) {
        // Integer arithmetic in three bands: at or above -50 gives 100; -80 to -51 scales as
        // (rssi+80)*26/10+24, so -60 gives 20*26/10+24 = 52+24 = 76 and -80 gives 24; -90 to -81
        // gives (rssi+90)*26/10, so -81 gives 234/10 = 23 and -85 gives 13; below -90 gives 0.
        int rssi = Integer.parseInt(rssiStr);
        if (rssi >= -50) {
            return 100;
        }
        if (rssi >= -80) {
            return ((rssi + 80) * 26) / 10 + 24;
        }
        if (rssi >= -90) {
            return ((rssi + 90) * 26) / 10;
        }
        return 0;
    }

    /**
     * Maps a device language code to its localised name; codes are compared after trimming, so "
     * en_us " still gives English, while an empty or unrecognised code gives an empty string. The
     * codes match those sent by the entries in showLanguageDialog.
     */
    private String languageCodeToName(String code) {
        if (code.length() == 0) {
            return "";
        }
        if (code.trim().equals("zh_cn")) {
            return this.resources.getString(R.string.Chinese);
        }
        if (code.trim().equals("en_us")) {
            return this.resources.getString(R.string.English);
        }
        if (code.trim().equals("Ger_de")) {
            return this.resources.getString(R.string.German);
        }
        if (code.trim().equals("spanish")) {
            return this.resources.getString(R.string.Spanish);
        }
        if (code.trim().equals("french")) {
            return this.resources.getString(R.string.French);
        }
        if (code.trim().equals("portuguese")) {
            return this.resources.getString(R.string.Portuguese);
        }
        if (code.trim().equals("italian")) {
            return this.resources.getString(R.string.Italian);
        }
        return "";
    }

    /**
     * Buttons are compared by reference against the fields set in initViews.
     */
    private void onButtonClick(View v) {
        if (v == this.btnEdit) {
            openFirmwareUpdate();
        } else if (v == this.btnEasyLink) {
            openEasyLink();
        } else if (v == this.btnSettings) {
            openRestoreFactory();
        } else if (v == this.btnOption) {
            openOptionPage();
        }
    }

    /**
     * Each button opens its page by adding a new fragment into the vedit_device_frame container;
     * this fragment's list and dialogs are left as they are.
     */
    private void openFirmwareUpdate() {
        FirmwareUpdateFragment fragment = new FirmwareUpdateFragment();
        WeakReference<FirmwareUpdateFragment> editDeviceRef = new WeakReference<>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openEasyLink() {
        LinkConnectSuccessFragment fragment = new LinkConnectSuccessFragment();
        WeakReference<LinkConnectSuccessFragment> editDeviceRef = new WeakReference<>(fragment);
        fragment.setSkipAlexa(true);
        fragment.setHideHint(true);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openRestoreFactory() {
        SpeakerRestoreFactory fragment = new SpeakerRestoreFactory();
        WeakReference<SpeakerRestoreFactory> editDeviceRef = new WeakReference<>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    private void openOptionPage() {
        // The rows are dropped before the option page opens; the null checks in the click listener
        // and alexaLanguageHandler cover the time until initViews rebuilds the list.
        clearInfoItems();
        SpeakerSettingMenu fragment = new SpeakerSettingMenu();
        WeakReference<SpeakerSettingMenu> editDeviceRef = new WeakReference<>(fragment);
        FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
        System.gc();
    }

    /**
     * Observer callback that only forwards to the base fragment; no row is updated here.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
    }
}
