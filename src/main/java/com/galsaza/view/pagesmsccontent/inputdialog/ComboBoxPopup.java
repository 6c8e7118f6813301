/*
 * Shows a full-screen, focusable popup that holds a pull-to-refresh list of strings at a position
 * and height given by the caller. The constructor inflates the layout, places the list and then
 * wires the listeners. Item taps go to whatever listener setOnItemClickListener stored, and a tap
 * on the surrounding layout closes the popup. The items and the highlighted index pass straight
 * through to a ComboBoxAdapter.
 */
package com.galsaza.view.pagesmsccontent.inputdialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

import java.util.List;

/**
 * 下拉选择列表窗口
 */
public class ComboBoxPopup extends PopupWindow {

    private Context context;
    private View contentView = null;
    private PTRListView listView;
    private ComboBoxAdapter adapter;
    private RelativeLayout listLayout;
    private AdapterView.OnItemClickListener itemClickListener = null;

    private List<String> items = null;

    @SuppressWarnings("deprecation")
    public ComboBoxPopup(Context context, int topMargin, int leftMargin, int height) {
        super(context, null, R.style.CustomDialog);
        this.context = context;

        // The popup is sized from screenWidth and screenHeight, and its background is color 0, which is
        // fully transparent. listLayout fills that area, so a tap anywhere off the list reaches
        // listLayout and dismisses the popup.
        int screenWidth = WAApplication.instance.screenWidth;
        int screenHeight = WAApplication.instance.screenHeight;

        this.setWidth(screenWidth);
        this.setHeight(screenHeight);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        this.setOutsideTouchable(false);

        this.setAnimationStyle(R.style.pull_down_menu_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.dlg_commbox_item, null);

        layoutList(topMargin, leftMargin, height);
        bindListeners();

        this.setContentView(contentView);
    }

    private void layoutList(int topMargin, int leftMargin, int height) {
        listView = (PTRListView) contentView.findViewById(R.id.vcombox_list);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        // The cast requires the list to sit directly inside a RelativeLayout. Margins and height
        // are in pixels, as the caller passes them. rightMargin reuses leftMargin, so the list
        // gets equal insets on both sides; for example, leftMargin 40 leaves 40 pixels on the left
        // and 40 on the right.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        params.topMargin = topMargin;
        params.leftMargin = leftMargin;
        params.rightMargin = leftMargin;
        params.height = height;
        listView.setLayoutParams(params);

        // The adapter is created during construction, before any setItems or setSelectedIndex
        // call, so both can be called at any time after the constructor returns.
        adapter = new ComboBoxAdapter(context);
        listView.setAdapter(adapter);
        listLayout = (RelativeLayout) contentView.findViewById(R.id.vcombox_list_layout);
    }

    private void bindListeners() {
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup reads the field on every tap, so the listener can be set or replaced
                // after construction; taps made before one is set are ignored.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(parent, view, position, id);
                }
            }
        });

        listLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs only while the popup is still showing.
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItems(List<String> items) {
        // The adapter receives the same list object, and the list redraws through
        // adapter.setItems.
        this.items = items;
        adapter.setItems(items);
    }

    /**
     * 设置选中索引
     */
    public void setSelectedIndex(int index) {
        adapter.setSelectedIndex(index);
    }
}
