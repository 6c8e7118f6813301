/*
 * Shows an instruction page with Back and Next buttons. Back pops the back stack, and Next
 * replaces this page with BleWpsPressFragment through the hosting LinkDeviceAddActivity, keeping
 * the last argument true.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakersetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class WifiSetupFragment extends BaseLinkFragment {
    private Button prevButton = null;
    private Button nextButton = null;
    private ImageView image = null;
    private TextView text1 = null;
    private TextView text2 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once and reused, while the lookups and listener binding run on
        // every view creation.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.frag_easy_speaker_ble_press_indicate, null);

        initViews();
        bindListeners();
        prepare();
        return rootView;
    }

    /**
     * Button labels come from the application's resources.
     */
    public void initViews() {
        resources = WAApplication.instance.getResources();
        image = (ImageView)rootView.findViewById(R.id.vimg1);
        text1 = (TextView)rootView.findViewById(R.id.vtxt1);
        text2 = (TextView) rootView.findViewById(R.id.vtxt2);
        prevButton = (Button) rootView.findViewById(R.id.vbtn_prev);
        nextButton = (Button) rootView.findViewById(R.id.vbtn_next);
        prevButton.setText(resources.getString(R.string.Back));
        nextButton.setText(resources.getString(R.string.Next));
    }

    public void prepare() {
    }

    public void bindListeners() {
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
    }

    /**
     * One listener serves both buttons, and onButtonClick tells them apart.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onButtonClick(v);
        }
    };

    private void onButtonClick(View v) {
        // Buttons are matched by identity with the fields, so clicks from any other view do
        // nothing.
        if(v == prevButton) {
            getActivity().getSupportFragmentManager().popBackStack();

        } else if (v == nextButton) {
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(new BleWpsPressFragment(), true);
        }
    }

    @Override
    protected void handleBack() {
        // System back does the same as the Back button.
        getActivity().getSupportFragmentManager().popBackStack();
    }
}
