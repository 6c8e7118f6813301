/*
 * Builds a bottom-anchored, full-width action sheet with a title, a scrollable column of tappable
 * text rows and a cancel row. Callers must call build() first, since it creates the Dialog and
 * finds the views that every setter and show() use. addItem() only records items; show() turns
 * that list into rows. Tapping a row reports its 1-based position to that item's listener and then
 * dismisses the sheet, while the cancel row only dismisses.
 */
package com.galsaza.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ActionSheetDialog 
{
	private Context context = null;
	private Dialog dialog = null;
	private TextView titleView = null;
	private TextView cancelView = null;
	private LinearLayout itemContainer = null;
	private ScrollView scrollView = null;
	
	/**
	 * Read by addItemViews(), which runs inside show(), so a title must be set before show() to
	 * affect the row backgrounds.
	 */
	private boolean hasTitle = false;
	
	private List<ActionSheetItem> items = null;
	
	/**
	 * Taken once in the constructor; its width sets the sheet's minimum width and its height caps
	 * a long list.
	 */
	private Display display = null;
	
	public ActionSheetDialog(Context context)
	{
		this.context = context;
		
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
	}
	
	public ActionSheetDialog build()
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.dlg_actionsheet, null);
		// A minimum width equal to the display width, plus the BOTTOM|LEFT gravity and zero
		// offsets below, makes the sheet span the screen at its bottom edge.
		view.setMinimumWidth(display.getWidth());
		
		scrollView = (ScrollView) view.findViewById(R.id.vscrollview1);
		itemContainer = (LinearLayout) view.findViewById(R.id.vlinearlayout1);
		titleView = (TextView) view.findViewById(R.id.vtitle);
		cancelView = (TextView) view.findViewById(R.id.vcancel);
		
		cancelView.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				dialog.dismiss();
			}
		});
		
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);
		
		return this;
	}

	public ActionSheetDialog setTitleText(String title)
	{
		hasTitle = true;
		
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(title);
		return this;
	}
	
	public ActionSheetDialog setCancelable(boolean cancel)
	{
		dialog.setCancelable(cancel);
		return this;
	}
	
	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel)
	{
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}
	
	public ActionSheetDialog addItem(String text, int color, ActionSheetListener listener)
	{
		if (null == items)
		{
			items = new ArrayList<ActionSheetDialog.ActionSheetItem>();
		}
		
		ActionSheetItem item = new ActionSheetItem(text, color, listener);
		items.add(item);
		return this;
	}
	
	private void addItemViews()
	{
		if (items == null || items.size() <= 0)
		{
			return;
		}
		
		int count = items.size();
		// Six or more rows fix the scroll view at half the display height, so the list scrolls
		// instead of growing; e.g. a 1920-pixel-tall display gives 960 pixels.
		if (count >= 6)
		{
			LayoutParams params = (LayoutParams) scrollView.getLayoutParams();
			params.height = display.getHeight() / 2;
			scrollView.setLayoutParams(params);
		}
		
		// pos is 1-based: it indexes the list as pos - 1 and is the value the listener receives.
		for (int pos = 1; pos <= count; pos++)
		{
			ActionSheetItem item = items.get(pos - 1);
			String txt = item.text;
			int color = item.color;
			final ActionSheetListener listener = item.listener;
			final int position = pos;
			
			TextView textView = new TextView(context);
			textView.setText(txt);
			textView.setHeight((int) context.getResources().getDimension(R.dimen.px40));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ts_16sp));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			
			// Backgrounds depend on the row's place. With a title, the last row gets the bottom
			// shape and the rest the middle one, since the title caps the top. Without a title,
			// the first row is top, the last bottom, the rest middle, and a lone row single. E.g.
			// three rows give top, middle, bottom without a title and middle, middle, bottom with
			// one.
			if (count == 1)
			{
				if (hasTitle)
				{
					textView.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
				}
				else
				{
					textView.setBackgroundResource(R.drawable.selector_actionsheet_single);
				}
			}
			else
			{
				if (hasTitle)
				{
					if (pos >= 1 && pos < count)
					{
						textView.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					}
					else
					{
						textView.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}
				}
				else
				{
					if (pos == 1)
					{
						textView.setBackgroundResource(R.drawable.selector_actionsheet_top);
					}
					else if (pos < count)
					{
						textView.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					}
					else
					{
						textView.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}
				}
			}
			
			textView.setTextColor(color);
			int marginPixels = DensityUtils.toPixels(context, context.getResources().getDimension(R.dimen.px20));
			LinearLayout.LayoutParams layout = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
					marginPixels);
			textView.setLayoutParams(layout);
			textView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					// Without a listener the tap does nothing, not even dismiss; with one, the
					// callback runs before the sheet closes.
					if (listener != null)
					{
						listener.onItemClick(position);
						dialog.dismiss();
					}
				}
			});
			itemContainer.addView(textView);
		}
	}
	
	public void show()
	{
		addItemViews();
		dialog.show();
	}
	
	public class ActionSheetItem
	{
		String text = "";
		int color;
		ActionSheetListener listener = null;
		
		public ActionSheetItem(String text, int color, ActionSheetListener listener)
		{
			super();
			this.text = text;
			this.color = color;
			this.listener = listener;
		}
	}
	
	public interface ActionSheetListener
	{
		public void onItemClick(int position);
	}
}
