/*
 * Shows a failure page during speaker setup, with a retry button and a cancel button. A caller may
 * set a message through setMessage before the view is created, and it replaces the text of vtxt1.
 * Retry pops two back stack entries, and Cancel finishes the whole activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.speakersetup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.view.pagesmsccontent.easylink.BaseLinkFragment;

public class BleRetryFragment extends BaseLinkFragment {

    private   Button btnRetry;
    private   Button btnCancel = null;

    /**
     * When this is null, vtxt1 keeps the layout's own text. It is read only in initViews, so
     * setting it after the view exists has no effect until the view is rebuilt.
     */
    private String message;
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     *  @ Title - onCreate
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    } // end onCreate

    /**
     *  @ Title - Get FragmentView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
    {
        // The inflated view is kept and reused if the fragment's view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_easy_speaker_ble_retry, null);
        } // end if

        initViews();        //Init Views
        bindListeners();    //Click Listeners

        onPostInit();       //Post Init

        return rootView;
    } // end onCreateView

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);


    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    /**
     *  @ Title - Construct Views
     */
    public void initViews()
    {
        resources = WAApplication.instance.getResources();
        btnCancel = (Button)rootView.findViewById(R.id.btn_cancel);
        btnRetry  = (Button)rootView.findViewById(R.id.vbtn_retry);
        if (this.message != null) {
            TextView txt = (TextView) rootView.findViewById(R.id.vtxt1);
            txt.setText(this.message);
        }
    } // end initViews

    /**
     *  @ Title - Bind Views
     */
    public void bindListeners()
    {
        btnRetry.setOnClickListener(clickListener);
        btnCancel.setOnClickListener(clickListener);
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
        // Clicks that arrive after the fragment is detached do nothing.
        if (this.getActivity() == null) {
            return;
        }
        if(v == btnRetry)
        {
            // Go back two pages
            this.getActivity().getSupportFragmentManager().popBackStack();
            // Two pops take the user two pages back. popBackStack is asynchronous, so both pops
            // are queued here and run later.
            this.getActivity().getSupportFragmentManager().popBackStack();
        }
        else if (v == btnCancel) {
            this.getActivity().finish();
        }
    } // end onButtonClick

    /**
     *  @ Title - Needed for subclass to implement
     */
    public void onPostInit()
    {

    } // end onPostInit

} // end class BleRetryFragment
