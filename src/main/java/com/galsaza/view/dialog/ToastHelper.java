/*
 * Builds and shows toasts for the app. makeToast and makeToastWithGravity each build a new
 * custom-view toast with an optional icon and message and return it without showing it. showToast
 * reuses one shared plain toast and shows it, so a rapid series of messages replaces the text of
 * that toast instead of queuing new ones.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

public class ToastHelper {
	/**
	 * Created lazily by showToast and then kept, using the application context, and shared by
	 * every later showToast call.
	 */
	private static Toast toast;
	
	private static View createToastView(Context context){
		return LayoutInflater.from(context).inflate(R.layout.dlg_toast_view, null);
	}
	
	public static Toast makeToast(Context context, int iconId, String msg){		
		// The view and the toast are built with the application instance, so the context argument
		// is not used, and the toast does not hold on to an activity.
		View view = createToastView(WAApplication.instance);
        TextView titleTV = (TextView) view.findViewById(R.id.vtitle);
        ImageView iconIV = (ImageView) view.findViewById(R.id.vicon);
        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        
		// An iconId of 0 removes the icon with GONE; any other id is set as the icon's background,
		// not its image. A null msg leaves the layout's default text.
		if(iconId == 0)
			iconIV.setVisibility(View.GONE);
		else
			iconIV.setBackgroundResource(iconId);
		if(msg != null)
			titleTV.setText(msg);
		
		return toast;
	}
	
	/**
	 * Like makeToast but short, and placed at the given gravity with zero x and y offsets; the
	 * caller must still call show.
	 */
	public static Toast makeToastWithGravity(Context context, int iconId, String msg, int gravity) {
		View view = createToastView(WAApplication.instance);
        TextView titleTV = (TextView) view.findViewById(R.id.vtitle);
        ImageView iconIV = (ImageView) view.findViewById(R.id.vicon);
        Toast toast = new Toast(WAApplication.instance);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.setGravity(gravity, 0, 0);
        
        if(iconId == 0)
        	iconIV.setVisibility(View.GONE);
        else
        	iconIV.setBackgroundResource(iconId);
        if(msg != null)
        	titleTV.setText(msg);
        return toast;
	}
	
    public static Toast showToast(String msg) {
    	// The first call creates the toast with empty text, and later calls only change its text
    	// and show it again, so an earlier message that is still visible gets replaced.
    	if(toast == null) 
    		toast = Toast.makeText(WAApplication.instance, "", Toast.LENGTH_SHORT );
        toast.setText(msg);
        toast.show();
        return toast;
    }
}
