/*
 * Password-entry dialog built on the same name-editor layout, with a toggle that switches the
 * field between masked and plain text. A back press cannot close it. Cancel dismisses it and then
 * notifies the listener. Confirm passes the trimmed text without dismissing and without checking
 * for blank input.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

public class PasswordEditorDialog extends Dialog 
{
	View rootView;
	TextView titleView;
	EditText aliasEditText;
	TextView cancelView;
	TextView confirmView;
	private ToggleButton passwordToggle = null;
	
	public PasswordEditorListener listener;
	
	public PasswordEditorDialog(Context context){
		super(context);
		Window win = this.getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.setBackgroundDrawable(new ColorDrawable());
		
		setCancelable(false);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.dlg_alias_editor_new, null);
		setContentView(rootView);
		
		ViewUtils.applyTheme((ViewGroup) rootView);
		
		passwordToggle = (ToggleButton)rootView.findViewById(R.id.id_pwd_shower);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		aliasEditText = (EditText) rootView.findViewById(R.id.valias);
		cancelView = (TextView) rootView.findViewById(R.id.vcancel);
		confirmView = (TextView) rootView.findViewById(R.id.vconfirm);
		
		// The field starts masked, with focus and the caret at the end of any text the layout
		// already holds.
		aliasEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		aliasEditText.requestFocus();
		aliasEditText.setSelection(aliasEditText.getText().toString().length());
		cancelView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Dismissal happens before onCancel(), so the listener is called on a dialog that
				// is already closed.
				dismiss();
				if(listener != null)listener.onCancel();
			}
			
		});
		
		confirmView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String alias = aliasEditText.getText().toString().trim();
				if(listener != null){
					listener.onConfirm(PasswordEditorDialog.this, alias);
				}
			}
			
		});
		
		passwordToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The negated toggle state is passed on, and setPasswordVisible(true) masks the
				// text, so checking the toggle reveals it and unchecking hides it.
				setPasswordVisible(!isChecked);
				// Changing the input type resets the caret, so focus and the end-of-text selection
				// are restored; e.g. the caret goes to index 8 for an eight-character entry.
				aliasEditText.requestFocus();
				aliasEditText.setSelection(aliasEditText.getText().toString().length());
			}
		});
	}
	public void setToggleVisible(boolean b){
		if(b)
			passwordToggle.setVisibility(View.VISIBLE);
		else
			passwordToggle.setVisibility(View.GONE);
	}
	
	public void setTitleText(String title){
		titleView.setText(title);
	}
	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}
	
	public void setButtonTexts(String cancel, String confirm){
		cancelView.setText(cancel);
		confirmView.setText(confirm);
	}
	
	public void setAliasHint(String hint){
		aliasEditText.setHint(hint);
	}
	
	/**
	 * True sets the masked password variation and false the visible-password variation, both on
	 * plain text class input.
	 */
	public void setPasswordVisible(boolean visible){
		if(visible){
			aliasEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}else{
			aliasEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}
	
	/**
	 * Moves the caret to the end after filling the field, so typing continues after the given
	 * text.
	 */
	public void setAliasText(String text){
		aliasEditText.setText(text);
		aliasEditText.requestFocus();
		aliasEditText.setSelection(aliasEditText.getText().toString().length());
	}
	
	public void setAliasColor(int color){
		aliasEditText.setTextColor(color);
	}
	
	public void setListener(PasswordEditorListener l){
		listener = l;
	}
	
	public interface PasswordEditorListener{
		public void onCancel();
		public void onConfirm(Dialog dlg, String alias);
	}
}
