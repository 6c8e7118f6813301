/*
 * Asks for a router password in a centred, untitled dialog with a transparent background that
 * cannot be cancelled by touch or back. Only the three-argument constructor builds the content: it
 * fills the title and any existing password, and wires confirm, cancel and a checkbox that toggles
 * between hidden and visible password input. The listener receives the checkbox state and the
 * entered text; neither button closes the dialog.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class PasswordInputDialog extends Dialog {

	private String password;
	EditText passwordInput; 
	/**
	 * Stores the ssid passed to the constructor; the title shown comes from a string resource, not
	 * from this field.
	 */
	private String label;
	private Context context;
	PasswordInputListener listener;
	
	public PasswordInputDialog(Context context) {
		super(context);
	}
	
	public PasswordInputDialog(Context context, String password, String ssid) {
		this(context);
		this.password = password;
		this.context = context;
		this.label = ssid;
		// The window feature must be requested before setContentView, which is why every window
		// setting comes before the content is built.
		getWindow().getAttributes().gravity = Gravity.CENTER;		
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A ColorDrawable of 0 is fully transparent, so only the inflated layout's own background
		// is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		// Neither outside touches nor the back key close the dialog, so the confirm or cancel
		// callbacks must call dismiss.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		View contentView = createContentView();
		setContentView(contentView);
	}
	
	 TextView titleView;
	private View createContentView(){
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_repeat_password, null);
		// Applies the theme to the whole inflated tree before the child views are looked up.
		ViewUtils.applyTheme((ViewGroup)view);
		titleView = (TextView)view.findViewById(R.id.vtitle);
		passwordInput = (EditText)view.findViewById(R.id.upnp_psd_inputer);
		CheckBox hidePwdCheckBox = (CheckBox)view.findViewById(R.id.upnp_pwd_hide);
		Button confirmButton = (Button)view.findViewById(R.id.upnp_confirm);
		Button cancelButton = (Button)view.findViewById(R.id.upnp_cancel);
		
		
		// The title is always this fixed prompt at first; setTitleText can replace it afterwards.
		titleView.setText(context.getString(R.string.Please_enter_router_password));
		if(password != null)
			passwordInput.setText(password);
		
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onConfirm(hidePwdCheckBox.isChecked(), passwordInput.getText().toString());
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null)
					listener.onCancel();
			}
		});
		
		hidePwdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked means the visible-password variation, and unchecked means the masked
				// one.
				if(isChecked)
					passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
							InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                else
                	passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                			 InputType.TYPE_TEXT_VARIATION_PASSWORD);
                // Changing the input type moves the cursor, so focus is requested again and the
                // cursor is put back after the last character.
                passwordInput.requestFocus();
                passwordInput.setSelection(passwordInput.getText().toString()
                        .length());
			}
		});
		
		return view;
	}
	
	public void setTitleText(String text) {
		titleView.setText(text);
	}
	
	public void setListener(PasswordInputListener listener) {
		this.listener = listener;
	}
	
	public interface PasswordInputListener {
		public void onConfirm(boolean showPassword, String password);
		public void onCancel();
	}
	
	
}
