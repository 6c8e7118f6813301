/*
 * Shows a title and message with either one confirm button or a pair of cancel and option buttons.
 * onCreate inflates the layout and binds every view, so all setters that touch views must run
 * after the dialog has been created, for example after show. The button handlers read the listener
 * fields when a click happens, so listeners may be set before or after creation. No button closes
 * the dialog itself; the callbacks must call dismiss.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;

public class MessageDialog extends Dialog {

	private TextView messageView;
	private Button confirmButton;
	private View.OnClickListener confirmListener;
	public TextView titleView;
	

	private LinearLayout buttonLayout;
	private Button cancelButton;
	private Button optionButton;
	/**
	 * Receives the cancel and option clicks in two-button mode; the single confirm button reports
	 * to confirmListener instead.
	 */
	private DialogClickListener callback;

	
	private Resources resources = null;

	public MessageDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded here so that the button setters can turn a dimension resource into pixels.
		resources = WAApplication.instance.getResources();
		setContentView(R.layout.message_dialog_layout);
		bindViews();
	}

	private void bindViews() {
		titleView = (TextView) findViewById(R.id.title);
		messageView = (TextView) findViewById(R.id.message);
		confirmButton = (Button) findViewById(R.id.btn_message_dlg);
		buttonLayout = (LinearLayout) findViewById(R.id.layout_two_btn);
		cancelButton = (Button) findViewById(R.id.vcancel);
		optionButton = (Button) findViewById(R.id.voption);

		// The title and message start empty, so text from the layout never shows until the setters
		// fill it.
		titleView.setText("");
		messageView.setText("");
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.clickCancel();
				}
			}
		});

		optionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (callback != null) {
					callback.clickOption();
				}
			}
		});
	}

	public void setTitleText(String title) {
		// A null or empty title hides the view with GONE, so the layout closes the space where the
		// title would be.
		if (!StringUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}
	}
	

	public void setMultiLineTitle() {
		titleView.setSingleLine(false);
	}	
	
	/**
	 * textColor is a colour value, not a resource id, and dimenId is converted to pixels and
	 * applied with COMPLEX_UNIT_PX, so the size is not scaled a second time.
	 */
	public void setCancelButton(String text,int textColor,int dimenId){
		cancelButton.setText(text);
		cancelButton.setTextColor(textColor);
		cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(dimenId));
	}
	
	public void setOptionButton(String text,int textColor,int dimenId){
		optionButton.setText(text);
		optionButton.setTextColor(textColor);
		optionButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(dimenId));
	}

	public void setMessage(String msg) {
		if (!StringUtils.isEmpty(msg)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(msg);
		} else {
			// Unlike the title, an empty message uses INVISIBLE, so the message area still takes
			// up space and the dialog height stays stable.
			messageView.setVisibility(View.INVISIBLE);
		}
	}

	public void setConfirmText(String title) {
		// A null or blank label leaves the button's current text unchanged, and the check on
		// confirmButton skips the call before the views are bound.
		if (confirmButton != null && !StringUtils.isBlank(title)) {
			confirmButton.setText(title);
		}
	}

	public void setConfirmListener(View.OnClickListener confirmListener) {
		this.confirmListener = confirmListener;
	}
	
	public void setClickListener(DialogClickListener listener){
		this.callback = listener;
	}

	public interface DialogClickListener {
		public void clickCancel();
		public void clickOption();
	}
	
	public void setCancelText(String title){
		cancelButton.setText(title);
	}
	
	public void setOptionText(String title){
		optionButton.setText(title);
	}
	
	/**
	 * The two modes exclude each other: true shows the cancel and option pair and hides the
	 * confirm button, false does the reverse.
	 */
	public void setTwoButtonMode(boolean bTwoButton){
		if(bTwoButton){
			buttonLayout.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.GONE);
		}else{
			buttonLayout.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
		}
	}	
}
