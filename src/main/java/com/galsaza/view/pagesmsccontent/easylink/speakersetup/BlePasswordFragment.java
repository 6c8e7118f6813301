/*
 * Asks for the router password before connecting the chosen BLE speaker. The current Wi-Fi SSID is
 * read when the view is built, and a PasswordEditorDialog opens at once, filled with any password
 * WifiPasswordStore holds for that SSID. Confirming saves the password under the SSID, passes the
 * entered text to the activity and replaces this page with BleConnectFragment for the device set
 * through setDevice. The Next button reopens the dialog after it was cancelled.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakersetup;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.storage.WifiPasswordStore;
import com.galsaza.utils.NetworkUtils;
import com.galsaza.view.dialog.PasswordEditorDialog;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

/**
 *
 * SpeakerSetup - BlePasswordFragment
 *
 */
public class BlePasswordFragment extends BaseLinkFragment {

    /**
     * Set by setDevice before the fragment is shown, and only passed on to BleConnectFragment.
     */
    private BluetoothDevice bluetoothDevice;
    private Button btnPrev = null;
    private Button btnNext = null;

    private ImageView imgIcon = null;
    private TextView txtTitle = null;
    private TextView txtSubtitle = null;
    private PasswordEditorDialog passwordDialog = null;
    private WifiPasswordStore passwordStore = null;

    /**
     * Raw value from WifiInfo.getSSID, which wraps UTF-8 names in double quotes. It is null when
     * there is no Wi-Fi info, and it is used unchanged as the password store key.
     */
    private String ssid = null;

    public void setDevice(BluetoothDevice device) {
        this.bluetoothDevice = device;
    }
    /**
     *  @ Title - onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created in onCreate because initViews, which runs later from onCreateView, already reads
        // from it.
        passwordStore = new WifiPasswordStore(getActivity());
    }

    /**
     *  @ Title - Get FragmentView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_ble_press_wps, null);
        } // end if

        initViews();        //Init Views
        bindListeners();    //Click Listeners

        onPostInit();       //Post Init

        return rootView;
    } // end onCreateView

    /**
     *  @ Title - Construct Views
     */
    public void initViews()
    {
        resources = WAApplication.instance.getResources();

        imgIcon     = (ImageView)rootView.findViewById(R.id.vimg1);
        txtTitle    = (TextView)rootView.findViewById(R.id.vtxt1);
        txtSubtitle = (TextView)rootView.findViewById(R.id.vtxt2);
        btnPrev     = (Button)rootView.findViewById(R.id.vbtn_prev);
        btnNext     = (Button)rootView.findViewById(R.id.vbtn_next);

        btnPrev.setText(resources.getString(R.string.Back));
        btnNext.setText(resources.getString(R.string.Next));

        // Reset on each view creation, so a page rebuilt after a network change uses the current
        // SSID.
        ssid = null;
        WifiInfo info = NetworkUtils.getWifiInfo();
        if(info != null){
            ssid = info.getSSID();
        }

        // The dialog opens as soon as the view is built, so the buttons only matter after the
        // dialog is dismissed.
        showPasswordDialog();
    } // end initViews

    /**
     *  @ Title - Bind Views
     */
    public void bindListeners()
    {
        btnPrev.setOnClickListener(clickListener);
        btnNext.setOnClickListener(clickListener);
    } // end bindListeners

    /**
     *  @ Title - Fire when button clicks
     */
    View.OnClickListener clickListener = new View.OnClickListener(){
        public void onClick(View v){
            onButtonClick(v);
        }
    };

    /**
     *  @ Title - Handle Button Click Events
     */
    private void onButtonClick(View v)
    {
        if(v == btnPrev)
        {
            // Pop this fragement from stack
            getActivity().getSupportFragmentManager().popBackStack();
        } // end if
        else if(v == btnNext)
        {
            showPasswordDialog();
        }
    } // end onButtonClick

    /**
     *  @ Title - Handle Back Events
     */
    @Override
    protected void handleBack() {
        // Pop this fragement from stack
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void showPasswordDialog() {

        // The dialog is created lazily with the current activity and then reused. onDestroyView
        // sets it back to null.
        if (this.passwordDialog == null) {
            this.passwordDialog = new PasswordEditorDialog(getActivity());
        }
        // Returning here stops a second show when Next is pressed while the dialog is already up.
        if(passwordDialog.isShowing()){
            return;
        }
        String finalPassword = passwordStore.getPassword(ssid);
        // The title shows the SSID through stripQuotes, while the password lookup above uses the
        // raw quoted value.
        String deviceName = WAApplication.stripQuotes(this.ssid);
        String title = String.format(resources.getString(R.string.Please_enter_router_Password), deviceName);
        passwordDialog.setToggleVisible(true);
        passwordDialog.setAliasHint("");
        passwordDialog.setAliasText(finalPassword);
        passwordDialog.setTitleText(title);
        passwordDialog.setAliasColor(resources.getColor(R.color.blue_txt_normal));
        passwordDialog.setTitleColor(resources.getColor(R.color.blue_txt_normal));
        passwordDialog.setButtonTexts(resources.getString(R.string.Cancel), resources.getString(R.string.Confirm));
        passwordDialog.setListener(dialogCallback);

        passwordDialog.show();
    }

    PasswordEditorDialog.PasswordEditorListener dialogCallback = new PasswordEditorDialog.PasswordEditorListener() {
        @Override
        public void onConfirm(Dialog dialog, String alias) {
            dialog.dismiss();

            // Checked after dismiss: if the fragment has been detached, the password is not saved
            // and no navigation happens.
            if (BlePasswordFragment.this.getActivity() == null) {
                return;
            }
            passwordStore.savePassword(ssid, alias);
            ((LinkDeviceAddActivity)BlePasswordFragment.this.getActivity()).setSelectedSsid(alias);
            BleConnectFragment fragment = new BleConnectFragment();
            fragment.setDevice(bluetoothDevice);
            ((LinkDeviceAddActivity)BlePasswordFragment.this.getActivity()).replaceFragment(fragment, true);
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     *  @ Title - Needed for subclass to implement
     */
    public void onPostInit()
    {

    } // end onPostInit

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view. Clearing the field makes the
        // next view create a new dialog.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.dismiss();
        }
        passwordDialog = null;
        super.onDestroyView();
    }

} // end class BlePasswordFragment
