/*
 * Shows a full-width popup holding a grid of fixed range labels. The constructor inflates the
 * layout, binds the grid to an adapter, attaches the item listener, and then sets the window's
 * size, focus, background and animation. The grid must be bound before the listener is attached,
 * because the listener goes onto the grid field that binding fills.
 */
package com.galsaza.view.dialog;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.jam.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseSetsPopup extends PopupWindow {

	/**
	 * Kept so createAdapter can build the adapter with the same context that inflated the layout.
	 */
	private Context context = null;
	private View contentView = null;
	private GridView gridView = null;
	private TextView headerView = null;

	protected Handler handler = new Handler();

	public ChooseSetsPopup(Context context) {
		super(context);
		this.context = context;
		// The layout is inflated with no parent, so the popup's own width and height settings
		// below decide its size instead of layout parameters from a parent.
		contentView = LayoutInflater.from(context)
				.inflate(R.layout.dlg_xmly_choose_sets, null);
		setContentView(contentView);
		// bindGrid must run before initListeners, because initListeners calls a method on
		// gridView, which is null until bindGrid assigns it.
		bindGrid();
		initListeners();

		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setOutsideTouchable(false);
		// Making the popup focusable lets it take key events, such as back, while it is shown.
		setFocusable(true);
		setBackgroundDrawable(context.getResources().getDrawable(
				R.drawable.sourcemanage_xmlystorylist_005));
		setAnimationStyle(R.style.dlg_favorite_anim_style);
	}

	private void bindGrid() {
		gridView = (GridView) contentView
				.findViewById(R.id.dlg_xmly_choose_sets_gv);
		ArrayAdapter<String> adapter = createAdapter();
		gridView.setAdapter(adapter);
	}

	private void initListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	private ArrayAdapter<String> createAdapter() {
		// Every cell shows the same fixed label, and each label is placed in the button view
		// inside the item layout.
		String[] items = { "1~50", "1~50", "1~50", "1~50", "1~50" };
		ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(context,
				R.layout.dlg_xmly_choose_sets_item,
				R.id.dlg_xmly_choose_sets_button, items);
		List<String> datalist = new ArrayList<String>();
		return listAdapter;
	}

}
