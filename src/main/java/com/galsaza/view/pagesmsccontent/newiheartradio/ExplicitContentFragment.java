/*
 * A settings page with one checkbox that turns the iHeartRadio custom radio ("explicit content")
 * flag of the current device on or off. The box starts from the customRadio value in the stored
 * user info, where "0" means off and any other value means on. Each toggle shows a loading
 * indicator and sends "1" or "0" through IHeartRadioApi.addCustomStation. On success the stored
 * user info is updated and saved under the device UUID, a playing non-live iHeartRadio station is
 * stopped when the flag goes off, and the page set through setCallback is refreshed. On failure
 * the box is put back. The finishOnBack flag decides whether back finishes the host activity or
 * pops the fragment back stack.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.galsaza.action.iheart.IHeartAccountStore;
import com.galsaza.action.iheart.api.IHeartRadioApi;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.newiheartradio.detail.BaseIHeartRadioFragment;

public class ExplicitContentFragment extends BaseIHeartRadioFragment {
    /**
     * content View
     */
    private View rootView = null;

    /**
     * back button
     */
    private Button backButton = null;

    /**
     * more button
     */
    private Button moreButton = null;

    /**
     * title
     */
    private TextView titleText = null;

    /**
     * custom radio checkbox
     **/
    private CheckBox explicitCheckBox = null;

    /**
     * is finish activity when back pressed
     */
    boolean finishOnBack = false;

    /**
     * settings page refreshed after the value changes
     */
    private IHeartRadioSettingsPage callback = null;


    /**
     * NewIHeartRadioHomeActivity sets this to true when the page is its only content. When left
     * false, back pops the fragment back stack instead.
     */
    public void setFinishOnBack(boolean finishOnBack) {
        this.finishOnBack = finishOnBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only once per fragment instance. If onCreateView runs again, the same
        // view comes back with its listeners and checkbox state. The order matters: bindListeners
        // and onViewsReady use the views that initView finds.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_niheartradio_explicit_content, null);
            initView();
            bindListeners();
            onViewsReady();
        }
        return rootView;
    }

    @Override
    public void initView() {
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        explicitCheckBox = (CheckBox) rootView.findViewById(R.id.btn_explicit);

        moreButton.setVisibility(View.INVISIBLE);
        titleText.setText(getString(R.string.Explicit_Content).toUpperCase());

        // This expects stored user info with a non-null customRadio. The box is set before
        // bindListeners attaches its listener, so this initial state sends no request.
        if (IHeartAccountStore.getInstance().getUserInfo().customRadio.equals("0")) {
            explicitCheckBox.setChecked(false);
        } else {
            explicitCheckBox.setChecked(true);
        }
    }

    @Override
    public void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With finishOnBack set, the whole host activity closes, and nothing happens if
                // the fragment is already detached. Otherwise only this page is popped.
                if (finishOnBack) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                } else {
                    FragmentHelper.popBackStack(getActivity());
                }
            }
        });

        explicitCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a current device there is nowhere to send the value. The box keeps its
                // new state locally and no request is made.
                if (WAApplication.instance.currentDevice == null) {
                    return;
                }
                // The listener keeps a reference to itself so the failure branch can attach it
                // again after quietly restoring the box.
                final CompoundButton.OnCheckedChangeListener self = this;
                final String msg = getActivity().getString(R.string.Please_wait);
                WAApplication.instance.showLoading(getActivity(), true, msg);

                if (handler == null) {
                    return;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 10000);

                // Checking the box sends "1" and unchecking sends "0". This matches initView,
                // which reads "0" as unchecked.
                final String customRadioValue = isChecked ? "1" : "0";
                IHeartRadioApi.addCustomStation(WAApplication.instance.currentDevice.uuid, customRadioValue, new EmptyCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The local copy changes only after the server call succeeds. The saved
                        // value therefore follows what the device accepted.
                        NIHeartRadioGetUserInfoItem currentUserInfo = IHeartAccountStore.getInstance().getUserInfo();
                        if (currentUserInfo == null)
                            return;

                        currentUserInfo.customRadio = customRadioValue;
                        if (WAApplication.instance.currentDevice == null)
                            return;

                        // The updated user info is stored under the UUID read from the device's
                        // extended info.
                        String UUID = WAApplication.instance.currentDevice.devInfoExt.getDeviceUUID();
                        IHeartAccountStore.getInstance().saveUserInfo(currentUserInfo, UUID);

                        // Turning the flag off can stop what is playing now. See
                        // stopNonLiveStation.
                        if (currentUserInfo.customRadio.equals("0")) {
                            DebugLog.logVerbose("IHEART_NEW", "Explicit Content界面设置不可用");
                            stopNonLiveStation();
                        }

                        // The callback is optional and is set by whoever opens this page through
                        // setCallback. It lets the settings list show the new On/Off value.
                        if (null != callback) {
                            callback.refreshCustomRadioStatus();
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        // The listener is detached while the box is restored, so the restored
                        // state is not sent to the device.
                        explicitCheckBox.setOnCheckedChangeListener(null);
                        // Example: a failed attempt to check the box (isChecked true) sets it back
                        // to unchecked.
                        explicitCheckBox.setChecked(!isChecked);
                        explicitCheckBox.setOnCheckedChangeListener(self);
                    }
                });
            }
        });
    }

    /**
     * Playback stops only when all of these hold: the device's DLNA track source is "iHeartRadio",
     * the album info is an IHeartRadioAlbumInfo, and its stationType is not "LIVE" in any letter
     * case. A station typed "live" keeps playing, while any other type is stopped.
     */
    private void stopNonLiveStation() {
        if (WAApplication.instance.currentDevice == null)
            return;
        DeviceInfoExt devInfoExt = WAApplication.instance.currentDevice.devInfoExt;

        if (devInfoExt.getDlnaTrackSource().equals("iHeartRadio")) {
            if (devInfoExt.albumInfo != null && devInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) devInfoExt.albumInfo;
                if (!albumInfo.stationType.toUpperCase().equals("LIVE")) {
                    devInfoExt.getDlnaPlayStatus();

                    WAApplication.instance.getDeviceController().stop();
                    // The play status is marked "STOPPED" locally right after the stop command, so
                    // this side shows the new state at once.
                    devInfoExt.setDlnaPlayStatusByLocal("STOPPED");
                }
            }
        }
    }

    /**
     * The settings page passed here is refreshed after each successful change.
     */
    public void setCallback(IHeartRadioSettingsPage callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * There is nothing left to do once the views are ready; initView and bindListeners already do
     * all the setup.
     */
    @Override
    public void onViewsReady() {

    }
}
