/*
 * Shows a single-choice list of alias names, each with a radio button whose checked state comes
 * from a map keyed by the alias text. Tapping a button calls selectItem, which unchecks the
 * aliases, checks the tapped one, redraws the list and tells the listener. Aliases in the disabled
 * list are grayed out, and their taps go to onDisabledClick without changing any state. Callers
 * supply the alias vector, the state map and the disabled names through the setters, and the map
 * is shared by reference with whoever passed it in.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galsaza.jam.R;
import com.galsaza.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class AliasSelectAdapter extends BaseAdapter {
    Context context;
    Vector<String> aliases = new Vector<String>();
    List<String> disabledNames = new ArrayList<String>();
    /**
     * Must hold an entry for every alias shown, because getView unboxes the looked-up value
     * straight into a boolean.
     */
    Map<String, Boolean> checkedStates = new HashMap<String, Boolean>();
    OnAliasSelectListener listener;

    final int checkedIconRes = R.drawable.devicemanage_devicerename_003;
    final int uncheckedIconRes = R.drawable.devicemanage_devicerename_002;

    class AliasViewHolder {
        TextView aliasText;
        RadioButton checkBox;
        View itemView;
    }


    public AliasSelectAdapter(Context ctx) {
        context = ctx;
    }

    @Override
    public int getCount() {
        return aliases.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        String text = aliases.get(position);

        AliasViewHolder res = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_add_alias_new, null);
            res = new AliasViewHolder();
            res.aliasText = (TextView) convertView.findViewById(R.id.vdevalias);
            res.checkBox = (RadioButton) convertView.findViewById(R.id.vdevalias_select);
            res.itemView = convertView;
            convertView.setTag(res);
            ViewUtils.applyTheme((ViewGroup) convertView);
        } else {
            res = (AliasViewHolder) convertView.getTag();
        }

        res.aliasText.setText(text);
        boolean boShow = checkedStates.get(text);
        res.checkBox.setChecked(boShow);
        if (res.checkBox.isChecked()) {
            res.checkBox.setButtonDrawable(R.drawable.icon_check);
        } else {
            res.checkBox.setButtonDrawable(R.drawable.icon_check_false);
        }
        // Color, enabled state and drawable are reset on every bind because a recycled row may
        // still carry the disabled look of another alias.
        res.aliasText.setTextColor(context.getResources().getColor(R.color.white));
        res.checkBox.setEnabled(true);
        /// 设置选中不能点击项
        if (disabledNames != null) {
            // A disabled match overrides the checked or unchecked drawable chosen above.
            for (Iterator i = disabledNames.iterator(); i.hasNext(); ) {
                String value = (String) i.next();
                if (aliases.get(position).equals(value)) {
                    res.checkBox.setEnabled(false);
                    res.checkBox.setButtonDrawable(R.drawable.icon_check_disabled);
                    res.aliasText.setTextColor(context.getResources().getColor(R.color.disabled_color));
                    break;
                }
            }
        }

        // The listener is set again on each bind so it captures this row's position, not the
        // position the recycled view was first built for.
        res.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });
        return convertView;
    }

    public List<String> getAliases() {
        return aliases;
    }

    public void setAliases(Vector<String> va) {
        aliases = va;
    }

    public Map<String, Boolean> getCheckedStates() {
        return this.checkedStates;
    }

    public void setCheckedStates(Map<String, Boolean> cs) {
        this.checkedStates = cs;
    }

    public void setDisabledNames(List<String> list) {
        disabledNames = list;
    }


    public void selectItem(int position) {

        // A disabled alias returns in both branches, so its checked state is left unchanged.
        if (disabledNames != null) {
            for (Iterator i = disabledNames.iterator(); i.hasNext(); ) {
                String value = (String) i.next();
                if (aliases.get(position).equals(value)) {
                    if (listener != null) {
                        listener.onDisabledClick(position, value);
                        return;
                    }

                    return;
                }
            }
        }

        /// 取消所有item的选中
        for (int i = 0; i < checkedStates.size(); i++) {
            // The loop runs to the map size and checks each index against the alias count, so with
            // three aliases and three map entries all three are set to false; aliases at indexes
            // beyond the map size keep their current value.
            if (i < aliases.size()) {
                String item = aliases.get(i);
                checkedStates.put(item, false);
            }
        }
        // An out-of-range position returns after the clearing step but before any redraw or
        // callback.
        if (position >= aliases.size()) return;

        /// 选中点击项
        String item = aliases.get(position);
        checkedStates.put(item, true);
        notifyDataSetChanged();

        if (listener != null) {
            listener.onSelected(position, item);
        }
    }

    public void setOnSelectListener(OnAliasSelectListener l) {
        listener = l;
    }

    public interface OnAliasSelectListener {
        public void onSelected(int position, String item);

        public void onDisabledClick(int position, String item);
    }
}
