/*
 * A settings page that shows the name of WAApplication.secondaryDevice and a Back button. Every
 * onCreateView inflates a new layout into the inherited rootView. initViews then fills it and
 * bindListeners wires Back, which pops the activity's fragment back stack. initViews must run
 * before bindListeners, because bindListeners uses the backButton that initViews looks up.
 */
package com.galsaza.view.pagesmsccontent.speakersetting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.FragmentHelper;

/**
 * Fourth entry of the settings menu. The code gives it no function beyond its page: it shows the
 * speaker's name and a Back button that returns to the menu.
 */
public class FourthFragment extends SpeakerSettingBaseFragment {
    private TextView titleView = null;
    private Button backButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the setup pages, this page inflates a new layout on every call, so no view state
        // is kept between calls.
        rootView = inflater.inflate(R.layout.frag_speaker_fourth, null);
        initViews();
        bindListeners();
        return rootView;
    }

    @Override
    public void initViews() {
        // The inherited resources field is refreshed here before the Back label is read from it.
        resources = WAApplication.instance.getResources();
        titleView = (TextView) rootView.findViewById(R.id.vtxt1);
        backButton = (Button) rootView.findViewById(R.id.vbtn1);
        DeviceItem device = WAApplication.instance.secondaryDevice;
        // A missing speaker leaves the title empty instead of throwing.
        titleView.setText(device == null ? "" : device.Name);
        backButton.setText(resources.getString(R.string.Back));
    }

    @Override
    public void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this page is popped; the activity keeps running.
                FragmentHelper.popBackStack(getActivity());
            }
        });
    }
}
