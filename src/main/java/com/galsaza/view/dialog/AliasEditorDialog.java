/*
 * Inflates a themed name-entry layout into a title-less dialog with a transparent window
 * background. Cancel simply dismisses, and the setters let the caller fill in the title, the hint
 * and a starting value before showing it.
 */
package com.galsaza.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.ViewUtils;

/**
 * Name entry dialog. Confirm passes on only trimmed text that is not blank, and it does
 * not dismiss. The listener gets the dialog so it can dismiss it.
 */
public class AliasEditorDialog extends Dialog 
{
	View rootView;
	TextView titleView;
	EditText aliasEditText;
	TextView cancelView;
	TextView confirmView;
	
	public AliasConfirmListener listener;
	
	public AliasEditorDialog(Context context)
	{
		super(context);
		Window win = this.getWindow();
		win.requestFeature(Window.FEATURE_NO_TITLE);
		win.setBackgroundDrawable(new ColorDrawable());
		
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.dlg_alias_editor_new, null);
		setContentView(rootView);
		
		ViewUtils.applyTheme((ViewGroup) rootView);
		
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		aliasEditText = (EditText) rootView.findViewById(R.id.valias);
		cancelView = (TextView) rootView.findViewById(R.id.vcancel);
		confirmView = (TextView) rootView.findViewById(R.id.vconfirm);
		
		cancelView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		confirmView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Trimming first means input made only of spaces counts as blank; e.g. "  "
				// becomes "" and shows the toast.
				String alias = aliasEditText.getText().toString().trim();
				if (StringUtils.isBlank(alias))
				{
					String msg = WAApplication.instance.getString(R.string.Please_enter_name);
					// The context given to the constructor must be an Activity, or this cast
					// throws when the name is blank.
					WAApplication.instance.showToast((Activity) context, true, msg);
					return;
				}
				
				if (listener != null)
				{
					listener.onConfirm(AliasEditorDialog.this, alias);
				}
			}
		});
	}
	
	public void setTitleText(String title)
	{
		titleView.setText(title);
	}
	
	public void setAliasHint(String hint)
	{
		aliasEditText.setHint(hint);
	}
	
	/**
	 * 设置别名框的内容
	 * @param str
	 */
	public void setAliasText(String str)
	{
		// Null is ignored and leaves the current text in place.
		if (str == null)
		{
			return;
		}
		
		aliasEditText.setText(str);
		// For non-empty text the field takes focus and the caret moves to the end; e.g. "Kitchen"
		// puts it at index 7. An empty string only clears the field.
		if (str.length() > 0)
		{
			aliasEditText.requestFocus();
			aliasEditText.setSelection(str.length());
		}
	}
	
	public void clearAlias()
	{
		aliasEditText.setText("");
	}
	
	public void setListener(AliasConfirmListener l)
	{
		listener = l;
	}
	
	public interface AliasConfirmListener
	{
		void onConfirm(Dialog dlg, String alias);
	}
}
