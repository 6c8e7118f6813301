/*
 * Turns a list of strings into list rows, one text row per string. The row whose position equals
 * the selected index gets a gray background and white text, and every other row gets a white
 * background and black text. Both setters call notifyDataSetChanged, so the list redraws with the
 * new strings or the new highlight.
 */
package com.galsaza.view.pagesmsccontent.inputdialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.app.WAApplication;
import com.galsaza.jam.R;

import java.util.List;

/**
 * 下拉列表适配器
 */
public class ComboBoxAdapter extends BaseAdapter {

    private List<String> items = null;
    private LayoutInflater inflater = null;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedIndex is called; an index
     * past the end also highlights nothing.
     */
    private int selectedIndex = -1;

    public ComboBoxAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setItems(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    /**
     * 设置选中项索引
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested before setItems supplies strings.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        // A recycled row keeps its TextView in its tag, so findViewById runs only when a row is
        // first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.combobox_item, null);
            textView = (TextView) convertView.findViewById(R.id.id_txt);
            convertView.setTag(textView);
        } else {
            textView = (TextView) convertView.getTag();
        }

        textView.setText(items.get(position));

        if (selectedIndex == position) {
            textView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.gray_02));
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundDrawable(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.white)));
            textView.setTextColor(Color.BLACK);
        }

        return convertView;
    }
}
