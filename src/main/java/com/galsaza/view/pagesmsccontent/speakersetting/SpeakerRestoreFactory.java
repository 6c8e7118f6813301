/*
 * Shows a two-step factory-reset screen for the application's secondary device: a confirm step
 * asking whether to restore, and a done step once the restore command has been accepted. The
 * isConfirmStep flag is the shared state; updateTexts reads it to fill the labels, and the click
 * handlers read it to decide what the two buttons do. Confirming calls sendRestoreCommand, which
 * asks DeviceApi to restore defaults and, on success, starts a RetryTimer that refreshes the
 * device on a background thread. initViews must run before bindListeners, because the listeners
 * attach to the buttons it looks up.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.action.DeviceApi;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.okhttp.EmptyCallback;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class SpeakerRestoreFactory extends SpeakerSettingBaseFragment {
    private TextView titleTextView = null;
    private TextView messageText = null;
    private TextView hintText = null;
    private Button confirmButton = null;
    private Button cancelButton = null;
    /**
     * True while the screen asks for confirmation and false once a restore has been sent.
     * sendRestoreCommand clears it before the request, so the next text refresh shows the done
     * step, and a failed request sets it back.
     */
    private boolean isConfirmStep = true;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleClick(v);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept. When the fragment's view is recreated, the kept
        // view is first removed from its old parent, because Android refuses to attach a view that
        // still has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_speaker_restore_factory, null);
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
    }

    public void initViews() {
        resources = WAApplication.instance.getResources();
        titleTextView = (TextView) rootView.findViewById(R.id.vtxt1);
        messageText = (TextView) rootView.findViewById(R.id.vtxt2);
        hintText = (TextView) rootView.findViewById(R.id.vtxt3);
        confirmButton = (Button) rootView.findViewById(R.id.vbtn1);
        cancelButton = (Button) rootView.findViewById(R.id.vbtn2);

        updateTexts();
    }

    public void bindListeners() {
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Changes are posted to the inherited handler because this runs from the RetryTimer thread as
     * well as the UI thread. With no handler the labels stay as they are. In the done step the
     * hint and the cancel button are hidden, leaving one "go home" button.
     */
    private void updateTexts() {
        if (handler == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isConfirmStep) {
                    messageText.setText(resources.getString(R.string.Doing_this_will_restore_your_speaker_to_its_factory_settings));
                    hintText.setText(resources.getString(R.string.Are_you_sure_you_want_to_do_this));
                    confirmButton.setText(resources.getString(R.string.Yes__restore_factory_settings));
                    cancelButton.setText(resources.getString(R.string.No__go_back));
                    hintText.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    messageText.setText(resources.getString(R.string.Your_speaker_has_been_restored_to_its_factory_settings));
                    hintText.setText("");
                    confirmButton.setText(resources.getString(R.string.Go_Home));
                    cancelButton.setText("");
                    hintText.setVisibility(View.INVISIBLE);
                    cancelButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Matches by identity against the two buttons kept by initViews; clicks from any other view
     * are ignored.
     */
    private void handleClick(View v) {
        if (v == confirmButton) {
            onConfirmClicked();
        } else if (v == cancelButton) {
            onCancelClicked();
        }
    }

    // confirm to send restore command to device
    void sendRestoreCommand() {
        // Returns without sending any request when there is no secondary device or no handler; no
        // loading indicator is shown in either case.
        DeviceItem deviceItem = WAApplication.instance.secondaryDevice;
        if (deviceItem == null) return;

        final String uuid = deviceItem.uuid;
        if (handler == null) return;
        WAApplication.instance.showLoading(getActivity(), true, getString(R.string.Please_wait));
        isConfirmStep = false;

        DeviceApi.restoreDefault(WAApplication.instance.secondaryDevice, new EmptyCallback() {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);

                // A new timer is created for each successful request, so each restore gets its own
                // three-attempt count.
                new RetryTimer(uuid).startRetries();
            }

            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                // Returning to the confirm step lets the user press the confirm button again to
                // retry.
                isConfirmStep = true;
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }

    /**
     * The same button sends the restore in the confirm step and finishes the hosting activity in
     * the done step.
     */
    private void onConfirmClicked() {
        if (isConfirmStep) {
            // do restore
            sendRestoreCommand();
        } else {
            // done, go home
            if (getActivity() == null) return;

            onRestoreDone();

            getActivity().finish();
        }
    }

    private void onRestoreDone() {
    }

    /**
     * In the confirm step, cancel opens the speaker info screen in the device frame. In the done
     * step it flips back to the confirm step, refreshes the texts and pushes a new restore screen
     * on top.
     */
    private void onCancelClicked() {
        if (isConfirmStep) {
            // cancel.
            SpeakerInfoFragment fragment = new SpeakerInfoFragment();
            WeakReference<SpeakerInfoFragment> contentRef = new WeakReference<SpeakerInfoFragment>(fragment);
            FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
            System.gc();
        } else {
            // cancel restore. back to confirm restore mode
            isConfirmStep = !isConfirmStep;

            updateTexts();
            SpeakerRestoreFactory fragment = new SpeakerRestoreFactory();
            WeakReference<SpeakerRestoreFactory> contentRef = new WeakReference<SpeakerRestoreFactory>(fragment);
            FragmentHelper.addFragment(getActivity(), R.id.vedit_device_frame, fragment, true);
            System.gc();
        }
    }

    public void onViewsReady() {
    }

    /**
     * Polls the device after a restore. The task starts at once and repeats every 3 seconds.
     * Attempts 1 and 2 refresh the texts and ask deviceService to refresh the device by uuid.
     * Attempt 3 stops the timer and hides the loading indicator. So there are two refreshes about
     * 3 seconds apart, and polling ends about 6 seconds after the restore was accepted.
     */
    private final class RetryTimer extends Timer {
        AtomicInteger attemptCount = new AtomicInteger(0);
        final int maxAttempts = 3;
        String deviceUuid;

        public RetryTimer(String uuid) {
            this.deviceUuid = uuid;
        }

        public void startRetries() {
            scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (attemptCount.addAndGet(1) >= maxAttempts) {
                        // Inside the TimerTask this call resolves to TimerTask.cancel; the timer
                        // itself is cancelled as well so its thread ends.
                        cancel();
                        RetryTimer.this.cancel();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    } else {
                        updateTexts();
                        WAApplication.deviceService.refreshDevice(deviceUuid);
                    }
                }
            }, 0, 1000 * 3); // tries every 3 seconds
        }
    }
}
