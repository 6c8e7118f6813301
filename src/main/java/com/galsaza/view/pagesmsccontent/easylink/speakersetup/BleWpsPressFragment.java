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
 * SpeakerSetup - BleWpsPressFragment
 *
 */
public class BleWpsPressFragment extends BaseLinkFragment {
    /**
     * Back leaves this page and Next opens BleDeviceListFragment. Nothing is scanned or stored
     * here.
     */
    private Button btnPrev = null;
    private Button btnNext = null;

    private ImageView imgIcon = null;
    private TextView txtTitle = null;
    private TextView txtSubtitle = null;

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
        // rootView is kept across calls, so the layout is inflated only once per fragment
        // instance.
        if (rootView == null) {
            // Shares its layout with BlePasswordFragment, so both rely on the same view ids.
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

        // Only the button labels are set. The image and texts come from the layout as it stands.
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
        // Buttons are matched by identity, so initViews must run before bindListeners.
        if(v == btnPrev)
        {
            // Pop this fragement from stack
            getActivity().getSupportFragmentManager().popBackStack();
        } // end if
        else if(v == btnNext)
        {
            ((LinkDeviceAddActivity)getActivity()).replaceFragment(new BleDeviceListFragment(), true);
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

    /**
     *  @ Title - Needed for subclass to implement
     */
    public void onPostInit()
    {

    } // end onPostInit

} // end class BleWpsPressFragment
