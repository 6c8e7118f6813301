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

/**
 *
 * SpeakerSetup - PowerOnPrepareFragment
 *
 */
public class PowerOnPrepareFragment extends BaseLinkFragment {
    private Button btnPrev = null;
    private Button btnNext = null;

    private TextView         txtTitle = null;
    private TextView         txtSubtitle = null;
    private ImageView        imgIcon = null;

    /**
     *  @ Title - onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     *  @ Title - Get FragmentView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // rootView is kept across calls, so coming back to this page does not inflate the layout
        // again. Views are still looked up and texts set again on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_prepare, null);
        } // end if

        initViews();        //Init Views
        bindListeners();    //Click Listeners

        // Runs last, after the listeners are bound, so an override sees the views already set up.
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

        // The icon and texts are set in code rather than taken from the layout, so every
        // onCreateView call puts them back to the same state.
        imgIcon.setBackgroundResource(R.drawable.jam_easylink_w120_011);
        txtTitle.setText(resources.getString(R.string.jam_note_power_on_notice));
        // The subtitle is emptied so no text from the layout shows on this page.
        txtSubtitle.setText("");
        btnPrev.setText(resources.getString(R.string.Back));
        btnNext.setText(resources.getString(R.string.Next));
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
        // Buttons are matched by identity against the fields filled in initViews, so initViews
        // must run before bindListeners.
        if(v == btnPrev)
        {
            // Pop this fragement from stack
            getActivity().getSupportFragmentManager().popBackStack();
        } // end if
        else if(v == btnNext)
        {
            // Next always leads to WifiSetupFragment. The cast needs the host to be a
            // LinkDeviceAddActivity.
            WifiSetupFragment wifiFragment = new WifiSetupFragment();
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(wifiFragment, true);
        }
    } // end onButtonClick

    /**
     *  @ Title - Handle BackEvents
     */
    @Override
    protected void handleBack() {
        // Pop this fragement from stack
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     *  @ Title - Needed for subclass to implement
     */
    public void onPostInit()
    {

    } // end onPostInit

} // end class PowerOnPrepareFragment
