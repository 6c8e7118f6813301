/*
 * Activities check hasAllPermissions, call requestPermissions with REQUEST_CODE, and show the
 * settings dialog when permissions were refused. At most one dialog is tracked, in a static field:
 * showing a new one dismisses the old, and each button clears the field before it acts.
 */
package com.galsaza.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galsaza.jam.R;
import com.galsaza.view.dialog.MessageDialog;

/**
 * The runtime permissions the app needs (storage for logs and firmware, location for Wi-Fi
 * scans), and the dialog that sends the user to the app's settings when they were denied.
 */
public class PermissionUtils {
	/**
	 * Passed with each request, so the activity's result callback can tell this request apart.
	 */
	public static final int REQUEST_CODE = 1;
	/**
	 * Both storage and both location permissions; all four must be granted for hasAllPermissions
	 * to return true.
	 */
	private static final String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION };

	/**
	 * Shared by all activities; the dialog shown last, null once dismissed.
	 */
	private static MessageDialog dialog;

	/**
	 * Stops at the first permission not granted, e.g. storage granted but fine location denied
	 * gives false.
	 */
	public static boolean hasAllPermissions(Activity activity) {
		for (String p : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED)
				return false;
		}
		return true;
	}

	public static void requestPermissions(Activity activity) {
		ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE);
	}

	/** Cancel closes the dialog; the option button opens the app's settings page. */
	public static void showPermissionDialog(final Activity activity, final MessageDialog.DialogClickListener listener) {
		// Closes any earlier dialog first, so the static field never loses track of one still on
		// screen.
		dismissPermissionDialog();
		final MessageDialog dlg = new MessageDialog(activity, R.style.CustomDialog);
		dialog = dlg;
		// Not cancelable, so it closes only through a button, and both buttons clear the field.
		dlg.setCancelable(false);
		dlg.show();
		dlg.setTwoButtonMode(true);
		dlg.setMessage(activity.getString(R.string.adddevice_Getting_network_list_requires_GPS_permission_for_devices_with_Android_6_0_and_above__Please_check_if));
		dlg.setCancelText(activity.getString(R.string.Cancel));
		dlg.setOptionText(activity.getString(R.string.Settings));
		dlg.setClickListener(new MessageDialog.DialogClickListener() {
			@Override
			public void clickCancel() {
				dismissPermissionDialog();
				if (listener != null)
					listener.clickCancel();
			}

			@Override
			public void clickOption() {
				dismissPermissionDialog();
				// Opens the system details page of this app, where the user can grant the
				// permissions by hand.
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent);
				if (listener != null)
					listener.clickOption();
			}
		});
	}

	public static void showPermissionDialogDefault(Activity activity) {
		showPermissionDialog(activity, null);
	}

	/**
	 * The activity argument is not used; only the static field is read.
	 */
	public static boolean isPermissionDialogShowing(Activity activity) {
		return dialog != null && dialog.isShowing();
	}

	public static void dismissPermissionDialog() {
		// The field is cleared even when the dialog was already hidden.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		dialog = null;
	}
}
