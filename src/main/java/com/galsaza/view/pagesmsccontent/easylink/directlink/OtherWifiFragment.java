/*
 * Lets the user type a Wi-Fi name and password by hand and hands them to the next setup step. On
 * Finish both keyboards are hidden and the name is hex-encoded into a new ApScanItem set as
 * LinkDeviceAddActivity.currentDevice. The trimmed password goes to the activity's pendingName,
 * and a DirectAlmostDoneFragment with alternate connect enabled replaces this one. Back hides the
 * keyboards and pops the back stack.
 */
package com.galsaza.view.pagesmsccontent.easylink.directlink;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.model.ApScanItem;
import com.galsaza.utils.BytesUtils;
import com.galsaza.view.pagesmsccontent.FragmentHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

public class OtherWifiFragment extends DirectLinkFragment2 {

  private View rootView = null;

  private EditText nameEdit, passwordEdit;
  private TextView titleView = null;

  private Resources resources = null;
  private Button nextButton = null, prevButton = null;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  // Views are bound and listeners attached only on first inflation; a recreated view reuses
	  // the existing bindings.
	  if (rootView == null) {
		  rootView = inflater.inflate(R.layout.frag_direct_other_wifi, null);
		  bindViews();
		  setupListeners();
		  initUi();
	  }
	  return rootView;
  }

  public void bindViews() {
	  resources = WAApplication.instance.getResources();
	  nameEdit = (EditText) rootView.findViewById(R.id.et_name);
	  passwordEdit = (EditText) rootView.findViewById(R.id.et_pwd);
	  nextButton = (Button) rootView.findViewById(R.id.veasy_link_next);
	  prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
	  titleView = (TextView) rootView.findViewById(R.id.vtxt_title);
	  // The shared next button is relabelled Finish and its icons are removed.
	  nextButton.setText("Finish");
	  nextButton.setCompoundDrawables(null, null, null, null);
	  nextButton.setVisibility(View.VISIBLE);
	  titleView.setText("Other Wifi");
  }

  public void setupListeners() {
	  prevButton.setOnClickListener(new View.OnClickListener() {
		  @Override
		  public void onClick(View v) {
			  // Ignores the tap once the fragment is detached, since onPrevClicked needs an
			  // activity to pop.
			  if (getActivity() == null) return;
			  onPrevClicked();
		  }
	  });
	  nextButton.setOnClickListener(new View.OnClickListener() {
		  public void onClick(View v) {
			  hideKeyboards();
			  submitWifiCredentials();
		  }
	  });
  }

  private void submitWifiCredentials() {
	  // The name is used untrimmed, so spaces count as part of it, while the password is trimmed;
	  // an empty name returns without any feedback.
	  String name = nameEdit.getText().toString();
	  String pwd = passwordEdit.getText().toString().trim();

	  if (TextUtils.isEmpty(name)) {
		  return;
	  }

	  // ssid holds the hex form of the name's bytes in the platform default charset, not the name
	  // text.
	  String ss = BytesUtils.bytesToHex(name.getBytes());
	  ApScanItem item = new ApScanItem();
	  item.ssid = ss;
	  LinkDeviceAddActivity.currentDevice = item;
	  ((LinkDeviceAddActivity) getActivity()).pendingName = pwd;

	  DirectAlmostDoneFragment frag = new DirectAlmostDoneFragment();
	  frag.setUseAltConnect(true);
	  ((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);
  }


  @Override
  public void onPrevClicked() {
	  super.onPrevClicked();
	  hideKeyboards();
	  FragmentHelper.popBackStack(getActivity());
  }


  public void initUi() {
	  setBackIcon();
  }

  private void setBackIcon() {
	  if (rootView == null) return;
	  Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
	  if (drawable != null) {
		  int w = drawable.getMinimumWidth();
		  int h = drawable.getMinimumHeight();
		  // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
		  // set to its minimum size first.
		  drawable.setBounds(0, 0, w, h);
		  prevButton.setCompoundDrawables(drawable, null, null, null);
	  }

  }


	private void hideKeyboard(View v)
	{
		// Focus is cleared even when no input method is active, so the field stops taking input
		// either way.
		v.clearFocus();
		InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(v.getContext().INPUT_METHOD_SERVICE);
		if(imm != null && imm.isActive())
		{
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}


	private void hideKeyboards()
	{
		hideKeyboard(nameEdit);

		hideKeyboard(passwordEdit);
	}


}
